/* Stand-in for the installer core's StatusFormatter, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;

public final class StatusFormatter {
	private StatusFormatter() {
	}

	/** The whole status tree as plain text: severity, plug-in, code and message per status, then stack traces. */
	public static String toString(IStatus status) {
		StringBuilder sb = new StringBuilder();
		append(sb, status, 0);
		return sb.toString();
	}

	private static void append(StringBuilder sb, IStatus status, int level) {
		String indent = "    ".repeat(level); //$NON-NLS-1$
		sb.append(indent).append(severityName(status.getSeverity())).append(" [").append(status.getPlugin()) //$NON-NLS-1$
				.append(", code ").append(status.getCode()).append("] ").append(status.getMessage()).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		if (status.getException() != null) {
			StringWriter trace = new StringWriter();
			status.getException().printStackTrace(new PrintWriter(trace));
			for (String line : trace.toString().split("\r?\n")) { //$NON-NLS-1$
				sb.append(indent).append("    ").append(line).append('\n'); //$NON-NLS-1$
			}
		}
		for (IStatus child : status.getChildren()) {
			append(sb, child, level + 1);
		}
	}

	private static String severityName(int severity) {
		switch (severity) {
		case IStatus.OK:
			return "OK"; //$NON-NLS-1$
		case IStatus.INFO:
			return "INFO"; //$NON-NLS-1$
		case IStatus.WARNING:
			return "WARNING"; //$NON-NLS-1$
		case IStatus.ERROR:
			return "ERROR"; //$NON-NLS-1$
		case IStatus.CANCEL:
			return "CANCEL"; //$NON-NLS-1$
		default:
			return "SEVERITY " + severity; //$NON-NLS-1$
		}
	}
}
