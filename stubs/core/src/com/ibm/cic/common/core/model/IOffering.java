/* Stand-in for the installer core's IOffering, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

/** An offering (package) at one version. */
public interface IOffering extends IOfferingOrFix {
	/** The feature groups the offering carries. */
	default IFeatureGroup[] getFeatureGroups() {
		return new IFeatureGroup[0];
	}
}
