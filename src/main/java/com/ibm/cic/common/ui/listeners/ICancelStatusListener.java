package com.ibm.cic.common.ui.listeners;

public interface ICancelStatusListener {
	/**
	 * Called after the user answered the cancel question.
	 */
	public void notify(CancelEvent event);
}
