/* Stand-in for the installer core's AuthorizationInfo, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.auth;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public final class AuthorizationInfo {
	private AuthorizationInfo() {
	}

	/**
	 * True when the old platform keyring is in use: the file named by -keyring, or else the
	 * configuration area's org.eclipse.core.runtime/.keyring, exists. Passwords kept there are only
	 * weakly protected.
	 */
	public static boolean isLegacyKeyringActive() {
		String keyring = CommandLine.value("-keyring"); //$NON-NLS-1$
		if (keyring != null) {
			return new File(keyring).isFile();
		}
		Location configuration = Platform.getConfigurationLocation();
		if (configuration == null || configuration.getURL() == null || !"file".equals(configuration.getURL().getProtocol())) { //$NON-NLS-1$
			return false;
		}
		return new File(configuration.getURL().getPath(), "org.eclipse.core.runtime/.keyring").isFile(); //$NON-NLS-1$
	}
}
