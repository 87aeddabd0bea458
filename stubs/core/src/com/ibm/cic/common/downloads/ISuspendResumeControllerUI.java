/* Stand-in for the installer core's ISuspendResumeControllerUI, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

/** The widgets side of the suspend/resume controls, joined to the downloads by SuspendResumeUIController.SuspendResumeUIConnector. */
public interface ISuspendResumeControllerUI {
	boolean isCanceled();

	void disableAction();

	boolean requestInterruptedState();

	/** 1 = suspend, 2 = resume, 3 = retry. */
	void setAction(int actionId, Runnable callback);

	/** 3 = interrupted, 4 = suspended, anything else clears the message. */
	void setState(int stateId, String message);
}
