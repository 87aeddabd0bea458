/* Stand-in for the installer core's ComIbmCicCommonCorePlugin, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.internal;

/** The core stand-in bundle's identity. */
public final class ComIbmCicCommonCorePlugin {
	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	private ComIbmCicCommonCorePlugin() {
	}

	/** The symbolic name of the core bundle; also the namespace of its extension points. */
	public static String getPluginId() {
		return PLUGIN_ID;
	}
}
