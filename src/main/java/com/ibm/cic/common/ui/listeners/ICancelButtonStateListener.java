/*
 * Callback that receives a cancel-button state event and answers with a boxed Boolean.
 */
package com.ibm.cic.common.ui.listeners;

public interface ICancelButtonStateListener {
	public Boolean notifyCancelButtonState(CancelButtonStateEvent evt);
}
