/*
 * Carries one mutable flag saying whether a cancel button should be enabled, handed to
 * cancel-button state listeners.
 */
package com.ibm.cic.common.ui.listeners;

public class CancelButtonStateEvent {

	private boolean enableCancelButton; 
	
	public CancelButtonStateEvent(boolean enableCancel) {
		this.enableCancelButton = enableCancel;
	}

	public boolean getEnableCancelButton() {
		return enableCancelButton;
	}

	public void setEnableCancelButton(boolean enableCancelButton) {
		this.enableCancelButton = enableCancelButton;
	}
	
	
}
