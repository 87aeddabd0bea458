/* Stand-in for the installer core's repository info, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/** The IRepositoryInfo made by RepositoryUtils. Settings are "name=value,..." ("Type" gives the type). */
public class RepositoryInfo implements IRepositoryInfo {
	private final String name;
	private final String location;
	private final Map<String, String> settings = new HashMap<>();
	private volatile String type;
	private String version;
	private volatile IStatus reportedStatus;

	RepositoryInfo(String name, String type, String version, String location, String specialSettings) {
		this.name = name;
		this.version = version;
		this.location = location.trim();
		if (specialSettings != null) {
			for (String item : specialSettings.split(",")) { //$NON-NLS-1$
				int eq = item.indexOf('=');
				if (eq > 0) {
					settings.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
				}
			}
		}
		String settingsType = settings.get("Type"); //$NON-NLS-1$
		this.type = type != null ? type : settingsType != null && settingsType.length() > 0 ? settingsType : null;
	}

	String getName() {
		return name;
	}

	String getSetting(String key) {
		return settings.get(key);
	}

	/** The location compared by RepositoryGroup.findRepository. */
	String key() {
		if (AbstractRepository.isRemote(location)) {
			String base = RemoteRepository.base(location);
			return base.substring(0, base.length() - 1);
		}
		return AbstractRepository.localRoot(location).getAbsoluteFile().toPath().normalize().toString();
	}

	void setReportedStatus(IStatus status) {
		reportedStatus = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setRepositoryDescriptor(RepositoryDescriptor descriptor) {
		type = descriptor == null ? null : descriptor.getType();
		version = descriptor == null ? null : descriptor.getVersion();
	}

	public ICicLocation getLocation() {
		return new CicFileLocation(location);
	}

	public String getLocationStr() {
		return location;
	}

	public IStatus getRepositoryReportedStatus() {
		return reportedStatus;
	}

	@Override
	public String toString() {
		return location + " (" + type + ' ' + version + ')'; //$NON-NLS-1$
	}
}
