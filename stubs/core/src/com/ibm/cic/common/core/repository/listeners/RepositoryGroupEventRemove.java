/* Stand-in for the installer core's RepositoryGroupEventRemove, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;

public class RepositoryGroupEventRemove {
	private final IRepository repository;

	public RepositoryGroupEventRemove(IRepository repository) {
		this.repository = repository;
	}

	public IRepository getRepository() {
		return repository;
	}
}
