package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.downloads.DownloadUI;
import com.ibm.cic.eclipse.internals.dialogs.TimeTriggeredProgressMonitorDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides a progress monitor dialog similar to TimeTriggeredProgressMonitorDialog.
 * The progress monitor differs in that any long blocking socket actions are 
 * monitored and monitor.worked(0) is called periodically.  This way, a cancel-request event
 * is thrown to the progress monitor. 
 *
 */
public class TimeTriggeredProgressMonitorDialogWithSocketMonitor extends TimeTriggeredProgressMonitorDialog {

    /**
     * Kept so the socket monitor's refresh period can be derived from it. The default is 800 ms,
     * which gives a refresh period of 900 ms.
     */
    private final long longOperationTime;

    public TimeTriggeredProgressMonitorDialogWithSocketMonitor(Shell parent) {
        super(parent, 800);
        longOperationTime = 800;
    }

    public TimeTriggeredProgressMonitorDialogWithSocketMonitor(Shell parent, int longOperationTime) {
        super(parent, longOperationTime);
        this.longOperationTime = longOperationTime; 
    }

	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
        final IProgressMonitor monitor = getProgressMonitor();
        
        // The download UI is switched to this dialog's monitor for the duration of the run. The
        // finally block always puts the previous one back.
        DownloadUI.SetRestoreCancelMonitorDownloadUI setRestoreCancelMonitorDownloadUI = new DownloadUI.SetRestoreCancelMonitorDownloadUI(monitor);
        try {
            //execute the main run but setup a delegate to fire off a 0 sized event on every heartbeat
            //so, if we are cancelled it will go throw it.
            SocketMonitorRunnableWithProgress socketRunnableWithProgress = new SocketMonitorRunnableWithProgress(longOperationTime + 100, SocketMonitorRunnableWithProgress.DEFAULT_QUIET_PERIOD_MS) {
                // Reporting zero work on the display thread gives the monitor a chance to notice a
                // cancel request during a long blocking socket call.
                protected void heartbeat() {
                    displayAsyncExec(new Runnable() {
                        public void run() {
                            monitor.worked(0);
                        }
                    });
                }
            };
            socketRunnableWithProgress.run(new IRunnableContext() {
                public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
                		throws InvocationTargetException, InterruptedException {
                    // Calls the superclass run directly; calling this.run would recurse back into
                    // the socket-monitor wrapper.
                    TimeTriggeredProgressMonitorDialogWithSocketMonitor.super.run(fork, cancelable, runnable);
                }
            }, fork, cancelable, runnable, monitor);
        }
        finally {
            setRestoreCancelMonitorDownloadUI.restorePreviousDownloadUI();
        }
    }
}
