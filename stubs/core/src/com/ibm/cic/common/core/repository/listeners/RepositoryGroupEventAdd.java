/* Stand-in for the installer core's RepositoryGroupEventAdd, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;

public class RepositoryGroupEventAdd {
	private final IRepository repository;

	public RepositoryGroupEventAdd(IRepository repository) {
		this.repository = repository;
	}

	public IRepository getRepository() {
		return repository;
	}
}
