/* Stand-in for the installer core's Logger, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/** Writes to the platform log of the bundle that owns the logging class; debug lines only in debug mode. */
public final class Logger {
	private final ILog log;
	private final String name;

	private Logger(ILog log, String name) {
		this.log = log;
		this.name = name;
	}

	/** The core's own logger. */
	public static Logger getLogger() {
		return new Logger(Platform.getLog(Logger.class), ComIbmCicCommonCorePlugin.getPluginId());
	}

	/** A logger writing to the log of the bundle that holds the class. */
	public static Logger getLogger(Class<?> clazz) {
		return new Logger(Platform.getLog(clazz), clazz.getName());
	}

	/** A logger with that name, writing to the core's log. */
	public static Logger getLogger(String name) {
		return new Logger(Platform.getLog(Logger.class), name);
	}

	public void error(String message) {
		write(IStatus.ERROR, message, null);
	}

	public void error(Throwable t) {
		write(IStatus.ERROR, t.toString(), t);
	}

	/** Logged only when the platform runs in debug mode. */
	public void debug(String message) {
		debug(message, null);
	}

	void debug(String message, Throwable t) {
		if (Platform.inDebugMode()) {
			write(IStatus.INFO, message, t);
		}
	}

	private void write(int severity, String message, Throwable t) {
		String pluginId = log.getBundle() != null ? log.getBundle().getSymbolicName() : ComIbmCicCommonCorePlugin.getPluginId();
		log.log(new Status(severity, pluginId, "[" + name + "] " + message, t)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
