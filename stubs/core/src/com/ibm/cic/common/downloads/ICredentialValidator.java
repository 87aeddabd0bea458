/* Stand-in for the installer core's ICredentialValidator, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IStatus;

/** Checks credentials, for example by connecting with them; an ERROR status refuses them. */
public interface ICredentialValidator {
	IStatus validate(CredentialInfo info);
}
