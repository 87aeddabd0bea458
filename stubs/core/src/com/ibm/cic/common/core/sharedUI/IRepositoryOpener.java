/* Stand-in for the installer core's IRepositoryOpener, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.sharedUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/** Supplied by the caller of the open-repository dialog. */
public interface IRepositoryOpener {
	/** Opens and checks the repository at the path; an OK status may carry a message for the user. */
	IStatus openAndValidateRepository(String path, IProgressMonitor monitor);
}
