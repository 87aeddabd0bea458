/* Stand-in for the installer core's IFix, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

/** A fix that applies to one offering id at one version. */
public interface IFix extends IOfferingOrFix {
	IIdentity getOfferingId();

	Version getOfferingVersion();
}
