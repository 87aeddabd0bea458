package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.downloads.IHasIsCanceled;
import com.ibm.cic.common.downloads.SocketMonitor;
import com.ibm.cic.common.downloads.WaitMonitor;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * runs a SocketWaitMonitor inside a runner.
 *
 */
public class SocketMonitorRunnableWithProgress {
	/** default length of wait in between setText/restoreText calls
	 * 
	 */
    public static final long DEFAULT_REFRESH_FREQUENCY_MS = 1000L;
    
    /** default time to wait before all actual "wait"-related actions start.  So, if time between setText/cancelComplete is < this
     * value, then nothing appears to happen.
     */
    public static final long DEFAULT_QUIET_PERIOD_MS = 5000L;
    
    private final long refreshFrequencyMs;
    private final long quietPeriodMs;

    /**
     * run passes both periods to the socket monitor: it calls heartbeat every refreshFrequencyMs
     * and shows a wait only once it has lasted quietPeriodMs.
     */
    public SocketMonitorRunnableWithProgress(long refreshFrequencyMs, long quietPeriodMs) {
        this.refreshFrequencyMs = refreshFrequencyMs;
        this.quietPeriodMs = quietPeriodMs;
    }
    
    /** Uses default "refresh frequency ms" and "quiet period ms".
     * @see #DEFAULT_QUIET_PERIOD_MS
     * @see #DEFAULT_REFRESH_FREQUENCY_MS
     */
    public SocketMonitorRunnableWithProgress() {
        this(DEFAULT_REFRESH_FREQUENCY_MS, DEFAULT_QUIET_PERIOD_MS);
    }

	/** overload in order to instrument. */
	protected void heartbeat() {
	}

	/**
     * execute a message in the display thread
     * @param run
     */
	protected void displayAsyncExec(Runnable run) {
		// Without a live display the runnable is dropped silently, and no UI update happens after
		// the display is gone.
		Display display = DisplayKeeper.INSTANCE.getDisplay();
		if (display != null && !display.isDisposed())
			display.asyncExec(run);
	}
    
    /**
     * Ties the caller's monitor to the wait feedback. Subtask changes from the job and wait
     * messages from the socket monitor share one lock, so restoring text can tell whether the job
     * moved on during the wait.
     */
    class MainAndConnectMonitors {
        private final MainMonitor mainMonitor;
        /** The caller's monitor, then the context's, which the job may call from its own thread. */
        private IProgressMonitor monitor;
        private final WaitMonitor.IWaitFeedbackArea waitFeedback;
        private String mainSubtask;

		MainAndConnectMonitors(IProgressMonitor monitor) {
            this.monitor = monitor;
            mainMonitor = new MainMonitor();
            waitFeedback = new WaitFeedbackArea();
        }

        /**
         * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
         */
        private boolean compareEqualsWithNull(String s1, String s2) {
            return ((s1 == null && s2 == null) || (s1!=null && s1.equals(s2))) ;
        }

        /** update the UI with some message during a wait
         *
         */
        class WaitFeedbackArea implements WaitMonitor.IWaitFeedbackArea {
            /** text of the old subtask */
            private String beforeWaitSubtask;
            
            /** text for waiting */
            private String waitMessage;

            public void setText(final String text) {
                synchronized (MainAndConnectMonitors.this) {
                    // The job's current subtask is saved so restoreText can put it back when the
                    // wait ends.
                    beforeWaitSubtask = mainSubtask;
                    waitMessage = text;
                    displayAsyncExec(new Runnable() {
                        public void run() {
                            monitor.subTask(text);
                        }
                    });
                }
            }

            public void restoreText(final String previousConnectText) {
                synchronized (MainAndConnectMonitors.this) {
                    // The saved text is restored only if the job set no new subtask during the
                    // wait. Otherwise restoring would overwrite a newer message.
                    if (compareEqualsWithNull(beforeWaitSubtask, mainSubtask)) {
                        final String s = beforeWaitSubtask;
                        displayAsyncExec(new Runnable() {
                            public void run() {
                                // This goes through MainMonitor.subTask, so mainSubtask is written
                                // again on the display thread, under the same lock.
                                getMainMonitor().subTask(s);
                            }
                        });
                    }
                    waitMessage = null;
                    beforeWaitSubtask = null;
                }
            }
         }

        /**
         * delegating monitor that remembers the current subtask
         *
         */
        class MainMonitor implements IProgressMonitor {
             public void beginTask(String name, int totalWork) {
                monitor.beginTask(name, totalWork);
            }
            public void done() {
                monitor.done();
            }
            public void internalWorked(double work) {
                monitor.internalWorked(work);
            }
            public boolean isCanceled() {
                return monitor.isCanceled();
            }
            public void setCanceled(boolean value) {
                monitor.setCanceled(value);
            }
            public void setTaskName(String name) {
                monitor.setTaskName(name);
            }

            /**
             * Records the subtask under the shared lock before forwarding it, keeping it in step
             * with the wait-feedback logic.
             */
            public void subTask(String name) {
                synchronized (MainAndConnectMonitors.this) {
                    mainSubtask = name;
                    monitor.subTask(name);
                }
            }
            public void worked(int work) {
                monitor.worked(work);
            }
        }

        public WaitMonitor.IWaitFeedbackArea getWaitFeedbackArea() {
            return waitFeedback;
        }

        public IProgressMonitor getMainMonitor() {
            return mainMonitor;
        }
    }

	/** similar to Dialog.run, but takes info from a socket and provides some user feedback */
    public void run(IRunnableContext runnableContext, boolean fork, boolean cancelable, final IRunnableWithProgress runnable, final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        final MainAndConnectMonitors mainAndConnectMonitor = new MainAndConnectMonitors(monitor);

        final SocketMonitor.SocketListenerToProgressMonitorRunnable socketWaitRunnable = new SocketMonitor.SocketListenerToProgressMonitorRunnable(
                mainAndConnectMonitor.getWaitFeedbackArea(), new IHasIsCanceled() {
            public boolean isCanceled() {
                return monitor.isCanceled();
            }
        }, refreshFrequencyMs, quietPeriodMs) {
        	protected void heartbeat() {
        		SocketMonitorRunnableWithProgress.this.heartbeat();
        	}
        };

        // The one-element array lets the anonymous runnable pass the thread it creates out to the
        // outer finally block.
        final Thread[] waitThreads = new Thread[1]; 
        IRunnableWithProgress myRunnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
                mainAndConnectMonitor.monitor = progressMonitor;
                waitThreads[0] = new Thread(socketWaitRunnable, "SocketWaitMonitor");//$NON-NLS-1$
                for (Thread thread : waitThreads) {
                    thread.start();
                }
                try {
                    runnable.run(mainAndConnectMonitor.getMainMonitor());
                } finally {
                    // Interrupting stops the socket monitor once the real work ends, even when the
                    // work throws.
                    waitThreads[0].interrupt();
                }
            }
        };
        // If the context never calls myRunnable, the slot stays null; the null check in the loop
        // covers that case.
        try {
            runnableContext.run(fork, cancelable, myRunnable);
        } finally {
        	// wait for the monitor threads to end
            for (Thread thread : waitThreads) {
                // Loops until the monitor thread is dead, swallowing interrupts, so run never
                // returns while the thread is still running.
                while (thread!=null && thread.isAlive()) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
}
