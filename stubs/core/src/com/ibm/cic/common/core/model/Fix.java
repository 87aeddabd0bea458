/* Stand-in for the installer core's fix model, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.repository.IRepository;

import java.util.Properties;

import org.osgi.framework.Version;

/**
 * A fix read from its properties file: the keys of OfferingOrFix plus offeringId and
 * offeringVersion, the offering it applies to.
 */
public class Fix extends OfferingOrFix implements IFix {
	private final IIdentity offeringId;
	private final Version offeringVersion;

	/** @throws IllegalArgumentException when a required key is missing or malformed */
	public Fix(Properties props, IRepository repository) {
		super(props, repository);
		offeringId = IIdentity.of(required("offeringId")); //$NON-NLS-1$
		offeringVersion = Version.parseVersion(required("offeringVersion")); //$NON-NLS-1$
	}

	public IIdentity getOfferingId() {
		return offeringId;
	}

	public Version getOfferingVersion() {
		return offeringVersion;
	}
}
