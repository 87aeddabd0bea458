/* Stand-in for the installer core's DownloadUI, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IProgressMonitor;

/** Holds the suspend/resume UI and the cancel monitor that running downloads report to and obey. */
public final class DownloadUI {
	public static final DownloadUI INSTANCE = new DownloadUI();

	private ISuspendResumeUI suspendResumeUI;
	private IProgressMonitor cancelMonitor;

	private DownloadUI() {
	}

	/** Sets the download cancel monitor for as long as it lives; restorePreviousDownloadUI() puts the earlier one back. */
	public static class SetRestoreCancelMonitorDownloadUI {
		private final IProgressMonitor monitor;
		private final IProgressMonitor previous;

		public SetRestoreCancelMonitorDownloadUI(IProgressMonitor monitor) {
			this.monitor = monitor;
			synchronized (INSTANCE) {
				previous = INSTANCE.cancelMonitor;
				INSTANCE.cancelMonitor = monitor;
			}
		}

		public void restorePreviousDownloadUI() {
			synchronized (INSTANCE) {
				if (INSTANCE.cancelMonitor == monitor) {
					INSTANCE.cancelMonitor = previous;
				}
			}
		}
	}

	/**
	 * Installs the suspend/resume UI of the downloads. With replace false an already installed UI is
	 * kept. The answer puts back the UI that was there before.
	 */
	public synchronized IRestorePrevious setRestoreUIRequest(final ISuspendResumeUI ui, boolean replace) {
		if (!replace && suspendResumeUI != null) {
			return () -> {
			};
		}
		final ISuspendResumeUI previous = suspendResumeUI;
		suspendResumeUI = ui;
		return () -> {
			synchronized (DownloadUI.this) {
				if (suspendResumeUI == ui) {
					suspendResumeUI = previous;
				}
			}
		};
	}

	/** The installed suspend/resume UI, or null. */
	public synchronized ISuspendResumeUI getSuspendResumeUI() {
		return suspendResumeUI;
	}

	/** True when the installed cancel monitor was cancelled. */
	public boolean isCanceled() {
		IProgressMonitor monitor;
		synchronized (this) {
			monitor = cancelMonitor;
		}
		return monitor != null && monitor.isCanceled();
	}
}
