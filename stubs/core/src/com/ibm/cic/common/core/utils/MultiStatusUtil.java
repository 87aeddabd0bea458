/* Stand-in for the installer core's MultiStatusUtil, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

public final class MultiStatusUtil {
	/** Compares two single statuses, not their children. */
	public interface IStatusComparator {
		boolean isEqual(IStatus s1, IStatus s2);
	}

	public static final IStatusComparator StatusEqualByMessage = (s1, s2) -> s1.getMessage().equals(s2.getMessage());

	private MultiStatusUtil() {
	}

	/** True when both statuses and all their children, pairwise in order, are equal under the comparator. */
	public static boolean isDeepEqualStatus(IStatusComparator comparator, IStatus s1, IStatus s2) {
		if (!comparator.isEqual(s1, s2)) {
			return false;
		}
		IStatus[] c1 = s1.getChildren();
		IStatus[] c2 = s2.getChildren();
		if (c1.length != c2.length) {
			return false;
		}
		for (int i = 0; i < c1.length; i++) {
			if (!isDeepEqualStatus(comparator, c1[i], c2[i])) {
				return false;
			}
		}
		return true;
	}
}
