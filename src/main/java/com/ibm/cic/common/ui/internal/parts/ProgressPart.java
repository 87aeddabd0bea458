/*
 * Shows the progress of a background operation in an SWT composite: a progress monitor widget, a
 * cancel button and, for downloads, a suspend/resume/retry button. run() wraps the operation in a
 * ProgressJob, which passes this object as the operation's monitor. Each progress call is queued
 * onto the UI thread with asyncExec and forwarded to both the widget and slaveMonitor, the Job's
 * own monitor wrapper, which is set only while the job runs. With download activities, a
 * suspend/resume connector is registered with DownloadUI and the previous handler is restored in
 * dispose(). Busy listeners hear about start and finish, and the answer to the cancel confirmation
 * is kept as -1, 0 or 1.
 */
package com.ibm.cic.common.ui.internal.parts;

import com.ibm.cic.common.core.internal.WebUiSafeProgressMonitor;
import com.ibm.cic.common.core.utils.JettyDataKeeper;
import com.ibm.cic.common.downloads.DownloadUI;
import com.ibm.cic.common.downloads.IRestorePrevious;
import com.ibm.cic.common.downloads.ISuspendResumeControllerUI;
import com.ibm.cic.common.downloads.ISuspendResumeUI;
import com.ibm.cic.common.downloads.SuspendResumeUIController;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.listeners.CancelButtonStateEvent;
import com.ibm.cic.common.ui.listeners.CancelEvent;
import com.ibm.cic.common.ui.listeners.ICancelButtonStateListener;
import com.ibm.cic.common.ui.listeners.ICancelStatusListener;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IProgressConstants;

@SuppressWarnings("restriction")
public class ProgressPart implements IProgressMonitor, ICancelStatusListener, ICancelButtonStateListener {

	/**
	 * Runs the operation off the UI thread and turns its outcome into the Job's result status.
	 */
	class ProgressJob extends Job {

		private final IRunnableWithProgress fOp;

		public ProgressJob(IRunnableWithProgress op, String jobName) {
			super(jobName);
			fOp = op;
		}

		/**
		 * Matches only this literal family string, so job-manager queries for that family include
		 * these jobs.
		 */
		public boolean belongsTo(Object family) {
			return family.equals("com.ibm.cic.common.ui"); //$NON-NLS-1$
		}

		protected IStatus run(IProgressMonitor monitor) {
			// use a web ui safe progressMonitor instead of the default one.
			slaveMonitor = new WebUiSafeProgressMonitor(monitor);
			IStatus status = Status.OK_STATUS;
			try {
				fOp.run(ProgressPart.this);
				ProgressPart.this.done();
			} catch (InvocationTargetException e) {
				// CoreException keeps its own status, InterruptedException becomes CANCEL, and
				// anything else becomes ERROR wrapping the cause.
				Throwable t = e.getTargetException();
				if (t instanceof CoreException) {
					status = ((CoreException) t).getStatus();
				} else if (t instanceof InterruptedException) {
					status = new Status(IStatus.CANCEL, CicCommonUiPlugin.getPluginId(), 0,
							Messages.ProgressPart_taskCancelledText0, t);
				} else {
					// just return all other exceptions and let the caller
					// handle unexpected problems
					status = new Status(IStatus.ERROR, CicCommonUiPlugin.getPluginId(), 0,
							Messages.ProgressPart_runningTaskError, e.getTargetException());
				}
			} catch (InterruptedException e) {
				// An InterruptedException thrown directly by the operation is reported as CANCEL,
				// like one wrapped in an InvocationTargetException.
				status = new Status(IStatus.CANCEL, CicCommonUiPlugin.getPluginId(), 0,
						Messages.ProgressPart_taskCancelledText0, e);
			} finally {
				// Runs on every exit, including failures, so the widget is hidden and busy
				// listeners get false; on success, done has already been queued once above.
				ProgressPart.this.done();
				// Runnables still queued on the UI thread see null here and update only the
				// widget.
				slaveMonitor = null;
			}
			return status;
		}
	}

	private ProgressMonitorPart monitorPart;
	private Button cancelButton;

	/**
	 * Written by the job thread and read inside UI-thread runnables; null whenever no job is
	 * running.
	 */
	private IProgressMonitor slaveMonitor;
	private Composite parent;
	private final ListenerList busyListenerList = new ListenerList();

	private boolean busy;
	private Button suspendButton;
	/**
	 * Chosen action for the suspend button: 1 suspend, 2 resume, 3 retry, -1 before any setAction.
	 */
	private int actionId = -1;
	/**
	 * Run by the suspend button and by resumeBeforeCancel; disableAction clears it.
	 */
	private Runnable callback;
	private IRestorePrevious previousUI;
	private ProgressJob job;
	/**
	 * Download state from setState: 3 interrupted, 4 suspended, -1 before the first update.
	 */
	private int state = -1;
	private String textMsg;
	private IStatusLineManager statusLineManager = null;
	private boolean hasDownloadActivities;
	private String taskName = ""; //$NON-NLS-1$
	private String jobName = ""; //$NON-NLS-1$
	private boolean displaySuspend;
	private boolean cancelButtonEnabled;
	private ISuspendResumeUI srDelegate;
	/**
	 * -1 means no answer yet, 0 cancel confirmed, 1 cancel declined.
	 */
	private int confirmCancelStatus = -1;

	/**
	 * A null view leaves statusLineManager null, and then no download status messages are shown.
	 */
	public ProgressPart(FormToolkit toolkit, Composite parent, AbstractCicWizardView view, boolean hasDownloadActivities, boolean displaySuspend) {
		this.parent = parent;
		this.hasDownloadActivities = hasDownloadActivities;
		this.displaySuspend = displaySuspend;

		if (view != null) {
			IActionBars actionBars = view.getViewSite().getActionBars();
			if (actionBars != null) {
				statusLineManager = actionBars.getStatusLineManager();
			}
		}

		createFormContent(toolkit);

		if (hasDownloadActivities) {
			// Adapts the download controller's callbacks onto this part; requestInterruptedState
			// always answers true.
			srDelegate = new SuspendResumeUIController.SuspendResumeUIConnector(new ISuspendResumeControllerUI() {

				public boolean isCanceled() {
					return ProgressPart.this.isCanceled();
				}

				public void disableAction() {
					ProgressPart.this.disableAction();
				}

				public boolean requestInterruptedState() {
					return true;
				}

				public void setAction(int actionId, Runnable actionCallback) {
					ProgressPart.this.setAction(actionId, actionCallback);
				}

				public void setState(int stateId, String message) {
					ProgressPart.this.setState(stateId, message);
				}

			});
			// The handler being replaced is kept so dispose() can put it back.
			previousUI = DownloadUI.INSTANCE.setRestoreUIRequest(srDelegate, true);
		}
	}

	/**
	 * Widgets are not disposed here; this only drops listeners and restores the previous download
	 * UI handler.
	 */
	public void dispose() {
		busyListenerList.clear();
		if (hasDownloadActivities) {
			if (previousUI != null) {
				previousUI.restore();
			}
		}
	}

	private void createFormContent(FormToolkit toolkit) {
		GridLayout gridLayout = new GridLayout();
		// All controls sit in one row: the monitor, the optional suspend button, then cancel.
		if (hasDownloadActivities && displaySuspend) {
			gridLayout.numColumns = 3;
		} else {
			gridLayout.numColumns = 2;
		}
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		parent.setLayout(gridLayout);

		monitorPart = new CicProgressMonitorPart(parent, null);
		monitorPart.addListener(SWT.KeyDown, new Listener() {

			public void handleEvent(Event event) {
				// key-down events are ignored
			}
		});
		// Every traversal key is allowed, so focus can leave the monitor widget by keyboard.
		monitorPart.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
					event.doit = true;
					break;
				}
				event.doit = true;
			}

		});

		// Screen readers get the job name as the name and the current task or subtask text as the
		// value.
		monitorPart.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(AccessibleEvent e) {
				e.result = jobName;
			}

		});

		monitorPart.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

			@Override
			public void getValue(AccessibleControlEvent e) {
				e.result = taskName;
			}

		});
		if (hasDownloadActivities && displaySuspend) {
			suspendButton = toolkit.createButton(parent, Messages.ProgressPart_suspend, SWT.PUSH);
			suspendButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.END, false, false));
			// Stays disabled until setAction supplies a callback.
			suspendButton.setEnabled(false);
			suspendButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (callback != null)
						callback.run();
				}
			});
		}
		cancelButton = toolkit.createButton(parent, Messages.ProgressPart_CancelCaption, SWT.PUSH);
		cancelButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.END, false, false));
		// Hidden until run() starts a job.
		cancelButton.setVisible(false);

		monitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disabling first ignores repeat clicks; the button is enabled again only through
				// notify or notifyCancelButtonState.
				cancelButtonSetEnabled(false);
				if (!monitorPart.isCanceled()) {
					// Resets any earlier answer, then resumes a suspended download so that it can
					// observe the cancel flag.
					restoreConfirmCancelStatus();
					resumeBeforeCancel(); // update the download status
					monitorPart.setCanceled(true);
				}
			}
		});

	}

	private void cancelButtonSetEnabled(boolean enabled) {
		cancelButton.setEnabled(enabled);
		cancelButtonEnabled = enabled;
	}

	private boolean isCancelButtonEnabled() {
		return cancelButtonEnabled;
	}

	/**
	 * Same as the cancel click, but it leaves the button and the confirmation status alone.
	 */
	public void confirmCancel() {
		if (!monitorPart.isCanceled()) {
			resumeBeforeCancel(); // update the download status
			monitorPart.setCanceled(true);
		}
	}

	public void resumeBeforeCancel() {
		// Verify whether the task is now suspended (state 4) with a pending
		// resume action (2). If yes call the callback for resuming the task.
		if ((state == 4) && (actionId == 2) && callback != null) {
			callback.run();
		}
	}

	/**
	 * taskName is updated at once on the calling thread; the widget work runs later on the UI
	 * thread, or not at all if no display is available.
	 */
	public void beginTask(final String name, final int totalWork) {
		taskName = name;
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (monitorPart == null || monitorPart.isDisposed())
						return;
					monitorPart.setVisible(true);
					monitorPart.beginTask(name, totalWork);
					if (slaveMonitor != null) {
						slaveMonitor.beginTask(name, totalWork);
					}
					setBusy(true);
				}
			});
		}

	}

	/**
	 * Returns null when the UI session is gone or the parent or display is disposed; every caller
	 * then drops its update.
	 */
	private Display getDisplay() {
		if (JettyDataKeeper.INSTANCE.isUISessionDestroyed()) {
			return null;
		}
		if (parent.isDisposed()) {
			return null;
		}
		Display display = DisplayKeeper.INSTANCE.getDisplay();
		if (display.isDisposed()) {
			return null;
		}
		return display;
	}

	public void done() {
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (monitorPart != null && !monitorPart.isDisposed()) {
						monitorPart.done();
						monitorPart.setVisible(false);
						cancelButton.setVisible(false);
						if (suspendButton != null) {
							suspendButton.setVisible(false);
						}
						if (slaveMonitor != null) {
							slaveMonitor.done();
						}
						setBusy(false);
					}
				}
			});
		}

	}

	/**
	 * XOR detects a real transition: busy false and value true gives changed true, while true and
	 * true gives false, so listeners are not called again.
	 */
	private void setBusy(boolean value) {
		boolean changed = busy ^ value;
		busy = value;
		if (changed) {
			for (Object listener : busyListenerList.getListeners()) {
				IBusyListener busyListener = (IBusyListener) listener;
				busyListener.busyChanged(this, busy);
			}
		}
	}

	/**
	 * Fractional work units go to the widget and the Job monitor, like worked().
	 */
	public void internalWorked(final double work) {
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (monitorPart != null && !monitorPart.isDisposed()) {
						monitorPart.internalWorked(work);
						if (slaveMonitor != null) {
							slaveMonitor.internalWorked(work);
						}
					}
				}
			});
		}
	}

	/**
	 * True if either the Job monitor (for example after job.cancel()) or the widget's cancel flag
	 * is set.
	 */
	public boolean isCanceled() {
		if (slaveMonitor != null && slaveMonitor.isCanceled()) {
			return true;
		}
		return monitorPart.isCanceled();
	}

	public void setCanceled(boolean value) {
		// Only a true value cancels the job; false just clears the two monitor flags.
		if (value && this.job != null) {
			this.job.cancel();
		}
		monitorPart.setCanceled(value);
		if (slaveMonitor != null) {
			slaveMonitor.setCanceled(value);
		}
	}

	public void setTaskName(final String name) {
		// Both setTaskName and subTask overwrite taskName, which the accessible value reports.
		this.taskName = name;
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (monitorPart != null && !monitorPart.isDisposed()) {
						monitorPart.setTaskName(name);
						if (slaveMonitor != null) {
							slaveMonitor.setTaskName(name);
						}
					}
				}
			});
		}

	}

	public void subTask(final String name) {
		this.taskName = name;
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (monitorPart != null && !monitorPart.isDisposed()) {
						monitorPart.subTask(name);
						if (slaveMonitor != null) {
							slaveMonitor.subTask(name);
						}
					}
				}
			});
		}
	}

	public void worked(final int work) {
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (monitorPart != null && !monitorPart.isDisposed()) {
						monitorPart.worked(work);
						if (slaveMonitor != null) {
							slaveMonitor.worked(work);
						}
					}
				}
			});
		}
	}

	/**
	 * Touches buttons directly, so it must be called on the UI thread; each call replaces the job
	 * reference.
	 */
	public void run(boolean cancelable, IRunnableWithProgress runnable, String jobName) {
		this.jobName = jobName;
		cancelButton.setVisible(true);
		if (suspendButton != null)
			suspendButton.setVisible(true);
		// With cancelable false the cancel button is shown but disabled.
		cancelButtonSetEnabled(cancelable);
		job = new ProgressJob(runnable, jobName);
		// Asks the workbench progress service not to pop up an error dialog as soon as the job
		// fails.
		job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, Boolean.TRUE);
		job.schedule();
	}

	public void addBusyListener(IBusyListener listener) {
		busyListenerList.add(listener);

	}

	public void removeBusyListener(IBusyListener listener) {
		busyListenerList.remove(listener);
	}

	public void disableAction() {
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (suspendButton != null && !suspendButton.isDisposed()) {
						suspendButton.setEnabled(false);
						if (statusLineManager != null) {
							statusLineManager.setMessage(null);
						}
					}
				}
			});
		}
		// Cleared on the calling thread at once, so a suspend click handled after this does
		// nothing.
		callback = null;
	}

	/**
	 * Any other id enables the button and keeps the previous label.
	 */
	public void setAction(int id, Runnable actionCallback) {
		actionId = id;
		callback = actionCallback;
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {

				public void run() {
					if (suspendButton != null && !suspendButton.isDisposed()) {
						suspendButton.setEnabled(true);
						if (actionId == 1) {
							suspendButton.setText(Messages.ProgressPart_suspend);
						} else if (actionId == 2) {
							suspendButton.setText(Messages.ProgressPart_resume);
						} else if (actionId == 3) {
							suspendButton.setText(Messages.ProgressPart_retry);
						}
						Composite parent = suspendButton.getParent();
						if (parent != null) {
							// Relayout, because the new label can change the button's width.
							parent.layout();
						}
					}

				}

			});
		}
	}

	/**
	 * The runnable reads the state and textMsg fields when it runs, so if several calls are
	 * queued, each runnable shows the latest values.
	 */
	public void setState(int stateId, String message) {
		state = stateId;
		textMsg = message;
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					// For example, state 3 with message text shows the interrupted message with
					// that text bound in; any state other than 3 or 4 clears the status line.
					if (state == 3) {
						// interrupted
						if (textMsg != null && statusLineManager != null) {
							String msg = NLS.bind(Messages.ProgressPart_downloadInterruptedWithArg, textMsg);
							statusLineManager.setMessage(msg);
						} else {
							if (statusLineManager != null) {
								statusLineManager.setMessage(Messages.ProgressPart_downloadInterrupted);
							}
						}
					} else if (state == 4) {
						// suspended
						if (statusLineManager != null) {
							statusLineManager.setMessage(Messages.ProgressPart_downloadSuspended);
						}
					} else {
						if (statusLineManager != null) {
							statusLineManager.setMessage(null);
						}
					}
				}
			});
		}

	}

	/**
	 * A confirmed cancel keeps the button disabled; a declined one enables it again so the user
	 * can retry.
	 */
	public void notify(CancelEvent event) {
		final boolean canceled = event.getCancelStatus();
		if (canceled) {
			confirmCancelStatus = 0; // cancel confirmed
		} else {
			confirmCancelStatus = 1; // cancel declined
		}
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (cancelButton != null && !cancelButton.isDisposed()) {
						cancelButtonSetEnabled(!canceled);
					}
				}
			});
		}
	}

	public int getConfirmCancelStatus() {
		return confirmCancelStatus;
	}

	public void restoreConfirmCancelStatus() {
		confirmCancelStatus = -1;
	}

	/**
	 * Sets the confirmation code directly, with no change to the button.
	 */
	public void setCancelStatus(int cancelStatus) {
		confirmCancelStatus = cancelStatus;

	}

	/**
	 * Returns the enabled flag from before this request, because the change itself is applied
	 * later on the UI thread.
	 */
	public Boolean notifyCancelButtonState(final CancelButtonStateEvent event) {
		Boolean previousStatus = isCancelButtonEnabled();
		Display display = getDisplay();
		if (display != null && !display.isDisposed()) {
			display.asyncExec(new Runnable() {
				public void run() {
					// Skipped once the monitor is canceled, so a canceled run cannot re-enable
					// cancel.
					if (!cancelButton.isDisposed() && monitorPart != null && !monitorPart.isCanceled()) {
						cancelButtonSetEnabled(event.getEnableCancelButton());
					}
				}
			});
		}
		return previousStatus;
	}
}
