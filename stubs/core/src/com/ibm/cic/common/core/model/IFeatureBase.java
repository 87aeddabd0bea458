/* Stand-in for the installer core's IFeatureBase, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

/** What features and feature groups share. */
public interface IFeatureBase {
	/** The id of the feature or feature group in its offering's file. */
	IIdentity getIdentity();

	Kind getKind();

	Information getInformation();

	enum Kind {
		FEATURE_GROUP("Feature group"), FEATURE("Feature");

		private final String displayName;

		Kind(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}
	}
}
