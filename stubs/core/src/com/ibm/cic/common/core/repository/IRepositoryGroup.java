/* Stand-in for the installer core's IRepositoryGroup, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener;

import java.util.Iterator;

public interface IRepositoryGroup {
	void registerListener(IRepositoryGroupEventListener listener);

	void unregisterListener(IRepositoryGroupEventListener listener);

	int size();

	/** Over a snapshot of the group's IRepository objects. */
	Iterator<IRepository> iterator();
}
