/* Stand-in for the installer core's FormatUtil, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

public final class FormatUtil {
	private static final String[] UNITS = { "KB", "MB", "GB", "TB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private FormatUtil() {
	}

	/** A size for people to read, such as "512 bytes" or "12.3 MB" (1 KB = 1024 bytes). */
	public static String formatBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + " bytes"; //$NON-NLS-1$
		}
		double value = bytes;
		int unit = -1;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format("%.1f %s", value, UNITS[unit]); //$NON-NLS-1$
	}
}
