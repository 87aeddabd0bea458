/* Stand-in for the installer core's IRepositoryInfo, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IStatus;

/** What is known about a repository before and after it is read: location, type, settings. */
public interface IRepositoryInfo {
	/** DirectoryRepository, JarRepository or RemoteRepository.REPOSITORY_TYPE; null until known. */
	String getType();

	void setType(String type);

	void setVersion(String version);

	/** Sets type and version from the descriptor; null clears them. */
	void setRepositoryDescriptor(RepositoryDescriptor descriptor);

	ICicLocation getLocation();

	String getLocationStr();

	/**
	 * What the last read of this repository reported: null when it raised nothing; an ERROR status
	 * (code from RepositoryStatus) when it could not be read; otherwise a MultiStatus whose children
	 * are the WARNING (skipped files) and INFO (the repository's notice) messages.
	 */
	IStatus getRepositoryReportedStatus();
}
