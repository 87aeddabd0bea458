/* Stand-in for the installer core's IFeatureGroup, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

public interface IFeatureGroup extends IFeatureBase {
	IFeature[] getFeatures();
}
