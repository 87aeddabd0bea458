/* Stand-in for the installer core's DiskChangePrompt, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.console.shared.manager;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;

import org.eclipse.osgi.util.NLS;

/** The request to insert disk diskNum (labelled diskLabel, which may be null) at rootDir. */
public class DiskChangePrompt {
	public final IDiskInsertedValidator validator;
	public final String diskLabel;
	public final int diskNum;
	private final ICicLocation rootDir;

	public DiskChangePrompt(IDiskInsertedValidator validator, ICicLocation rootDir, String diskLabel, int diskNum) {
		this.validator = validator;
		this.rootDir = rootDir;
		this.diskLabel = diskLabel;
		this.diskNum = diskNum;
	}

	public String getPromptMessage() {
		return diskLabel == null ? NLS.bind("Insert disk {0}, then enter the folder where it can be read.", Integer.valueOf(diskNum))
				: NLS.bind("Insert disk {0} ({1}), then enter the folder where it can be read.", Integer.valueOf(diskNum), diskLabel);
	}

	/** The folder where the disk is expected; "" when not known. */
	public String getPathLocation() {
		return rootDir == null ? "" : rootDir.getPath(); //$NON-NLS-1$
	}
}
