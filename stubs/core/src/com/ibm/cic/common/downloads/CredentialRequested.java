/* Stand-in for the installer core's CredentialRequested, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

/** What a location asks for: user and password, maybe a domain, maybe links to show. */
public class CredentialRequested {
	private final String location;
	private final boolean domainRequested;
	private final String links;

	/** @param links text with &lt;a&gt; links to show beside the fields, or null */
	public CredentialRequested(String location, boolean domainRequested, String links) {
		this.location = location;
		this.domainRequested = domainRequested;
		this.links = links;
	}

	public String getLocation() {
		return location;
	}

	public boolean isDomainRequested() {
		return domainRequested;
	}

	public String getLinks() {
		return links;
	}
}
