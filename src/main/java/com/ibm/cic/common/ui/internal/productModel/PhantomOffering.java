package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.IRepository;

import org.osgi.framework.Version;

/**
 * Placeholder for an offering version that a fix targets but no repository holds. It has only an
 * identity and a version: no information and no repository. The real offering replaces it when it
 * arrives.
 */
public class PhantomOffering implements IOffering {

	private final IIdentity identity;
	private final Version version;

	public PhantomOffering(IIdentity identity, Version version) {
		this.identity = identity;
		this.version = version;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public Version getVersion() {
		return version;
	}

	public Information getInformation() {
		return null;
	}

	public IRepository getRepository() {
		return null;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PhantomOffering)) {
			return false;
		}
		PhantomOffering other = (PhantomOffering) obj;
		return identity.equals(other.identity) && version.equals(other.version);
	}

	public int hashCode() {
		return identity.hashCode() * 31 + version.hashCode();
	}
}
