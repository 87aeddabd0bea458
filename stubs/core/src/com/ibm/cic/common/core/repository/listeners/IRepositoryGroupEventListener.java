/* Stand-in for the installer core's IRepositoryGroupEventListener, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository.listeners;

/** Told when a repository is added to or removed from a group, on the thread that did it. */
public interface IRepositoryGroupEventListener {
	void repositoryGroupEventAddOccurred(RepositoryGroupEventAdd event);

	void repositoryGroupEventRemoveOccurred(RepositoryGroupEventRemove event);
}
