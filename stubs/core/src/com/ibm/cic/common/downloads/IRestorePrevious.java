/* Stand-in for the installer core's IRestorePrevious, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

/** Puts back what was in place before a change. */
public interface IRestorePrevious {
	void restore();
}
