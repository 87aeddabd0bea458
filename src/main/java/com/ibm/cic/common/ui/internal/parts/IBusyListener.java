package com.ibm.cic.common.ui.internal.parts;

/**
 * Told on the UI thread when a progress part starts (busy true) or ends (busy false) its work.
 */
public interface IBusyListener {
	public void busyChanged(ProgressPart source, boolean busy);
}
