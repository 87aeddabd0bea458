/* Stand-in for the installer core's CicFileLocation, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

/** A location in the local file system. */
public class CicFileLocation implements ICicLocation {
	private final String path;

	public CicFileLocation(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return path;
	}
}
