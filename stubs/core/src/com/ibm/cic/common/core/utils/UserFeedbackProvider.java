/* Stand-in for the installer core's UserFeedbackProvider, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/** Questions the core asks the user during an operation. */
public interface UserFeedbackProvider {
	/** @return true to go on after the warning or error in the status */
	boolean confirmWithUser(IStatus status, boolean statusHasConfirmMessage);

	/** @return true when the user confirms the cancel; msg may be null for the default question */
	boolean confirmCancelWithUser(String msg);

	/** @return true to keep the files downloaded before the failure or cancel */
	boolean keepDownloadedArtifacts(IStatus status, int downloadedCount, long downloadedSize);
}
