/* Stand-in for the installer core's CredentialInfo, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

/** The credentials given for one location. */
public class CredentialInfo {
	private final String location;
	private final String user;
	private final String password;
	private final String domain;
	private final boolean persist;

	/** @param domain null when no domain is used */
	public CredentialInfo(String location, String user, String password, String domain, boolean persist) {
		this.location = location;
		this.user = user;
		this.password = password;
		this.domain = domain;
		this.persist = persist;
	}

	public String getLocation() {
		return location;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}

	/** True when the credentials are to be kept in secure storage. */
	public boolean isPersist() {
		return persist;
	}
}
