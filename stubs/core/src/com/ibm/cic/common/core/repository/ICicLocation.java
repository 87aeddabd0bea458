/* Stand-in for the installer core's ICicLocation, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

/** A location: a local path or a URL. */
public interface ICicLocation {
	String getPath();
}
