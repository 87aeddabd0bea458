/*
 * Drives the product's error, choice and SSL dialogs on the active workbench window's shell.
 * UiTest.whileOpen opens each dialog, runs assertions against its shell, and then presses a button
 * to close it. The launching helper puts a recording IUiServices in front of the desktop one, so
 * link activations are captured instead of reaching the desktop launchProgram; it puts the lookup
 * back afterwards. The helpers choose, press, copyFromMenu and clipboardText imitate user gestures
 * and read back what they produce. Each test builds an IStatus, opens one dialog with it, and
 * checks what is shown, copied, launched or returned.
 */
package com.ibm.cic.common.ui.tests.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.utils.StatusFormatter;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.dialogs.KeepDownloadedArtifactDlg;
import com.ibm.cic.common.ui.internal.dialogs.MessageWithHyperlinkErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.SSLErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.services.IUiServices;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.tests.UiTest;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

public class ErrorDialogsTest {

	/**
	 * Plugin id used for every Status built here and in ProgressDialogsTest.
	 */
	static final String ID = "com.ibm.cic.common.ui.tests"; //$NON-NLS-1$

	/**
	 * Parent of every dialog opened by these tests, so a workbench with an active window must be
	 * running.
	 */
	static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Runs the body while a higher-ranked IUiServices is registered that records the targets of
	 * launchProgram and answers launches, passing every other call to the desktop one.
	 */
	static List<String> launching(boolean launches, Runnable body) throws Exception {
		// Filled by the proxy in call order and returned only if the body completes without
		// throwing.
		List<String> launched = new ArrayList<String>();
		IUiServices desktop = UiServices.getInstance();
		// The dynamic proxy answers launchProgram itself with the given flag and never forwards
		// it, so nothing is opened; every other method is invoked reflectively on the desktop
		// service.
		IUiServices recorder = (IUiServices) Proxy.newProxyInstance(IUiServices.class.getClassLoader(), new Class<?>[] { IUiServices.class }, (proxy, method, args) -> {
			if (method.getName().equals("launchProgram")) { //$NON-NLS-1$
				launched.add((String) args[0]);
				return launches;
			}
			try {
				return method.invoke(desktop, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper so the body sees the desktop service's own
				// exception.
				throw e.getCause();
			}
		});
		Hashtable<String, Object> ranking = new Hashtable<String, Object>();
		// The highest possible ranking makes the OSGi registry prefer this registration over the
		// desktop service when one is looked up.
		ranking.put(Constants.SERVICE_RANKING, Integer.MAX_VALUE);
		ServiceRegistration<?> registration = CicCommonUiPlugin.getBundleContext().registerService(IUiServices.class.getName(), recorder, ranking);
		// Reflection reaches the private static cache; clearing it forces the next getInstance to
		// look the service up again and find the recorder.
		Field cache = UiServices.class.getDeclaredField("_instance"); //$NON-NLS-1$
		cache.setAccessible(true);
		cache.set(null, null); // UiServices keeps the service it found first
		try {
			// Fails before the body runs if the lookup did not pick up the recorder, since every
			// later launch check would otherwise be meaningless.
			assertSame(recorder, UiServices.getInstance());
			body.run();
		} finally {
			// Unregistering and clearing the cache again, even on failure, makes the next
			// getInstance find the desktop service rather than the dead proxy.
			registration.unregister();
			cache.set(null, null);
		}
		return launched;
	}

	/** Selects the radio button as a click does: the selected one of its group is deselected, and both hear it. */
	static void choose(Button radio) {
		// Setting a selection from code neither sends events nor deselects the other radios of the
		// group in SWT, so both are done by hand; only RADIO-style buttons with the same parent
		// count as the group.
		for (Control sibling : radio.getParent().getChildren())
			if (sibling != radio && sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0 && ((Button) sibling).getSelection()) {
				((Button) sibling).setSelection(false);
				sibling.notifyListeners(SWT.Selection, new Event());
			}
		UiTest.click(radio);
	}

	static String clipboardText() {
		// A fresh Clipboard is made for each read and disposed in finally; the result is null when
		// the clipboard holds no text.
		Clipboard clipboard = new Clipboard(UiTest.display());
		try {
			return (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
	}

	static void copyFromMenu(Control control) {
		// Assumes the copy action is the first item of the control's context menu.
		control.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
	}

	static void press(Shell shell, String label) {
		UiTest.click(UiTest.button(shell, label));
	}

	/**
	 * SWT Link selection events carry the clicked href in event.text, so this imitates a click on
	 * a link with that target.
	 */
	static Event linkEvent(String href) {
		Event event = new Event();
		event.text = href;
		return event;
	}

	/**
	 * The child's anchor must be reachable from the keyboard: Tab selects it and Enter launches
	 * its href exactly once. The details copy must equal StatusFormatter.toString of the whole
	 * MultiStatus, and hiding the details disposes the FormText.
	 */
	@Test
	public void uidErrorDialogTogglesDetailsLaunchesTheirLinksAndCopies() throws Exception {
		MultiStatus status = new MultiStatus(ID, 0, "The installation failed.", null); //$NON-NLS-1$
		status.add(new Status(IStatus.ERROR, ID, "See <a href=\"http://127.0.0.1:1/log.html\">the log</a>.")); //$NON-NLS-1$
		List<String> launched = launching(true, () -> assertEquals(IDialogConstants.OK_ID, (int) UiTest.whileOpen(
				() -> WrapDetailUIDErrorDialog.openError(shell(), "Install", null, status), s -> { //$NON-NLS-1$
					assertNotNull(UiTest.find(s, Label.class, l -> l.getText().equals("The installation failed."))); //$NON-NLS-1$
					press(s, IDialogConstants.SHOW_DETAILS_LABEL);
					FormText details = UiTest.find(s, FormText.class, f -> true);
					// A TAB_NEXT traversal moves the FormText's selection onto its first link,
					// which is what getSelectedLinkText then reports.
					details.notifyListeners(SWT.Traverse, new Event() { { detail = SWT.TRAVERSE_TAB_NEXT; } });
					assertEquals("the log", details.getSelectedLinkText()); //$NON-NLS-1$
					// Enter on the selected link goes through IUiServices.launchProgram, which
					// launching(true) records and answers as a success.
					details.notifyListeners(SWT.KeyDown, new Event() { { character = '\r'; } });
					copyFromMenu(details);
					assertEquals(StatusFormatter.toString(status), clipboardText());
					press(s, IDialogConstants.HIDE_DETAILS_LABEL);
					assertTrue(details.isDisposed());
					assertNull(UiTest.find(s, FormText.class, f -> true));
					press(s, IDialogConstants.OK_LABEL);
				})));
		assertEquals(List.of("http://127.0.0.1:1/log.html"), launched); //$NON-NLS-1$
	}

	@Test
	public void onlyStatusesWithAMessageIdOrChildrenOfferDetails() {
		// Both messages are single statuses without children. "DISK1234E" starts with what the
		// dialog takes as a message id, so only that pass shows Show Details.
		for (String message : new String[] { "DISK1234E The disk is full.", "The disk is full." }) //$NON-NLS-1$ //$NON-NLS-2$
			UiTest.whileOpen(() -> WrapDetailUIDErrorDialog.openError(shell(), "Install", null, new Status(IStatus.ERROR, ID, message)), s -> { //$NON-NLS-1$
				assertEquals(message.startsWith("DISK"), UiTest.button(s, IDialogConstants.SHOW_DETAILS_LABEL) != null); //$NON-NLS-1$
				press(s, IDialogConstants.OK_LABEL);
			});
	}

	/**
	 * The mask ERROR|WARNING lets the ERROR child into the details and the copied text but keeps
	 * the INFO child out of both; the copy also begins with the parent message.
	 */
	@Test
	public void olderErrorDialogFiltersDetailsByTheMaskAndCopies() {
		MultiStatus status = new MultiStatus(ID, 0, "The update failed.", null); //$NON-NLS-1$
		status.add(new Status(IStatus.ERROR, ID, "The disk is full.")); //$NON-NLS-1$
		status.add(new Status(IStatus.INFO, ID, "A cached copy was used.")); //$NON-NLS-1$
		UiTest.whileOpen(() -> new WrapDetailErrorDialog(shell(), "Update", null, status, IStatus.ERROR | IStatus.WARNING).open(), s -> { //$NON-NLS-1$
			press(s, IDialogConstants.SHOW_DETAILS_LABEL);
			StyledText details = UiTest.find(s, StyledText.class, t -> true);
			assertEquals("The disk is full.", details.getText().trim()); //$NON-NLS-1$
			copyFromMenu(details);
			String copied = clipboardText();
			assertTrue(copied, copied.startsWith("The update failed.") && copied.contains("The disk is full.") && !copied.contains("cached")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			press(s, IDialogConstants.OK_LABEL);
		});
	}

	@Test
	public void keepDownloadedArtifactsFollowsTheRadioChoice() {
		// Keeping the downloaded files is the default before any choice. The answer is read again
		// after OK has closed the dialog, so the choice outlives the shell.
		KeepDownloadedArtifactDlg dialog = new KeepDownloadedArtifactDlg(shell(), "Cancelled", null, new Status(IStatus.CANCEL, ID, "The installation was cancelled."), IStatus.CANCEL, "Keep the 3 files?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		UiTest.whileOpen(dialog::open, s -> {
			assertTrue(dialog.keepDownloadedFiles());
			choose(UiTest.button(s, Messages.RemoveDownloadedFiles));
			press(s, IDialogConstants.OK_LABEL);
		});
		assertFalse(dialog.keepDownloadedFiles());
	}

	@Test
	public void hyperlinkErrorDialogLaunchesTheMessageLinkAndReportsAFailedLaunch() throws Exception {
		String href = "http://127.0.0.1:1/help.html"; //$NON-NLS-1$
		// Three anchors share one href, so whichever link is hit, the recorded target is the same;
		// the length of the message tests that it wraps within the dialog.
		IStatus status = new Status(IStatus.ERROR, ID, "Read <a href=\"" + href + "\">the help</a>, then the <a href=\"" + href + "\">release notes</a> and at last the list of <a href=\"" + href //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\">known problems</a> before you try the installation again on a disk that has more free space."); //$NON-NLS-1$
		// Pass true: the launch succeeds and no further dialog appears. Pass false: launchProgram
		// answers false, and a second dialog naming the href must appear and be closed.
		for (boolean launches : new boolean[] { true, false }) {
			String[] failure = new String[1];
			List<String> launched = launching(launches, () -> UiTest.whileOpen(() -> MessageWithHyperlinkErrorDialog.openError(shell(), "Help", null, status), s -> { //$NON-NLS-1$
				// The shell's data is the JFace dialog; the cast holds because
				// MessageWithHyperlinkErrorDialog is a WrapDetailUIDErrorDialog.
				assertTrue(((WrapDetailUIDErrorDialog) s.getData()).isDialogMessageContainsAnchor());
				Link link = UiTest.find(s, Link.class, l -> l.getText().contains("<a href=")); //$NON-NLS-1$
				// The link's right edge must lie inside its parent's client area, which means the
				// text wrapped instead of widening the control.
				assertTrue(link.getBounds().x + link.getBounds().width <= link.getParent().getClientArea().width);
				if (launches)
					link.notifyListeners(SWT.Selection, linkEvent(href));
				else
					UiTest.whileOpen(() -> { link.notifyListeners(SWT.Selection, linkEvent(href)); return null; }, e -> {
						failure[0] = UiTest.find(e, Label.class, l -> l.getText().contains(href)).getText();
						press(e, IDialogConstants.OK_LABEL);
					});
				press(s, IDialogConstants.OK_LABEL);
			}));
			assertEquals(List.of(href), launched);
			// failure[0] stays null on the successful pass; on the failing pass the label reads
			// "Could not open <href>.".
			assertEquals(launches ? null : "Could not open " + href + ".", failure[0]); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void sslDialogAnswersTheChosenMode() {
		// Indexed by mode - 1. Mode 1 picks the permanent non-secure radio and presses OK for
		// YES_ID; mode 2 picks nothing and cancels for NO_ID; mode 3 picks the secure radio for
		// YES_ID. getModeSelection must equal the mode in all three cases.
		String[] choices = { Messages.SSLDialog_buttonNonsecureMode_Permanent, null, Messages.SSLDialog_buttonSecureMode };
		for (int mode = 1; mode <= 3; mode++) {
			String choice = choices[mode - 1];
			SSLErrorDialog dialog = new SSLErrorDialog(shell(), new Status(IStatus.ERROR, ID, "The certificate is not trusted."), IStatus.ERROR, "Installer"); //$NON-NLS-1$ //$NON-NLS-2$
			int answer = UiTest.whileOpen(dialog::open, s -> {
				if (choice != null)
					choose(UiTest.button(s, choice));
				press(s, choice != null ? IDialogConstants.OK_LABEL : IDialogConstants.CANCEL_LABEL);
			});
			assertEquals(choice != null ? IDialogConstants.YES_ID : IDialogConstants.NO_ID, answer);
			assertEquals(mode, dialog.getModeSelection());
		}
	}
}
