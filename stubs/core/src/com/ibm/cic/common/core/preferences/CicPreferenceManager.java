/* Stand-in for the installer core's CicPreferenceManager, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import org.eclipse.core.runtime.preferences.InstanceScope;

/** The core's preferences, kept in the instance scope under the core's id. */
public final class CicPreferenceManager {
	private static final CicPreferenceManager INSTANCE = new CicPreferenceManager();

	private CicPreferenceManager() {
	}

	public static CicPreferenceManager getInstance() {
		return INSTANCE;
	}

	/** True when the preference has been given a value, whatever it is. */
	public boolean isSet(String key) {
		return InstanceScope.INSTANCE.getNode(ComIbmCicCommonCorePlugin.getPluginId()).get(key, null) != null;
	}
}
