/*
 * Hosts AbstractCicWizardView the way a calling bundle would: a perspective factory lays the view
 * out alone, and opening that perspective creates the view. Because the workbench creates the
 * view, the static next carries the wizard to it, and open() sets next before showing the
 * perspective. The static closing lets performCancel skip its confirmation while the @After method
 * tears the view down. Dialogs are driven through whileOpen, which runs an action and answers the
 * dialog it opens, while private breadcrumb state is read by reflection.
 */
package com.ibm.cic.common.ui.tests.views;

import static com.ibm.cic.common.ui.tests.UiTest.button;
import static com.ibm.cic.common.ui.tests.UiTest.click;
import static com.ibm.cic.common.ui.tests.UiTest.find;
import static com.ibm.cic.common.ui.tests.UiTest.waitFor;
import static com.ibm.cic.common.ui.tests.UiTest.whileOpen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.widgets.WizardBreadcrumbs;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.internal.wizardry.WizardConstructionPage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.After;
import org.junit.Test;

/** The wizard view as a calling bundle hosts it: its own view, perspective, wizard and pages. */
public class WizardViewTest {

	static final String PERSPECTIVE = "com.ibm.cic.common.ui.tests.views.perspective"; //$NON-NLS-1$
	/**
	 * Used both by the perspective layout and by findView, which is how the tests obtain and
	 * detect the open view.
	 */
	static final String VIEW = "com.ibm.cic.common.ui.tests.views.wizard"; //$NON-NLS-1$

	/** The wizard the next opened view hosts. */
	static AbstractCicWizard next;

	/** Set while a test's view is closed without asking. */
	static boolean closing;

	/**
	 * getWizard returns whatever next holds when the base class asks; help() exposes the protected
	 * help control, which the first test treats as a ToolBar.
	 */
	public static class View extends AbstractCicWizardView {
		protected AbstractCicWizard getWizard() {
			return next;
		}

		Control help() {
			return helpButton;
		}
	}

	public static class Perspective implements IPerspectiveFactory {
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
			// The editor area is hidden and the view takes the whole window (ratio 1f) without a
			// title.
			layout.addStandaloneView(VIEW, false, IPageLayout.LEFT, 1f, layout.getEditorArea());
		}
	}

	/**
	 * A test page whose skip and error fields decide what shouldSkip and validatePage report, plus
	 * helpers that add errors and warnings.
	 */
	static class Page extends AbstractCicWizardPage {
		/**
		 * One shared id, so each validation replaces the same error entry; when error is null the
		 * entry is set to null and validation passes.
		 */
		static final ErrorId ID = new ErrorId();
		boolean skip;
		String error;

		Page(String name) {
			super(name, null, name + " page"); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			c.setLayout(new GridLayout());
			new Label(c, SWT.NONE).setText(getName());
			setControl(c);
		}

		protected void setFocus() {
			getControl().setFocus();
		}

		protected boolean shouldSkip() {
			return skip;
		}

		public void validatePage() throws ValidationFailed {
			// The error is set before the exception is thrown, so the message area already shows
			// it when the dialog appears.
			setErrorState(ID, error);
			if (error != null)
				throw new ValidationFailed();
		}

		void report(IStatus status) {
			// Uses a fresh id on each call, so reported errors add up instead of replacing one
			// another; warn works the same way for warnings.
			setErrorStateWithStatus(new ErrorId(), status);
		}

		void warn(String text) {
			setWarningState(new WarningId(), text);
		}
	}

	/** A page built with the helpers of its base. */
	static class FormPage extends Page {
		/**
		 * Built only from the base class's helpers, so the test can check what each helper
		 * produces.
		 */
		Text notes, path;

		FormPage() {
			super("Form"); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			// Copies the wizard's toolkit into the inherited toolkit field before any of the
			// helpers below are called.
			toolkit = ((Wiz) getWizard()).toolkit();
			Composite top = createTop(parent, new GridLayout(2, false));
			Text name = createLabelAndText(top, "Name:", 1); //$NON-NLS-1$
			// Asked for three lines, so the test expects a multi-line field taller than two line
			// heights.
			notes = createLabelAndText(top, "Notes:", 3); //$NON-NLS-1$
			path = createLabelAndReadonlyText(top, "Path:"); //$NON-NLS-1$
			// The client is filled by the callback, which adds the "Fast" label the test looks
			// for.
			Composite client = createScrolledSectionAndClient(top, "Options", new GridLayout(), new GridData(), //$NON-NLS-1$
					c -> new Label(c, SWT.NONE).setText("Fast")); //$NON-NLS-1$
			// The test expects a toolbar holding this single "Reset" item.
			createToolItemInSectionTitleBar(client, SWT.PUSH).setText("Reset"); //$NON-NLS-1$
			createLaidOutSection(top, "Details"); //$NON-NLS-1$
			// The menu is filled on SWT.Show; the test fires Show and expects "Clear" as its first
			// item.
			setupContextMenu(name, menu -> menu.add(new Action("Clear") { //$NON-NLS-1$
			}));
			setControl(top);
		}

		Font[] fonts(Control c) {
			// The test expects both fonts to be disposed once the view closes.
			return new Font[] { getBoldFont(c), getItalicFont(c) };
		}
	}

	/**
	 * A wizard over fixed pages that always returns the same completion page, recording the status
	 * it was given in result.
	 */
	static class Wiz extends AbstractCicWizard {
		final IWizardPage[] pages;
		final Page completion = new Page("Completion"); //$NON-NLS-1$
		IStatus result;
		IRunnableWithProgress work;

		Wiz(IWizardPage... pages) {
			super(null, "Test wizard", null); //$NON-NLS-1$
			this.pages = pages;
		}

		public void addPages() {
			for (IWizardPage page : pages)
				addPage(page);
		}

		public IWizardPage getCompletionPage(IStatus status) {
			result = status;
			completion.setWizard(this);
			return completion;
		}

		public boolean performFinish() {
			((AbstractCicWizardView) getContainer()).run(true, true, work);
			return false;
		}

		FormToolkit toolkit() {
			return toolkit;
		}

		public boolean performCancel() {
			// While closing is set no question is asked; otherwise the user is asked to confirm.
			return closing || confirmCancelWithUser(null);
		}
	}

	private View view;

	private View open(Wiz wizard) throws Exception {
		// Must be set before the perspective opens, because the view takes its wizard when the
		// workbench creates it.
		next = wizard;
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(PERSPECTIVE,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// findView returns null if the perspective did not show the view, which the assertion
		// catches.
		view = (View) page.findView(VIEW);
		assertNotNull(view);
		return view;
	}

	/** The view's own controls: title, wizard area and button bar. */
	private Composite root() {
		return view.getCurrentPage().getControl().getParent().getParent().getParent();
	}

	private boolean closed() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(VIEW) == null;
	}

	private void assertCrumbs(int position, String... crumbs) throws Exception {
		WizardBreadcrumbs bar = find(root(), WizardBreadcrumbs.class, b -> true);
		assertTrue(bar.isVisible());
		// Reads the private crumbs and position fields, so the check does not depend on how the
		// bar paints them.
		Field crumbsField = WizardBreadcrumbs.class.getDeclaredField("crumbs"), positionField = WizardBreadcrumbs.class.getDeclaredField("position"); //$NON-NLS-1$ //$NON-NLS-2$
		crumbsField.setAccessible(true);
		positionField.setAccessible(true);
		assertArrayEquals(crumbs, (String[]) crumbsField.get(bar));
		assertEquals(position, positionField.get(bar));
	}

	private void next() {
		click(button(root(), "Next >")); //$NON-NLS-1$
	}

	private String message() {
		// The first Link under the root is the page message area.
		return find(root(), Link.class, l -> true).getText();
	}

	@After
	public void close() {
		// Sets closing only around the cancel, so the confirmation is skipped here while cancels
		// made inside a test still ask; pageHelpersBuildTheirParts also calls this method
		// directly.
		if (view != null && !closed()) {
			closing = true;
			view.cancelPressed();
			closing = false;
		}
	}

	@Test
	public void wizardViewWalksThePagesAndRunsToTheCompletionPage() throws Exception {
		Page one = new Page("One"), two = new Page("Two"), three = new Page("Three"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Page two asks to be skipped, so Next from one goes to three and Back from three returns
		// to one.
		two.skip = true;
		Wiz wiz = new Wiz(one, two, three);
		wiz.setHelpAvailable(true);
		// Holds the work inside the progress part until the test has checked what is shown there.
		CountDownLatch release = new CountDownLatch(1);
		wiz.work = monitor -> {
			monitor.beginTask("Copying files", 1); //$NON-NLS-1$
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new InvocationTargetException(e);
			}
			monitor.done();
		};
		Shell shell = open(wiz).getShell();
		// The window has no menu bar while the wizard perspective is open; the end of the test
		// checks it comes back.
		assertNull(shell.getMenuBar());
		Composite root = root();
		assertNotNull(find(root, Label.class, l -> "Test wizard".equals(l.getText()))); //$NON-NLS-1$
		assertEquals("One page", message()); //$NON-NLS-1$
		assertCrumbs(0, "One", "Two", "Three"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(view.help().isVisible());
		((ToolBar) view.help()).getItem(0).notifyListeners(SWT.Selection, new Event());

		// a failed validation shows the page's error and keeps the page
		one.error = "A name is needed"; //$NON-NLS-1$
		// The validation error opens a dialog; whileOpen presses Next and answers the dialog.
		whileOpen(() -> {
			next();
			return null;
		}, dialog -> {
			assertNotNull(find(dialog, Label.class, l -> "A name is needed".equals(l.getText()))); //$NON-NLS-1$
			click(button(dialog, "OK")); //$NON-NLS-1$
		});
		assertSame(one, view.getCurrentPage());
		assertEquals("A name is needed", message()); //$NON-NLS-1$
		assertTrue(button(root, "Next >").isEnabled()); //$NON-NLS-1$
		// the same error a second time leaves Next usable too
		whileOpen(() -> {
			next();
			return null;
		}, dialog -> click(button(dialog, "OK"))); //$NON-NLS-1$
		assertTrue(button(root, "Next >").isEnabled()); //$NON-NLS-1$

		// Next skips the page that says continue; the breadcrumbs follow
		one.error = null;
		// Page one now validates, so Next lands on three while the crumbs still list Two, with
		// position 2.
		next();
		assertSame(three, view.getCurrentPage());
		assertCrumbs(2, "One", "Two", "Three"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		click(button(root, "< Back")); //$NON-NLS-1$
		assertSame(one, view.getCurrentPage());

		// Finish runs the work in the progress part, then shows the completion page
		Button finish = button(root, "Finish"); //$NON-NLS-1$
		click(finish);
		// The Finish button is hidden and a job runs while the work waits on the latch.
		waitFor(() -> !finish.isVisible() && view.hasJobRunning());
		waitFor(() -> find(root, Label.class, l -> l.isVisible() && "Copying files".equals(l.getText())) != null); //$NON-NLS-1$
		// Releasing the latch lets the work end, after which the completion page is shown with an
		// OK status.
		release.countDown();
		waitFor(() -> view.getCurrentPage() == wiz.completion);
		assertTrue(wiz.result.isOK());
		assertFalse(find(root, WizardBreadcrumbs.class, b -> true).isVisible());
		assertTrue(wiz.completion.getControl().getSize().y > 0);

		// Done closes the view with its perspective and gives the window its menu back
		click(button(root, "Done")); //$NON-NLS-1$
		assertTrue(closed());
		assertNotNull(shell.getMenuBar());
	}

	@Test
	public void constructionPageEntersItsNestedWizard() throws Exception {
		Page inner1 = new Page("Inner1"), inner2 = new Page("Inner2"); //$NON-NLS-1$ //$NON-NLS-2$
		Wiz nested = new Wiz(inner1, inner2);
		// The nested wizard's pages are added here, before the outer wizard reaches the
		// construction page.
		nested.addPages();
		WizardConstructionPage build = new WizardConstructionPage("Build", "Build", "Builds the rest", null) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			public void createControl(Composite parent) {
				setControl(new Composite(parent, SWT.NONE));
			}

			protected IWizard createConstructedWizard() {
				return nested;
			}
		};
		Page one = new Page("One"); //$NON-NLS-1$
		open(new Wiz(one, build));
		next();
		assertSame(build, view.getCurrentPage());
		// The second Next enters the nested wizard: the crumbs become the outer pages followed by
		// the inner ones, with position 2 on Inner1.
		next();
		assertSame(inner1, view.getCurrentPage());
		assertCrumbs(2, "One", "Build", "Inner1", "Inner2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void cancelAsksAndAFailedRunEndsOnTheCompletionPage() throws Exception {
		Wiz wiz = new Wiz(new Page("One"), new Page("Two")); //$NON-NLS-1$ //$NON-NLS-2$
		List<Boolean> answers = new ArrayList<Boolean>();
		// Records every cancel answer; answering No must leave the view open and report false.
		wiz.addCancelStatusListener(event -> answers.add(event.getCancelStatus()));
		open(wiz);
		whileOpen(() -> {
			click(button(root(), "Cancel")); //$NON-NLS-1$
			return null;
		}, dialog -> click(button(dialog, "No"))); //$NON-NLS-1$
		assertFalse(closed());
		assertEquals(Arrays.asList(false), answers);

		// The failing work must show a "Running operation" dialog and still end on the completion
		// page with an ERROR status that carries the cause.
		wiz.work = monitor -> {
			throw new InvocationTargetException(new IllegalStateException("disk full")); //$NON-NLS-1$
		};
		whileOpen(() -> {
			click(button(root(), "Finish")); //$NON-NLS-1$
			waitFor(() -> view.getCurrentPage() == wiz.completion);
			return null;
		}, dialog -> {
			assertEquals("Running operation", dialog.getText()); //$NON-NLS-1$
			click(button(dialog, "OK")); //$NON-NLS-1$
		});
		assertEquals(IStatus.ERROR, wiz.result.getSeverity());
		assertEquals("disk full", wiz.result.getException().getMessage()); //$NON-NLS-1$
	}

	/** Runs the call on another thread and gives the dialog it opens the answer. */
	private static boolean ask(Callable<Boolean> call, String text, String answer) {
		// The call runs on its own thread while the UI thread keeps dispatching events, so the
		// dialog it opens can be answered; a failure of the call becomes an AssertionError.
		FutureTask<Boolean> task = new FutureTask<Boolean>(call);
		return whileOpen(() -> {
			new Thread(task).start();
			waitFor(task::isDone);
			try {
				return task.get();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, dialog -> {
			assertNotNull(text, find(dialog, Label.class, l -> l.getText().contains(text)));
			click(button(dialog, answer));
		});
	}

	@Test
	public void wizardAsksTheUserFromAnotherThread() {
		Wiz wiz = new Wiz();
		List<Boolean> answers = new ArrayList<Boolean>();
		wiz.addCancelStatusListener(event -> answers.add(event.getCancelStatus()));
		IStatus warning = new Status(IStatus.WARNING, "tests", "Disk almost full"); //$NON-NLS-1$ //$NON-NLS-2$
		// With false a warning shows a general question, and with true it shows the status message
		// itself.
		assertTrue(ask(() -> wiz.confirmWithUser(warning, false), "Do you want to continue?", "Yes")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(ask(() -> wiz.confirmWithUser(warning, true), "Disk almost full", "No")); //$NON-NLS-1$ //$NON-NLS-2$
		// An ERROR status must give false, and no dialog is answered for this call.
		assertFalse(wiz.confirmWithUser(new Status(IStatus.ERROR, "tests", "Broken"), false)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(ask(() -> wiz.confirmCancelWithUser("Stop the install?"), "Stop the install?", "Yes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only the cancel confirmation reaches the cancel listeners, so the list holds just its
		// single Yes.
		assertEquals(Arrays.asList(true), answers);
		// Three files of 2048 bytes must be described as "3 files (2.0 KB)".
		assertTrue(ask(() -> wiz.keepDownloadedArtifacts(new Status(IStatus.CANCEL, "tests", "Stopped"), 3, 2048), //$NON-NLS-1$ //$NON-NLS-2$
				"3 files (2.0 KB)", "OK")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(wiz.isKeepFetchedFilesInvoked());
	}

	@Test
	public void pageHelpersBuildTheirParts() throws Exception {
		FormPage form = new FormPage();
		open(new Wiz(form, new Page("Two"))); //$NON-NLS-1$
		assertTrue((form.notes.getStyle() & SWT.MULTI) != 0);
		assertTrue(((GridData) form.notes.getLayoutData()).heightHint > form.path.getLineHeight() * 2);
		assertFalse(form.path.getEditable());
		assertNotNull(find(root(), Label.class, l -> "Fast".equals(l.getText()))); //$NON-NLS-1$
		assertNotNull(find(root(), ToolBar.class, t -> t.getItemCount() == 1 && "Reset".equals(t.getItem(0).getText()))); //$NON-NLS-1$
		// Fonts derived from the multi-line field; each must carry only its own style bit out of
		// bold and italic.
		Font[] fonts = form.fonts(form.notes);
		Font bold = fonts[0], italic = fonts[1];
		assertEquals(SWT.BOLD, bold.getFontData()[0].getStyle() & (SWT.BOLD | SWT.ITALIC));
		assertEquals(SWT.ITALIC, italic.getFontData()[0].getStyle() & (SWT.BOLD | SWT.ITALIC));
		Text name = find(root(), Text.class, t -> t.getMenu() != null);
		name.getMenu().notifyListeners(SWT.Show, new Event());
		assertEquals("Clear", name.getMenu().getItem(0).getText()); //$NON-NLS-1$
		// Closes the view early so the test can check that the derived fonts are disposed with it.
		close();
		assertTrue(bold.isDisposed() && italic.isDisposed());
		// the plug-in's form colours outlive the view: a second one with a section opens
		open(new Wiz(new FormPage(), new Page("Two"))); //$NON-NLS-1$
		assertNotNull(find(root(), Section.class, s -> "Details".equals(s.getText()))); //$NON-NLS-1$
	}

	@Test
	public void pageShowsSeveralErrorsAndWarningsAndTheirDetails() throws Exception {
		Page one = new Page("One"), two = new Page("Two"); //$NON-NLS-1$ //$NON-NLS-2$
		open(new Wiz(one, two, new Page("Three"))); //$NON-NLS-1$
		// Two warnings are shown together until errors are reported; then only the errors show,
		// followed by a details link.
		one.warn("Low disk space"); //$NON-NLS-1$
		one.warn("Old version"); //$NON-NLS-1$
		assertTrue(message().contains("Low disk space") && message().contains("Old version")); //$NON-NLS-1$ //$NON-NLS-2$
		one.report(new Status(IStatus.ERROR, "tests", "Cannot read")); //$NON-NLS-1$ //$NON-NLS-2$
		one.report(new Status(IStatus.ERROR, "tests", 0, "Cannot write", new IOException("disk full"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String message = message();
		assertTrue(message, message.contains("Cannot read") && message.contains("Cannot write") //$NON-NLS-1$ //$NON-NLS-2$
				&& message.endsWith("<a>View details</a>") && !message.contains("Old version")); //$NON-NLS-1$ //$NON-NLS-2$
		// Selecting the details link opens a dialog that must include the error raised with a
		// cause.
		whileOpen(() -> {
			find(root(), Link.class, l -> true).notifyListeners(SWT.Selection, new Event());
			return null;
		}, dialog -> {
			assertNotNull(find(dialog, Label.class, l -> l.getText().contains("Cannot write"))); //$NON-NLS-1$
			click(button(dialog, "OK")); //$NON-NLS-1$
		});

		// a skippable page that holds an error is not skipped
		two.skip = true;
		// Page two asks to be skipped but holds an error, so Next must stop on it.
		two.report(new Status(IStatus.ERROR, "tests", "Pick a folder")); //$NON-NLS-1$ //$NON-NLS-2$
		next();
		assertSame(two, view.getCurrentPage());
	}
}
