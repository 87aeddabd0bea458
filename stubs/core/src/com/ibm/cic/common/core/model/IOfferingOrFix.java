/* Stand-in for the installer core's IOfferingOrFix, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.repository.IRepository;

import org.osgi.framework.Version;

/** What offerings and fixes share. */
public interface IOfferingOrFix {
	IIdentity getIdentity();

	Version getVersion();

	/** May be null. */
	Information getInformation();

	/** The repository it was read from, or null. */
	IRepository getRepository();

	default String getName() {
		Information info = getInformation();
		return info == null ? null : info.getName();
	}

	/** A property read from the offering's or fix's file, or null (see OfferingProperty). */
	default String getProperty(String key) {
		return null;
	}
}
