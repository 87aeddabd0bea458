package com.ibm.cic.common.ui.listeners;

/**
 * Tells cancel-status listeners whether the user confirmed the cancel.
 */
public class CancelEvent {

	private final boolean cancelStatus;

	public CancelEvent(boolean userConfirmedCancel) {
		this.cancelStatus = userConfirmedCancel;
	}

	public boolean getCancelStatus() {
		return cancelStatus;
	}

}
