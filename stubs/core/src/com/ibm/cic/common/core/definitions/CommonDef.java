/* Stand-in for the installer core's CommonDef, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.definitions;

public class CommonDef {
	public static class Urls {
		/** The base URL of the entitled repository, which cannot be added as a plain repository. */
		public static final String EntitledRepositoryUrl = "https://entitled-repository.invalid/"; //$NON-NLS-1$
	}
}
