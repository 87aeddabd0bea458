/* Stand-in for the installer core's CicCommonSettings, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.preferences;

import java.util.Locale;

public final class CicCommonSettings {
	private CicCommonSettings() {
	}

	/** True when running on z/OS, which has no graphical user interface. */
	public static boolean isZOS() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).replace("/", "").equals("zos"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
