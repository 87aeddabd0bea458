/*
 * Progress dialog whose run hands the caller's runnable, this dialog's progress monitor and a
 * runnable context to a SocketMonitorRunnableWithProgress, which drives the operation. The context
 * forwards straight to ProgressMonitorDialog.run, so the work still runs in this dialog.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that provides monitor completion criteria.
 */
public class ProgressMonitorDialogWithSocketMonitor extends ProgressMonitorDialog {

	public ProgressMonitorDialogWithSocketMonitor(Shell parent) {
		super(parent);
	}

	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		// Extend the ProgressMonitorDialog to prevent operation from ending
		// until synchronous socket operation has completed
		SocketMonitorRunnableWithProgress socketRunnableWithProgress = new SocketMonitorRunnableWithProgress();
		// Taken from the dialog before running, so the socket runnable reports to the same monitor
		// the dialog shows.
		final IProgressMonitor monitor = getProgressMonitor();

		IRunnableContext context = new IRunnableContext() {

			public void run(boolean afork, boolean acancelable, IRunnableWithProgress arunnable)
					throws InvocationTargetException, InterruptedException {
				// Calls the superclass run explicitly; calling this class's run would re-enter
				// this override and wrap the runnable again.
				ProgressMonitorDialogWithSocketMonitor.super.run(afork, acancelable, arunnable);
			}
		};
		socketRunnableWithProgress.run(context, fork, cancelable, runnable, monitor);
	}
}
