/* Stand-in for the installer core's offering and fix model, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.repository.IRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.osgi.framework.Version;

/**
 * An offering or fix read from its properties file in a repository (keys in
 * stubs/REPOSITORY-FORMAT.md): id, version, name, displayVersion, provider, description.
 */
abstract class OfferingOrFix implements IOfferingOrFix {
	protected final Properties props;
	private final IRepository repository;
	private final IIdentity identity;
	private final Version version;
	private final Information information;

	/** @throws IllegalArgumentException when id or version is missing or malformed */
	OfferingOrFix(Properties props, IRepository repository) {
		this.props = props;
		this.repository = repository;
		identity = IIdentity.of(required("id")); //$NON-NLS-1$
		version = Version.parseVersion(required("version")); //$NON-NLS-1$
		information = info("", props.getProperty("displayVersion")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	final String required(String key) {
		String value = props.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			throw new IllegalArgumentException("missing key: " + key); //$NON-NLS-1$
		}
		return value.trim();
	}

	final Information info(String prefix, String displayVersion) {
		return new Information(props.getProperty(prefix + "name"), displayVersion, //$NON-NLS-1$
				props.getProperty(prefix + "provider"), props.getProperty(prefix + "description")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The comma-separated list under key, trimmed, without empty items. */
	static List<String> list(Properties props, String key) {
		List<String> result = new ArrayList<>();
		for (String item : props.getProperty(key, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (item.trim().length() > 0) {
				result.add(item.trim());
			}
		}
		return result;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public Version getVersion() {
		return version;
	}

	public Information getInformation() {
		return information;
	}

	public IRepository getRepository() {
		return repository;
	}

	@Override
	public String getProperty(String key) {
		return props.getProperty(key);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		OfferingOrFix other = (OfferingOrFix) obj;
		return identity.equals(other.identity) && version.equals(other.version) && Objects.equals(repository, other.repository);
	}

	@Override
	public int hashCode() {
		return Objects.hash(identity, version);
	}

	@Override
	public String toString() {
		return identity + "_" + version; //$NON-NLS-1$
	}
}
