/* Stand-in for the installer core's PasswordChangeDirection, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.auth;

/** Where the next password change of the secure storage leads. */
public enum PasswordChangeDirection {
	/** To a master password the user chooses. */
	TO_ANY,
	/** Back to the generated default password. */
	TO_DEFAULT
}
