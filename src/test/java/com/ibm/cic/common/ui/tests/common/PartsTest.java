/*
 * Drives the progress, view title and billboard parts, the image hyperlink and the action button
 * inside a fresh shell, clicking their buttons as a user would and spinning the event loop until
 * job results arrive. A job-change listener captures the result of the part's job, and busy
 * notifications are collected in a list that job threads may add to. After each test the part,
 * toolkit and shell are disposed, and finish is set so any looping job can end.
 */
package com.ibm.cic.common.ui.tests.common;

import static com.ibm.cic.common.ui.tests.UiTest.*;
import static org.junit.Assert.*;

import com.ibm.cic.common.downloads.*;
import com.ibm.cic.common.ui.internal.actions.*;
import com.ibm.cic.common.ui.internal.parts.*;
import com.ibm.cic.common.ui.listeners.*;

import java.lang.reflect.*;
import java.util.List;
import java.util.concurrent.*;

import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.jobs.*;
import org.eclipse.jface.action.*;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.*;
import org.eclipse.jface.resource.*;
import org.eclipse.swt.*;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.layout.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.forms.events.*;
import org.eclipse.ui.forms.widgets.*;
import org.junit.*;

/** The progress, title and billboard parts, the hyperlink and the action button. */
public class PartsTest {

	private final Shell shell = new Shell(display());
	private final FormToolkit toolkit = new FormToolkit(display());
	/**
	 * Copy-on-write, since entries may be added from job threads while the UI thread reads the
	 * list.
	 */
	private final List<Object> heard = new CopyOnWriteArrayList<Object>();
	private ProgressPart part;
	/**
	 * Volatile: set on the UI thread and polled by a job thread.
	 */
	private volatile boolean finish;

	@After
	public void close() {
		// Lets a job still looping on finish end before its part is disposed.
		finish = true;
		if (part != null)
			part.dispose();
		toolkit.dispose();
		shell.dispose();
	}

	private void open(boolean downloads) {
		shell.setLayout(new FillLayout());
		part = new ProgressPart(toolkit, new Composite(shell, SWT.NONE), null, downloads, downloads);
		part.addBusyListener((source, busy) -> heard.add(busy));
		shell.open();
	}

	/** Runs the runnable as the part's job; the answer holds the job's result once it ends. */
	private IStatus[] run(IRunnableWithProgress runnable) {
		IStatus[] result = new IStatus[1];
		// The listener is added before run, so a fast job cannot finish unheard; it keeps the
		// first result from the plug-in's job family, then removes itself.
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getJob().belongsTo("com.ibm.cic.common.ui") && result[0] == null) {
					result[0] = event.getResult();
					Job.getJobManager().removeJobChangeListener(this);
				}
			}
		});
		part.run(true, runnable, "Test job");
		return result;
	}

	private boolean label(String text) {
		return find(shell, Label.class, l -> l.isVisible() && l.getText().contains(text)) != null;
	}

	@Test
	public void jobShowsTaskAndSubtaskAndCancelIsConfirmed() {
		open(false);
		int[] asked = { 0 };
		IStatus[] result = run(monitor -> {
			monitor.beginTask("Copying", 10);
			monitor.subTask("file one");
			// Loops until the Cancel click sets the monitor's cancel flag.
			while (!monitor.isCanceled())
				Thread.sleep(20);
			// the caller asks the user, as the wizard does, and tells the part the answer
			asked[0] = part.getConfirmCancelStatus();
			part.notify(new CancelEvent(true));
			throw new InvocationTargetException(new InterruptedException());
		});
		waitFor(() -> label("Copying") && label("file one"));
		// So far only the start has been heard; false arrives when the job ends.
		assertEquals(List.of(true), heard);
		Button cancel = button(shell, "Cancel");
		click(cancel);
		waitFor(() -> result[0] != null && heard.size() == 2);
		assertEquals(IStatus.CANCEL, result[0].getSeverity());
		assertEquals(-1, asked[0]);
		assertEquals(0, part.getConfirmCancelStatus());
		assertEquals(List.of(true, false), heard);
		// Cancel is hidden once the job is over.
		assertFalse(cancel.isVisible());
	}

	@Test
	public void downloadsSuspendResumeAndRetryAndTheNextJobShows() throws Exception {
		// Kept to check that disposing the part puts the original suspend/resume UI back.
		ISuspendResumeUI before = DownloadUI.INSTANCE.getSuspendResumeUI();
		open(true);
		List<String> steps = new CopyOnWriteArrayList<String>();
		IStatus[] result = run(monitor -> {
			SuspendResumeUIController download = new SuspendResumeUIController();
			// Holds the job until the test has clicked Suspend, so checkpoint is reached while
			// suspended.
			while (steps.isEmpty())
				Thread.sleep(20);
			download.checkpoint(); // held while suspended
			steps.add("resumed");
			// The answer of interrupted comes from the Retry click below, true here.
			steps.add("retry " + download.interrupted("no network"));
			download.done();
		});
		Button suspend = button(shell, "Suspend");
		waitFor(() -> suspend.isEnabled());
		click(suspend);
		steps.add("suspended");
		waitFor(() -> "Resume".equals(suspend.getText()));
		// Half a second with no new step shows that checkpoint blocks while suspended.
		Thread.sleep(500);
		assertEquals(List.of("suspended"), steps);
		click(suspend);
		// After Resume, the reported interruption turns the button into Retry.
		waitFor(() -> "Retry".equals(suspend.getText()));
		click(suspend);
		waitFor(() -> result[0] != null);
		assertEquals(List.of("suspended", "resumed", "retry true"), steps);
		long idle = System.currentTimeMillis() + 600; // the label updater of this job has quit by then
		waitFor(() -> System.currentTimeMillis() > idle);
		IStatus[] next = run(monitor -> {
			monitor.beginTask("Next", 1);
			while (!finish)
				Thread.sleep(20);
		});
		waitFor(() -> label("Next"));
		// The suspend button shows again for the next job.
		assertTrue(suspend.isVisible());
		finish = true;
		waitFor(() -> next[0] != null);
		// Disposed here rather than in close so the restored suspend/resume UI can be checked.
		part.dispose();
		part = null;
		assertSame(before, DownloadUI.INSTANCE.getSuspendResumeUI());
	}

	@Test
	public void viewTitleDetailsLinkOpensTheStoredStatus() {
		shell.setLayout(new GridLayout());
		ViewTitlePart title = new ViewTitlePart(shell, toolkit, SWT.NONE);
		title.setTitle("Install packages");
		title.setMessageImage(IMessageProvider.ERROR);
		title.setMessageText("The installation failed. <a>Details</a>");
		title.setWarningMessageStatus(Status.warning("Disk nearly full"));
		title.setErrorMessageStatus(Status.error("Repository unreachable"));
		shell.open();
		assertNotNull(find(shell, Label.class, l -> "Install packages".equals(l.getText())));
		assertNotNull(find(shell, Label.class, l -> l.getImage() != null));
		Link link = find(shell, Link.class, l -> l.getText().endsWith("<a>Details</a>"));
		// With both statuses stored, Details shows the error; after it is cleared, the warning.
		assertEquals("Error|Repository unreachable", UiServicesTest.dialogOf(link, new Event()));
		title.setErrorMessageStatus(null);
		assertEquals("Warning|Disk nearly full", UiServicesTest.dialogOf(link, new Event()));
	}

	private static ImageDescriptor slide(int width) {
		// A 1-bit image of the given width with two colours; only the width tells the slides
		// apart.
		return ImageDescriptor.createFromImageData(new ImageData(width, 8, 1, new PaletteData(new RGB(0, 0, 0), new RGB(9, 9, 9))));
	}

	@Test
	public void billboardImageFollowsTheProgress() {
		FormProgressMonitorPart monitor = new FormProgressMonitorPart(shell, null);
		BillboardPart billboard = new BillboardPart();
		billboard.createControl(toolkit, shell);
		monitor.setBillboardPart(billboard);
		Label label = (Label) billboard.getControl();
		billboard.setImages(new ImageDescriptor[] { slide(10), slide(11), slide(12), slide(13) });
		monitor.beginTask("Installing", 8);
		assertEquals(10, label.getImage().getImageData().width);
		monitor.worked(2);
		// Two of eight units move the label to the second slide.
		assertEquals(11, label.getImage().getImageData().width);
		monitor.worked(20);
		Image last = label.getImage();
		// Work beyond the total stops at the last slide.
		assertEquals(13, last.getImageData().width);
		monitor.done();
		// done clears the label; disposing the billboard frees the images it made.
		assertNull(label.getImage());
		billboard.dispose();
		assertTrue(last.isDisposed());
	}

	@Test
	public void hyperlinkIgnoresASecondActivationWithinTheDelay() throws Exception {
		CicImageHyperlink link = new CicImageHyperlink(shell, SWT.NONE);
		int[] activations = { 0 };
		link.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				activations[0]++;
			}
		});
		Event enter = new Event();
		enter.character = SWT.CR;
		link.notifyListeners(SWT.KeyDown, enter);
		link.notifyListeners(SWT.KeyDown, enter);
		// Two Enter presses back to back count as one activation.
		assertEquals(1, activations[0]);
		// Waits out the delay, after which Enter activates again.
		Thread.sleep(1500);
		link.notifyListeners(SWT.KeyDown, enter);
		assertEquals(2, activations[0]);
	}

	@Test
	public void actionButtonsFollowTheirAction() {
		int[] runs = { 0 };
		Action action = new Action("Refresh", slide(16)) {
			public void run() {
				runs[0]++;
			}
		};
		// One action backs a form-toolkit push button and a tool item; both follow its enabled
		// state and both run it.
		Button button = new ActionButton(shell, action, toolkit, SWT.PUSH).getButton();
		ToolItem item = new ActionButton(new ToolBar(shell, SWT.FLAT), action, SWT.PUSH).getToolItem();
		assertEquals("Refresh", button.getText());
		assertNotNull(item.getImage());
		action.setEnabled(false);
		assertFalse(button.getEnabled() || item.getEnabled());
		action.setEnabled(true);
		assertTrue(button.getEnabled() && item.getEnabled());
		click(button);
		item.notifyListeners(SWT.Selection, new Event());
		assertEquals(2, runs[0]);
		// disposed widgets leave the action, which lives on
		button.dispose();
		item.dispose();
		action.setEnabled(false);
	}
}
