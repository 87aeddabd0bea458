/*
 * Checks the socket-monitor progress dialog, and the feedback provider that shows errors over it,
 * using a loopback ServerSocket. The shared job readOneByte blocks on a real read until the test
 * writes a byte or the read times out. runWithSocketMonitor runs a job through the plugin and
 * turns its checked exceptions into AssertionError. One test watches the dialog change from the
 * waiting text to the job's subtask. Another runs SocketMonitorRunnableWithProgress directly with
 * a recording monitor. The last uses whenShown to answer a dialog that opens while the plugin call
 * is still blocking.
 */
package com.ibm.cic.common.ui.tests.dialogs;

import static com.ibm.cic.common.ui.tests.dialogs.ErrorDialogsTest.ID;
import static com.ibm.cic.common.ui.tests.dialogs.ErrorDialogsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.sharedUI.Messages;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.SocketMonitorRunnableWithProgress;
import com.ibm.cic.common.ui.internal.dialogs.TimeTriggeredProgressMonitorDialogWithSocketMonitor;
import com.ibm.cic.common.ui.internal.misc.PaUserFeedbackProvider;
import com.ibm.cic.common.ui.tests.UiTest;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ProgressDialogsTest {

	private static final String SUBTASK = "Reading the repository"; //$NON-NLS-1$
	/**
	 * The waiting message up to its first placeholder, so labels can be matched by prefix whatever
	 * values are filled in.
	 */
	private static final String WAITING = Messages.SocketMonitor_waiting.substring(0, Messages.SocketMonitor_waiting.indexOf('{'));

	/** A job that waits on a loopback server for one byte, then for the release. */
	private static IRunnableWithProgress readOneByte(ServerSocket server, CountDownLatch release, int timeout) {
		return monitor -> {
			monitor.beginTask("Checking the repository", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			monitor.subTask(SUBTASK);
			// The server's backlog takes the connection without an accept, so the read blocks
			// until the test writes or the timeout expires; a timeout ends the job normally.
			try (Socket socket = new Socket(server.getInetAddress(), server.getLocalPort())) {
				socket.setSoTimeout(timeout);
				socket.getInputStream().read();
				// Once the byte arrives, the job keeps the progress dialog open for up to 20
				// seconds until the test has seen the subtask label.
				release.await(20, TimeUnit.SECONDS);
			} catch (SocketTimeoutException e) {
				// the wait is over
			} catch (IOException e) {
				// Other I/O failures surface through runWithSocketMonitor as an AssertionError.
				throw new InvocationTargetException(e);
			}
		};
	}

	private static void runWithSocketMonitor(IRunnableWithProgress runnable) {
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, runnable);
		} catch (InvocationTargetException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void socketMonitorDialogShowsTheWaitThenTheJobsOwnSubtask() throws Exception {
		CicCommonUiPlugin plugin = CicCommonUiPlugin.getDefault();
		CountDownLatch release = new CountDownLatch(1);
		Shell[] progress = new Shell[1];
		// Port 0 picks a free port; the backlog of 1 and the loopback address keep the connection
		// local.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			UiTest.whileOpen(() -> {
				runWithSocketMonitor(readOneByte(server, release, 20000));
				return null;
			}, s -> {
				try {
					progress[0] = s;
					// While the job runs, the plugin reports the open progress dialog's shell;
					// after it closes, a different value is reported, as checked at the end.
					assertSame(s, plugin.getTimeTriggeredProgressDlgShell());
					UiTest.waitFor(() -> UiTest.find(s, Label.class, l -> l.getText().startsWith(WAITING)) != null);
					// Accepting only after the waiting label appears makes sure the job is blocked
					// in read; the single byte ends the read, and the dialog should go back to the
					// job's own subtask.
					try (Socket peer = server.accept()) {
						peer.getOutputStream().write(1);
					} catch (IOException e) {
						throw new AssertionError(e);
					}
					UiTest.waitFor(() -> UiTest.find(s, Label.class, l -> l.getText().equals(SUBTASK)) != null);
				} finally {
					// Released in finally so the job ends and the dialog closes even if an
					// assertion fails, instead of waiting the full 20 seconds.
					release.countDown();
				}
			});
		}
		assertTrue(progress[0].isDisposed());
		assertNotSame(progress[0], plugin.getTimeTriggeredProgressDlgShell());
	}

	@Test
	public void socketMonitorKeepsTheRefreshAndQuietPeriodsItIsGiven() throws Exception {
		// Synchronized because subTask is called from the forked job thread while the UI thread
		// polls the list.
		List<String> subtasks = Collections.synchronizedList(new ArrayList<String>());
		IProgressMonitor monitor = new NullProgressMonitor() {
			public void subTask(String name) {
				subtasks.add(name);
			}
		};
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// ModalContext forks the job with the recording monitor. With no peer, the read times
			// out after 1500 ms, which is longer than both 100 and 300, so the monitor must report
			// the waiting text before the job ends. The latch of 0 lets the job return at once
			// after that.
			new SocketMonitorRunnableWithProgress(100, 300).run((fork, cancelable, runnable) -> ModalContext.run(runnable, fork, monitor, UiTest.display()),
					true, true, readOneByte(server, new CountDownLatch(0), 1500), monitor);
		}
		UiTest.waitFor(() -> subtasks.stream().anyMatch(t -> t != null && t.startsWith(WAITING)));
	}

	/** Hands the first visible shell that passes the test to the driver, from the event loop; answers the poll. */
	private static Runnable whenShown(Predicate<Shell> which, Consumer<Shell> driver, Throwable[] failure) {
		// The poll runs on the UI thread every 50 ms and stops rescheduling once a visible shell
		// matches. A throwing driver has its error stored and its shell closed, so the blocking
		// call can return. The caller cancels the returned runnable with timerExec(-1, ...).
		Display display = UiTest.display();
		Runnable poll = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && which.test(shell)) {
						try {
							driver.accept(shell);
						} catch (Throwable t) {
							failure[0] = t;
							shell.close();
						}
						return;
					}
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, poll);
		return poll;
	}

	@Test
	public void paFeedbackShowsTheStatusAndSupportLinkOverTheProgressDialog() throws Throwable {
		PaUserFeedbackProvider provider = new PaUserFeedbackProvider();
		IStatus status = new Status(IStatus.ERROR, ID, "The entitlement could not be checked."); //$NON-NLS-1$
		// Outside any dialog these calls return fixed answers: cancel is confirmed and downloads
		// are not kept.
		assertTrue(provider.confirmCancelWithUser("Cancel the installation?")); //$NON-NLS-1$
		assertFalse(provider.keepDownloadedArtifacts(status, 3, 4096));
		boolean[] answer = new boolean[1];
		String[] support = new String[1];
		Throwable[] failure = new Throwable[1];
		List<String> launched = ErrorDialogsTest.launching(true, () -> {
			// The error dialog opened by confirmWithUser must be parented by the time-triggered
			// progress dialog's shell.
			Runnable poll = whenShown(s -> s.getData() instanceof ErrorDialog, s -> {
				assertTrue(s.getParent().getData() instanceof TimeTriggeredProgressMonitorDialogWithSocketMonitor);
				assertNotNull(UiTest.find(s, Link.class, l -> l.getText().equals(status.getMessage())));
				Link link = UiTest.find(s, Link.class, l -> l.getText().contains("href=")); //$NON-NLS-1$
				// The greedy leading .* makes this capture the last href in the link text.
				support[0] = link.getText().replaceAll(".*href=\"([^\"]*)\".*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
				link.notifyListeners(SWT.Selection, ErrorDialogsTest.linkEvent(support[0]));
				press(s, IDialogConstants.OK_LABEL);
			}, failure);
			try {
				// confirmWithUser runs inside the monitored job, so its dialog appears while
				// runWithSocketMonitor blocks; only the whenShown timer can answer it.
				runWithSocketMonitor(monitor -> answer[0] = provider.confirmWithUser(status, false));
			} finally {
				// Cancels the poll so it does not keep running after the test when no dialog
				// matched.
				UiTest.display().timerExec(-1, poll);
			}
		});
		// Rethrows on the test thread the failure the driver caught inside the event loop.
		if (failure[0] != null)
			throw failure[0];
		assertTrue(answer[0]);
		assertTrue(support[0], support[0].startsWith("http")); //$NON-NLS-1$
		assertEquals(List.of(support[0]), launched);
	}
}
