/* Stand-in for the installer core's IRepository, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/** A repository of offerings, updates and fixes. Equal when their locations are. */
public interface IRepository {
	/** A fresh, modifiable list. */
	List<IOffering> getAllOfferings(IProgressMonitor monitor);

	/** The updates, only those of offeringId and newer than newerThan where these are not null. */
	Collection<IOffering> getAllUpdates(IIdentity offeringId, Version newerThan, IProgressMonitor monitor);

	List<IFix> getAllFixes(IProgressMonitor monitor);

	/** May be null. */
	String getName();

	void setName(String name);

	String getLocationStr();

	IRepositoryInfo getRepositoryInfo();

	boolean isWritable();

	/** The status of the last read when cached is true, else of a new read. */
	IStatus getStatus(boolean cached, IProgressMonitor monitor);
}
