/* Stand-in for the installer core's IDiskInsertedValidator, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.core.repository.ICicLocation;

import org.eclipse.core.runtime.IStatus;

/** Checks that a location holds the expected disk of a multi-disk repository; ERROR when not. */
public interface IDiskInsertedValidator {
	IStatus validateDisk(ICicLocation location);
}
