/* Stand-in for the installer core's SuspendResumeUIController, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

/**
 * Used by one download while it runs: offers Suspend, Resume and Retry through the installed
 * ISuspendResumeUI and holds the download while it is suspended or waits for a retry.
 */
public class SuspendResumeUIController {
	public static final int ACTION_SUSPEND = 1;
	public static final int ACTION_RESUME = 2;
	public static final int ACTION_RETRY = 3;
	public static final int STATE_RUNNING = 0;
	public static final int STATE_INTERRUPTED = 3;
	public static final int STATE_SUSPENDED = 4;

	/** Joins the widgets side to the downloads; an action callback runs only while it is the one on offer. */
	public static class SuspendResumeUIConnector implements ISuspendResumeUI {
		private final ISuspendResumeControllerUI controllerUI;
		private Runnable offered;

		public SuspendResumeUIConnector(ISuspendResumeControllerUI controllerUI) {
			this.controllerUI = controllerUI;
		}

		public boolean isCanceled() {
			return controllerUI.isCanceled();
		}

		public synchronized void disableAction() {
			offered = null;
			controllerUI.disableAction();
		}

		public boolean requestInterruptedState() {
			return controllerUI.requestInterruptedState();
		}

		public synchronized void setAction(int actionId, final Runnable callback) {
			Runnable wrapped = new Runnable() {
				public void run() {
					synchronized (SuspendResumeUIConnector.this) {
						if (offered != this) {
							return;
						}
						offered = null;
					}
					callback.run();
				}
			};
			offered = wrapped;
			controllerUI.setAction(actionId, wrapped);
		}

		public void setState(int stateId, String message) {
			controllerUI.setState(stateId, message);
		}
	}

	private final ISuspendResumeUI ui;
	private boolean suspended;
	private boolean retry;

	/** Takes the UI installed in DownloadUI now; without one the download just runs. */
	public SuspendResumeUIController() {
		ui = DownloadUI.INSTANCE.getSuspendResumeUI();
		offerSuspend();
	}

	/** Called by the download between blocks: waits while suspended. @return false once cancelled */
	public synchronized boolean checkpoint() throws InterruptedException {
		while (suspended && !isCanceled()) {
			wait(200);
		}
		return !isCanceled();
	}

	/** Called when the transfer broke: shows the message and waits for Retry. @return true to retry */
	public synchronized boolean interrupted(String message) throws InterruptedException {
		if (ui == null || !ui.requestInterruptedState()) {
			return false;
		}
		retry = false;
		ui.setState(STATE_INTERRUPTED, message);
		ui.setAction(ACTION_RETRY, () -> {
			synchronized (SuspendResumeUIController.this) {
				retry = true;
				SuspendResumeUIController.this.notifyAll();
			}
		});
		while (!retry && !isCanceled()) {
			wait(200);
		}
		if (retry) {
			ui.setState(STATE_RUNNING, null);
			offerSuspend();
		}
		return retry;
	}

	/** The download ended: nothing more is offered. */
	public void done() {
		if (ui != null) {
			ui.disableAction();
			ui.setState(STATE_RUNNING, null);
		}
	}

	private void offerSuspend() {
		if (ui != null) {
			ui.setAction(ACTION_SUSPEND, this::suspend);
		}
	}

	private synchronized void suspend() {
		suspended = true;
		ui.setState(STATE_SUSPENDED, null);
		ui.setAction(ACTION_RESUME, this::resume);
	}

	private synchronized void resume() {
		suspended = false;
		ui.setState(STATE_RUNNING, null);
		offerSuspend();
		notifyAll();
	}

	private boolean isCanceled() {
		return (ui != null && ui.isCanceled()) || DownloadUI.INSTANCE.isCanceled();
	}
}
