/* Stand-in for the installer core's ISuspendResumeUI, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

/**
 * What the downloads show to the user and ask of the user while they run; installed through
 * DownloadUI and driven by SuspendResumeUIController. Ids as in SuspendResumeUIController.
 */
public interface ISuspendResumeUI {
	boolean isCanceled();

	/** No action is offered any more. */
	void disableAction();

	/** True when the UI wants to offer Retry after a broken transfer. */
	boolean requestInterruptedState();

	/** Offers the action; the callback runs when the user chooses it. */
	void setAction(int actionId, Runnable callback);

	/** Shows the state; any state other than interrupted or suspended clears the message. */
	void setState(int stateId, String message);
}
