/* Stand-in for the installer core's ICicPreferenceConstants, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.preferences;

/** Keys of the core's preferences. */
public interface ICicPreferenceConstants {
	/** Whether importing existing installations is enabled. */
	PreferenceKey IMPORT_ENABLED = new PreferenceKey("com.ibm.cic.common.core.preferences.importEnabled"); //$NON-NLS-1$

	final class PreferenceKey {
		private final String key;

		PreferenceKey(String key) {
			this.key = key;
		}

		public String key() {
			return key;
		}
	}
}
