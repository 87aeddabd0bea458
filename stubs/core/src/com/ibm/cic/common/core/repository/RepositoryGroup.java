/* Stand-in for the installer core's RepositoryGroup, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.repository.listeners.IRepositoryGroupEventListener;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventAdd;
import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEventRemove;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/** The repositories open in a program; adding and removing tell the registered listeners. */
public class RepositoryGroup implements IRepositoryGroup {
	private static final RepositoryGroup DEFAULT = new RepositoryGroup("default"); //$NON-NLS-1$
	private static final RepositoryDescriptor[] DESCRIPTORS = {
		new RepositoryDescriptor(DirectoryRepository.REPOSITORY_TYPE, "1.0"), //$NON-NLS-1$
		new RepositoryDescriptor(JarRepository.REPOSITORY_TYPE, "1.0"), //$NON-NLS-1$
		new RepositoryDescriptor(RemoteRepository.REPOSITORY_TYPE, "1.0", //$NON-NLS-1$
				new RepositoryDescriptor.RepositoryParameter("user", false, ""), //$NON-NLS-1$ //$NON-NLS-2$
				new RepositoryDescriptor.RepositoryParameter("password", true, "")) //$NON-NLS-1$ //$NON-NLS-2$
	};

	private final String name;
	private final List<IRepository> repositories = new ArrayList<>();
	private final ListenerList<IRepositoryGroupEventListener> listeners = new ListenerList<>();

	public RepositoryGroup(String name) {
		this.name = name;
	}

	/** The program's group. */
	public static RepositoryGroup getDefault() {
		return DEFAULT;
	}

	public RepositoryDescriptor[] getRepositoryDescriptors() {
		return DESCRIPTORS.clone();
	}

	public FileCacheManager getFileCacheManager() {
		return FileCacheManager.INSTANCE;
	}

	/** Reads the repository at info's location (monitor may be null); OK when it can be added. */
	public IStatus canAddExistingRepository(IRepositoryInfo info, IProgressMonitor monitor) {
		AbstractRepository rep = AbstractRepository.create((RepositoryInfo) info, true);
		return rep == null ? unknownType(info) : rep.load(monitor);
	}

	/**
	 * The group's repository at info's location, else that repository read and added; null when it
	 * cannot be read. With useGivenType false the type comes from the location alone.
	 */
	public IRepository addExistingRepository(IRepositoryInfo info, boolean useGivenType) {
		IRepository found = findRepository(info);
		if (found != null) {
			return found;
		}
		AbstractRepository rep = AbstractRepository.create((RepositoryInfo) info, useGivenType);
		return rep != null && rep.load(null).isOK() ? add(rep) : null;
	}

	/** Reads and adds the repository, or reads the group's one again; the status of the read. */
	IStatus addOrRefresh(IRepositoryInfo info, IProgressMonitor monitor) {
		IRepository found = findRepository(info);
		AbstractRepository rep = found != null ? (AbstractRepository) found : AbstractRepository.create((RepositoryInfo) info, true);
		if (rep == null) {
			return unknownType(info);
		}
		IStatus status = rep.load(monitor);
		((RepositoryInfo) info).setReportedStatus(rep.info.getRepositoryReportedStatus());
		if (found == null && status.isOK()) {
			add(rep);
		}
		return status;
	}

	/** OK when info's location is a local folder (or can be one) that holds no repository yet. */
	public IStatus canCreateRepository(IRepositoryInfo info) {
		String loc = info.getLocationStr();
		File dir = AbstractRepository.localFile(loc);
		String problem = null;
		if (AbstractRepository.isRemote(loc)) {
			problem = "A repository can only be created in a local folder: {0}";
		} else if (new File(dir, AbstractRepository.CONFIG).exists()) {
			problem = "{0} already holds a repository.";
		} else if (dir.exists() && !dir.isDirectory()) {
			problem = "{0} is not a folder.";
		} else {
			File existing = dir.getAbsoluteFile();
			while (existing != null && !existing.exists()) {
				existing = existing.getParentFile();
			}
			if (existing == null || !Files.isWritable(existing.toPath())) {
				problem = "{0} cannot be written.";
			}
		}
		return problem == null ? Status.OK_STATUS
				: new Status(IStatus.ERROR, AbstractRepository.pluginId(), RepositoryStatus.READ_FAILED, NLS.bind(problem, loc), null);
	}

	/** Makes info's folder an empty repository and adds it; null when that fails. */
	public IRepository createRepository(IRepositoryInfo info) {
		if (!canCreateRepository(info).isOK()) {
			return null;
		}
		try {
			DirectoryRepository.create(AbstractRepository.localFile(info.getLocationStr()), ((RepositoryInfo) info).getName());
		} catch (IOException e) {
			return null;
		}
		info.setType(DirectoryRepository.REPOSITORY_TYPE);
		return addExistingRepository(info, true);
	}

	/** The group's repository at the same location as info, or null. */
	public IRepository findRepository(IRepositoryInfo info) {
		String key = ((RepositoryInfo) info).key();
		synchronized (repositories) {
			for (IRepository rep : repositories) {
				if (((RepositoryInfo) rep.getRepositoryInfo()).key().equals(key)) {
					return rep;
				}
			}
		}
		return null;
	}

	private IRepository add(IRepository rep) {
		synchronized (repositories) {
			int index = repositories.indexOf(rep);
			if (index >= 0) {
				return repositories.get(index);
			}
			repositories.add(rep);
		}
		RepositoryGroupEventAdd event = new RepositoryGroupEventAdd(rep);
		for (IRepositoryGroupEventListener listener : listeners) {
			listener.repositoryGroupEventAddOccurred(event);
		}
		return rep;
	}

	public void removeRepository(IRepository rep) {
		synchronized (repositories) {
			if (!repositories.remove(rep)) {
				return;
			}
		}
		RepositoryGroupEventRemove event = new RepositoryGroupEventRemove(rep);
		for (IRepositoryGroupEventListener listener : listeners) {
			listener.repositoryGroupEventRemoveOccurred(event);
		}
	}

	public void removeAllRepositories() {
		for (Iterator<IRepository> it = iterator(); it.hasNext();) {
			removeRepository(it.next());
		}
	}

	private static IStatus unknownType(IRepositoryInfo info) {
		return new Status(IStatus.ERROR, AbstractRepository.pluginId(), RepositoryStatus.READ_FAILED,
				NLS.bind("Unknown repository type {0} for {1}", info.getType(), info.getLocationStr()), null);
	}

	public void registerListener(IRepositoryGroupEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(IRepositoryGroupEventListener listener) {
		listeners.remove(listener);
	}

	public int size() {
		synchronized (repositories) {
			return repositories.size();
		}
	}

	public Iterator<IRepository> iterator() {
		synchronized (repositories) {
			return new ArrayList<>(repositories).iterator();
		}
	}

	@Override
	public String toString() {
		return name + repositories;
	}
}
