/* Stand-in for the installer core's Information, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.model;

/** User-visible information of an offering, fix or feature; any field may be null. */
public class Information {
	private final String name;
	private final String version;
	private final String provider;
	private final String description;

	public Information(String name, String version, String provider, String description) {
		this.name = name;
		this.version = version;
		this.provider = provider;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	/** The displayable version, which may differ from the OSGi version. */
	public String getVersion() {
		return version;
	}

	public String getProvider() {
		return provider;
	}

	public String getDescription() {
		return description;
	}
}
