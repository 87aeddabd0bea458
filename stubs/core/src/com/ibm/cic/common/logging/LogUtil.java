/* Stand-in for the installer core's LogUtil, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.logging;

public final class LogUtil {
	/** The line separator used to join messages. */
	public static final String NEWLINE = System.lineSeparator();

	private LogUtil() {
	}
}
