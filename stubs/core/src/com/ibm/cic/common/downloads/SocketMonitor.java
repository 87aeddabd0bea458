/* Stand-in for the installer core's SocketMonitor, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.sharedUI.Messages;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public final class SocketMonitor {
	private static final String SOCKET_IMPL = "sun.nio.ch.NioSocketImpl"; //$NON-NLS-1$
	/** CPU time a thread may use between two looks and still count as waiting. */
	private static final long IDLE_CPU_NS = 1000000L;

	private SocketMonitor() {
	}

	/**
	 * Runs until interrupted. Every refresh period it calls heartbeat() and looks at the other
	 * threads of the VM: a thread that stays in a socket connect or read without using CPU is
	 * waiting for the network. Once a wait is longer than the quiet period it is shown in the
	 * feedback area with its length, and the earlier text is restored when the wait ends, the
	 * operation is cancelled or the monitor stops.
	 */
	public static class SocketListenerToProgressMonitorRunnable implements Runnable {
		private final WaitMonitor.IWaitFeedbackArea feedback;
		private final IHasIsCanceled cancel;
		private final long refreshFrequencyMs;
		private final long quietPeriodMs;
		private final Map<Long, long[]> waits = new HashMap<>(); // thread id -> {since ms, cpu ns}
		private final ThreadMXBean threads = ManagementFactory.getThreadMXBean();

		public SocketListenerToProgressMonitorRunnable(WaitMonitor.IWaitFeedbackArea feedback, IHasIsCanceled cancel, long refreshFrequencyMs, long quietPeriodMs) {
			this.feedback = feedback;
			this.cancel = cancel;
			this.refreshFrequencyMs = refreshFrequencyMs;
			this.quietPeriodMs = quietPeriodMs;
		}

		/** Called every refresh period; overridden to let the progress monitor notice a cancel. */
		protected void heartbeat() {
		}

		public void run() {
			String shown = null;
			try {
				while (!Thread.currentThread().isInterrupted()) {
					Thread.sleep(refreshFrequencyMs);
					heartbeat();
					long longest = longestSocketWait(System.currentTimeMillis());
					if (longest >= quietPeriodMs && !cancel.isCanceled()) {
						shown = NLS.bind(Messages.SocketMonitor_waiting, Long.valueOf(longest / 1000));
						feedback.setText(shown);
					} else if (shown != null) {
						feedback.restoreText(shown);
						shown = null;
					}
				}
			} catch (InterruptedException e) {
				// stopped by the runner
			} finally {
				if (shown != null) {
					feedback.restoreText(shown);
				}
			}
		}

		private long longestSocketWait(long now) {
			Map<Long, long[]> seen = new HashMap<>();
			long longest = 0;
			for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
				Thread thread = entry.getKey();
				if (thread == Thread.currentThread() || !inSocketWait(entry.getValue())) {
					continue;
				}
				@SuppressWarnings("deprecation")
				Long id = Long.valueOf(thread.getId());
				long cpu = threads.isThreadCpuTimeSupported() ? threads.getThreadCpuTime(id.longValue()) : -1;
				long[] wait = waits.get(id);
				if (wait == null || (cpu >= 0 && cpu - wait[1] > IDLE_CPU_NS)) {
					wait = new long[] { now, cpu }; // new wait, or data arrived since the last look
				}
				wait[1] = cpu;
				seen.put(id, wait);
				longest = Math.max(longest, now - wait[0]);
			}
			waits.clear();
			waits.putAll(seen);
			return longest;
		}

		private static boolean inSocketWait(StackTraceElement[] stack) {
			for (StackTraceElement frame : stack) {
				if (SOCKET_IMPL.equals(frame.getClassName()) && ("connect".equals(frame.getMethodName()) || "read".equals(frame.getMethodName()))) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
			}
			return false;
		}
	}
}
