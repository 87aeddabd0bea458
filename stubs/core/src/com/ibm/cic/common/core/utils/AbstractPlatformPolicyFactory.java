/* Stand-in for the installer core's AbstractPlatformPolicyFactory, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.Platform;

/** Makes, once, the policy object for the running operating system. */
public abstract class AbstractPlatformPolicyFactory {
	private Object policy;

	protected abstract Object createLinuxPolicy();

	protected abstract Object createWindowsPolicy();

	/** The Windows policy on Windows, the Linux one on every other system. */
	public synchronized Object getPlatformPolicy() {
		if (policy == null) {
			policy = Platform.OS_WIN32.equals(Platform.getOS()) ? createWindowsPolicy() : createLinuxPolicy();
		}
		return policy;
	}
}
