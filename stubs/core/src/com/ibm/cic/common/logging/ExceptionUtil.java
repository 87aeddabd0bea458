/* Stand-in for the installer core's ExceptionUtil, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.logging;

public final class ExceptionUtil {
	private ExceptionUtil() {
	}

	/** Logs an exception that was handled but is worth a look, at debug level. */
	public static void debugLogToReview(Throwable t) {
		Logger.getLogger().debug(String.valueOf(t), t);
	}
}
