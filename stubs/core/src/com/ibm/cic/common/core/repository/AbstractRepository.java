/*
 * Stand-in for the installer core's repositories, which cannot be had here: only the members this
 * bundle calls.
 *
 * The repository format this reader reads (also described in stubs/REPOSITORY-FORMAT.md):
 * A repository is a folder holding a file "repository.config"; the folder may also be packed in a
 * zip/jar archive (repository.config at the root or in one top folder) or served over http(s)/ftp.
 * All files are java.util.Properties files in UTF-8. repository.config keys:
 *   name      optional repository name
 *   message   optional notice, reported as an INFO message when the repository is read
 *   offerings, updates, fixes   comma-separated paths, relative to the repository root, of one
 *             properties file per offering, update (an offering too) or fix
 * Offering (and update) file keys: id, version (OSGi), name, displayVersion, provider, description,
 *   type (original|custom|license), comment, lineage (id_version,...), importEnabled (true|false),
 *   featureGroups (ids), featureGroup.<g>.name/.description/.features (feature ids),
 *   feature.<f>.name/.description.
 * Fix file keys: the same (without features) plus offeringId and offeringVersion.
 * A listed file that is missing or malformed is skipped and reported as a WARNING message.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.Fix;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Offering;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/** Reads a repository through open(path); the subclasses say where the files come from. */
public abstract class AbstractRepository implements IRepository {
	public static final String CONFIG = "repository.config"; //$NON-NLS-1$

	protected final RepositoryInfo info;
	private String configName;
	private String userName;
	private volatile List<IOffering> offerings = new ArrayList<>();
	private volatile List<IOffering> updates = new ArrayList<>();
	private volatile List<IFix> fixes = new ArrayList<>();
	private volatile IStatus status = Status.OK_STATUS;

	protected AbstractRepository(RepositoryInfo info) {
		this.info = info;
	}

	/** Opens a file by its path relative to the repository root; a missing file throws FileNotFoundException. */
	protected abstract InputStream open(String path) throws IOException;

	/** Whether the location exists at all (then a missing repository.config means "not a repository"). */
	protected abstract boolean locationExists();

	/** The repository for the info's type, or for the type its location shows; null for an unknown type. */
	static AbstractRepository create(RepositoryInfo info, boolean useGivenType) {
		String type = useGivenType ? info.getType() : null;
		String loc = info.getLocationStr();
		if (type == null || type.length() == 0) {
			if (isRemote(loc)) {
				type = RemoteRepository.REPOSITORY_TYPE;
			} else {
				File f = localFile(loc);
				type = f.isFile() && isArchiveName(f.getName()) ? JarRepository.REPOSITORY_TYPE : DirectoryRepository.REPOSITORY_TYPE;
			}
		}
		info.setType(type);
		if (type.equalsIgnoreCase(RemoteRepository.REPOSITORY_TYPE)) {
			return new RemoteRepository(info);
		}
		if (type.equalsIgnoreCase(JarRepository.REPOSITORY_TYPE)) {
			return new JarRepository(info);
		}
		if (type.equalsIgnoreCase(DirectoryRepository.REPOSITORY_TYPE)) {
			return new DirectoryRepository(info);
		}
		return null;
	}

	static boolean isRemote(String loc) {
		String lc = loc.trim().toLowerCase(Locale.ENGLISH);
		return lc.startsWith("http://") || lc.startsWith("https://") || lc.startsWith("ftp://"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	static boolean isArchiveName(String name) {
		String lc = name.toLowerCase(Locale.ENGLISH);
		return lc.endsWith(".zip") || lc.endsWith(".jar"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A local path or file: URL as a File. */
	static File localFile(String loc) {
		loc = loc.trim();
		if (loc.toLowerCase(Locale.ENGLISH).startsWith("file:")) { //$NON-NLS-1$
			try {
				return new File(URI.create(loc));
			} catch (IllegalArgumentException e) {
				return new File(loc.substring(5));
			}
		}
		return new File(loc);
	}

	/** The folder of a local repository: a chosen file inside it (repository.config, diskTag.inf) names its folder. */
	static File localRoot(String loc) {
		File f = localFile(loc);
		return f.isFile() && !isArchiveName(f.getName()) ? f.getParentFile() : f;
	}

	static String pluginId() {
		return ComIbmCicCommonCorePlugin.getPluginId();
	}

	/**
	 * Reads the repository again. Returns OK, CANCEL or an ERROR with a RepositoryStatus code; the
	 * messages raised while reading become the info's reported status.
	 */
	IStatus load(IProgressMonitor monitor) {
		SubMonitor sub = SubMonitor.convert(monitor, 1);
		String loc = info.getLocationStr();
		Properties config;
		try {
			config = read(CONFIG);
		} catch (FileNotFoundException | NoSuchFileException e) {
			return failed(locationExists() ? RepositoryStatus.NOT_A_REPOSITORY : RepositoryStatus.LOCATION_MISSING,
					NLS.bind(locationExists() ? "{0} does not hold a repository (no {1} found)." : "{0} does not exist.", loc, CONFIG), null); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException | IllegalArgumentException e) {
			return failed(RepositoryStatus.READ_FAILED, NLS.bind("The repository {0} could not be read: {1}", loc, e.toString()), e);
		}
		List<String> offeringFiles = list(config, "offerings"); //$NON-NLS-1$
		List<String> updateFiles = list(config, "updates"); //$NON-NLS-1$
		List<String> fixFiles = list(config, "fixes"); //$NON-NLS-1$
		sub.setWorkRemaining(offeringFiles.size() + updateFiles.size() + fixFiles.size());
		MultiStatus notes = new MultiStatus(pluginId(), 0, NLS.bind("Messages from the repository {0}", loc), null);
		List<IOffering> newOfferings = readEach(offeringFiles, props -> new Offering(props, this), notes, sub);
		List<IOffering> newUpdates = readEach(updateFiles, props -> new Offering(props, this), notes, sub);
		List<IFix> newFixes = readEach(fixFiles, props -> new Fix(props, this), notes, sub);
		if (sub.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		String message = config.getProperty("message"); //$NON-NLS-1$
		if (message != null && message.trim().length() > 0) {
			notes.add(new Status(IStatus.INFO, pluginId(), message.trim()));
		}
		configName = config.getProperty("name"); //$NON-NLS-1$
		offerings = newOfferings;
		updates = newUpdates;
		fixes = newFixes;
		info.setReportedStatus(notes.getChildren().length > 0 ? notes : null);
		status = Status.OK_STATUS;
		return status;
	}

	private IStatus failed(int code, String message, Throwable e) {
		offerings = new ArrayList<>();
		updates = new ArrayList<>();
		fixes = new ArrayList<>();
		status = new Status(IStatus.ERROR, pluginId(), code, message, e);
		info.setReportedStatus(status);
		return status;
	}

	/** Reads each listed file into a new list; a file that cannot be read or made is skipped with a note. */
	private <T> List<T> readEach(List<String> paths, Function<Properties, T> make, MultiStatus notes, SubMonitor sub) {
		List<T> result = new ArrayList<>();
		for (String path : paths) {
			try {
				result.add(make.apply(read(path)));
			} catch (IOException | IllegalArgumentException e) {
				notes.add(skipped(path, e));
			}
			sub.worked(1);
		}
		return result;
	}

	private IStatus skipped(String path, Exception e) {
		return new Status(IStatus.WARNING, pluginId(), NLS.bind("{0} in the repository {1} was skipped: {2}", new Object[] {path, info.getLocationStr(), e.toString()}));
	}

	private Properties read(String path) throws IOException {
		try (InputStream in = open(path)) {
			Properties props = new Properties();
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			return props;
		}
	}

	private static List<String> list(Properties props, String key) {
		List<String> result = new ArrayList<>();
		for (String item : props.getProperty(key, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (item.trim().length() > 0) {
				result.add(item.trim());
			}
		}
		return result;
	}

	/** A fresh list of the offerings read. */
	public List<IOffering> getAllOfferings(IProgressMonitor monitor) {
		return new ArrayList<>(offerings);
	}

	/** The updates read, only those of offeringId and newer than newerThan where these are not null. */
	public Collection<IOffering> getAllUpdates(IIdentity offeringId, Version newerThan, IProgressMonitor monitor) {
		List<IOffering> result = new ArrayList<>();
		for (IOffering update : updates) {
			if ((offeringId == null || offeringId.equals(update.getIdentity()))
					&& (newerThan == null || update.getVersion().compareTo(newerThan) > 0)) {
				result.add(update);
			}
		}
		return result;
	}

	public List<IFix> getAllFixes(IProgressMonitor monitor) {
		return new ArrayList<>(fixes);
	}

	/** The name set by setName, else the one in repository.config, else the info's name; may be null. */
	public String getName() {
		return userName != null ? userName : configName != null ? configName : info.getName();
	}

	public void setName(String name) {
		userName = name;
	}

	public String getLocationStr() {
		return info.getLocationStr();
	}

	public IRepositoryInfo getRepositoryInfo() {
		return info;
	}

	public boolean isWritable() {
		return false;
	}

	/** The status of the last read when cached is true, else of a new read. */
	public IStatus getStatus(boolean cached, IProgressMonitor monitor) {
		return cached ? status : load(monitor);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AbstractRepository && ((AbstractRepository) obj).info.key().equals(info.key());
	}

	@Override
	public int hashCode() {
		return info.key().hashCode();
	}

	@Override
	public String toString() {
		return getLocationStr();
	}
}
