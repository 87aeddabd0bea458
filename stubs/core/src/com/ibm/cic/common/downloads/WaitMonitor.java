/* Stand-in for the installer core's WaitMonitor, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

public final class WaitMonitor {
	/** Where a wait is shown to the user. */
	public interface IWaitFeedbackArea {
		/** Shows the wait text in place of the current text. */
		void setText(String waitText);

		/** The wait is over; previousConnectText is the wait text last shown. */
		void restoreText(String previousConnectText);
	}

	private WaitMonitor() {
	}
}
