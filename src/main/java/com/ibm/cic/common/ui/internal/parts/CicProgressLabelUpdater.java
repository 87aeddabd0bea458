package com.ibm.cic.common.ui.internal.parts;

import com.ibm.cic.common.logging.Logger;

/**
 * Update thread that provides the label and tooltip text for CicProgressMonitorPart.
 */
public class CicProgressLabelUpdater implements Runnable {

	private static final String className = CicProgressLabelUpdater.class
			.getName();

	private final Logger log = Logger.getLogger(className);

	private Thread updateThread;
	private final CicProgressMonitorPart part;
	/**
	 * Label refresh period in milliseconds.
	 */
	private static final long UPDATE_LABEL_INTERVAL = 250; // 1/4 of a second

	/**
	 * Volatile, so the update thread sees stop() at once.
	 */
	private volatile boolean running = false;

	public CicProgressLabelUpdater(CicProgressMonitorPart part) {
		this.part = part;
		updateThread = new Thread(this, className);
	}

	/**
	 * A stopped updater gets a fresh thread, so it can be started again.
	 */
	public void start() {
		if (updateThread == null) {
			log.debug("Prevented attempt to re-start thread " + className); //$NON-NLS-1$
			return;
		}
		if (running) {
			log.debug("Prevented attempt to start again thread " + className); //$NON-NLS-1$
			return;
		}
		running = true;
		updateThread.start();
		log.debug(className + " has started."); //$NON-NLS-1$
	}

	public void stop() {
		running = false;
		updateThread = new Thread(this, className);
	}

	public void run() {
		while (running && !this.part.isDisposed()) {
			try {
				// An interrupt only shortens the wait; the loop still checks the running flag.
				Thread.sleep(UPDATE_LABEL_INTERVAL);
			} catch (InterruptedException ex) {
			}
			if (!this.part.isDisposed()) {
				// The label must be touched on the UI thread, and the part may be disposed before
				// the queued runnable executes, hence the second check.
				this.part.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!CicProgressLabelUpdater.this.part.isDisposed()) {
							CicProgressLabelUpdater.this.part.updateLabelAndTooltip();
						}
					}
				});
			}
		}
		log.debug(className + " has quit."); //$NON-NLS-1$
	}

}
