/* Stand-in for the installer core's RepositoryUtils, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class RepositoryUtils {

	/**
	 * An info for the repository at location. type may be null (then the "Type" setting or the
	 * location decides); specialSettings is "name=value,..." or null.
	 */
	public static IRepositoryInfo createRepInfoForExistingRepository(RepositoryGroup group, String name, String type, String version,
			String location, String specialSettings) {
		return new RepositoryInfo(name, type, version, location, specialSettings);
	}

	public static IRepositoryInfo createRepInfoForExistingRepository(RepositoryGroup group, String location) {
		return new RepositoryInfo(null, null, null, location, null);
	}

	/** An info for a repository to be made at location (see RepositoryGroup.createRepository). */
	public static IRepositoryInfo createRepInfoForNewRepository(String location) {
		return new RepositoryInfo(null, null, null, location, null);
	}

	public static IRepository addExistingRepository(RepositoryGroup group, IRepositoryInfo info, boolean useGivenType) {
		return group.addExistingRepository(info, useGivenType);
	}

	/**
	 * Reads the repository at info's location into the default group (adding it when it is not
	 * there and can be read) and returns the status of the read; info then reports its messages.
	 */
	public static IStatus addRepositoryOrRefreshStatus(IRepositoryInfo info, IProgressMonitor monitor) {
		return RepositoryGroup.getDefault().addOrRefresh(info, monitor);
	}
}
