/* Stand-in for the installer core's Messages, which cannot be had here: only the members this bundle calls (the inherited bind). */
package com.ibm.cic.common.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
}
