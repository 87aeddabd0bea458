/* Stand-in for the installer core's NLS, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

/** Binds {0}-style arguments into a message, as org.eclipse.osgi.util.NLS.bind does. */
public class NLS extends org.eclipse.osgi.util.NLS {
	private NLS() {
	}
}
