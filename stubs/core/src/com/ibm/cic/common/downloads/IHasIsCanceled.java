/* Stand-in for the installer core's IHasIsCanceled, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

public interface IHasIsCanceled {
	boolean isCanceled();
}
