/* Stand-in for the installer core's RememberDownloadUserPrompts, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.downloads;

import com.ibm.cic.common.downloads.CredentialInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * While at least one instance is alive (not yet forgotten), the credentials the user gives for a
 * location are remembered, so one check asks only once per location. The last forget() drops them.
 */
public class RememberDownloadUserPrompts {
	private static final Map<String, CredentialInfo> ANSWERS = new HashMap<>();
	private static int active;

	private boolean forgotten;

	public RememberDownloadUserPrompts() {
		synchronized (ANSWERS) {
			active++;
		}
	}

	public void forget() {
		synchronized (ANSWERS) {
			if (!forgotten) {
				forgotten = true;
				if (--active == 0) {
					ANSWERS.clear();
				}
			}
		}
	}

	/** Records the answer for its location when some instance is alive. */
	public static void remember(CredentialInfo info) {
		synchronized (ANSWERS) {
			if (active > 0) {
				ANSWERS.put(info.getLocation(), info);
			}
		}
	}

	/** The answer remembered for the location, or null. */
	public static CredentialInfo recall(String location) {
		synchronized (ANSWERS) {
			return ANSWERS.get(location);
		}
	}
}
