/*
 * Tests three dialogs that pass the typed answer to a validator supplied by the caller and act on
 * the status it returns. An error status is shown and the dialog stays open; an OK status lets it
 * close with OK. OpenRepositoryDialog gets an opener backed by the default group, InsertDiskDialog
 * a check for a disk tag file, and UserPasswordDialog a check on the password. Fixtures come from
 * AddRepositoryDialogTest, whose clean runs after each test.
 */
package com.ibm.cic.common.ui.tests.repositories;

import static com.ibm.cic.common.ui.tests.UiTest.button;
import static com.ibm.cic.common.ui.tests.UiTest.click;
import static com.ibm.cic.common.ui.tests.UiTest.find;
import static com.ibm.cic.common.ui.tests.UiTest.whileOpen;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.clickInto;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.shell;
import static com.ibm.cic.common.ui.tests.repositories.AddRepositoryDialogTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.ui.internal.dialogs.InsertDiskDialog;
import com.ibm.cic.common.ui.internal.dialogs.OpenRepositoryDialog;
import com.ibm.cic.common.ui.internal.dialogs.UserPasswordDialog;
import com.ibm.cic.common.ui.tests.UiTest;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/** The dialogs that validate an answer through what the caller hands in. */
public class RepositoryPromptsTest {

	@After
	public void cleanUp() {
		AddRepositoryDialogTest.clean();
	}

	/** The index-th text field that can be typed in. */
	static Text field(Composite parent, int index) {
		// Counts down once for each editable field, in the order find visits them, and matches the
		// field at which the count was zero. For index 1, the first editable field takes the count
		// from 1 to 0 and the second one matches. The READ_ONLY test comes first, so read-only
		// fields never use up the count.
		int[] n = { index };
		return find(parent, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0 && n[0]-- == 0);
	}

	static IStatus error(String message) {
		return new Status(IStatus.ERROR, "tests", message);
	}

	@Test
	public void openRepositoryUsesTheCallersOpener() throws IOException {
		File plain = AddRepositoryDialogTest.folder(), zip = AddRepositoryDialogTest.zip(AddRepositoryDialogTest.repo(null));
		RepositoryGroup group = RepositoryGroup.getDefault();
		OpenRepositoryDialog dlg = new OpenRepositoryDialog(shell(), (path, monitor) -> {
			// The opener accepts only what the group could add as an existing repository, and it
			// wraps a success in a message that the dialog then shows.
			IStatus read = group.canAddExistingRepository(RepositoryUtils.createRepInfoForExistingRepository(group, path), monitor);
			return read.isOK() ? new Status(IStatus.OK, "tests", "Opened " + path) : read;
		}, RepositoryUtils.createRepInfoForExistingRepository(group, plain.getPath()), "Open", null, "Where is it?", "Location:", null, true);
		int rc = whileOpen(dlg::open, s -> {
			assertEquals(plain.getPath(), field(s, 0).getText());
			// The prefilled plain folder fails. The opener's error comes up in a separate dialog,
			// and the open dialog stays.
			clickInto(button(s, "OK"), e -> {
				assertTrue(texts(e).contains("does not hold a repository"));
				click(button(e, "OK"));
			});
			field(s, 0).setText(zip.getPath());
			// A zip of a repository passes, and its OK status message is shown before the dialog
			// closes.
			clickInto(button(s, "OK"), info -> {
				assertTrue(texts(info).contains("Opened " + zip.getPath()));
				click(button(info, "OK"));
			});
		});
		assertEquals(Window.OK, rc);
		assertTrue(dlg.getOkStatus().isOK());
	}

	@Test
	public void insertDiskUsesTheCallersValidator() throws IOException {
		File root = AddRepositoryDialogTest.folder(), disk2 = new File(root, "disk2");
		UiTest.writeProperties(new File(disk2, "diskTag.inf"), "disk", "2");
		InsertDiskDialog dlg = new InsertDiskDialog(shell(), loc -> new File(loc.getPath(), "diskTag.inf").isFile() ? Status.OK_STATUS
				: error("No disk at " + loc.getPath()), new com.ibm.cic.common.core.repository.CicFileLocation(root.getPath()), "Set A", 2);
		int rc = whileOpen(dlg::open, s -> {
			assertEquals(root.getPath(), field(s, 0).getText());
			// The validator's error appears in the dialog's own message area, and the dialog stays
			// open.
			click(dlg.getOkButton());
			assertEquals("No disk at " + root.getPath(), dlg.getErrorMessage());
			AddRepositoryDialogTest.choose(button(s, "Browse..."), disk2.getName());
			// Once Browse fills in disk2, the message is gone even before OK is pressed.
			assertNull(dlg.getErrorMessage());
			assertEquals(disk2.getPath(), field(s, 0).getText());
			click(dlg.getOkButton());
		});
		assertEquals(Window.OK, rc);
		assertTrue(dlg.getOkStatus().isOK());
	}

	@Test
	public void userPasswordFillsAllFieldsAndRetriesOnError() {
		String loc = "https://127.0.0.1:1/repo";
		// Only the password "right" passes; the validator decides without contacting the location.
		UserPasswordDialog dlg = new UserPasswordDialog(shell(), info -> "right".equals(info.getPassword()) ? Status.OK_STATUS : error("Wrong password"),
				"Log in to " + loc, new CredentialRequested(loc, true, null), new CredentialInfo(loc, "bob", "pw", "CORP", false));
		int rc = whileOpen(dlg::open, s -> {
			// The editable fields are, in order, user, password and domain, each prefilled from
			// the given CredentialInfo.
			assertEquals("bob", field(s, 0).getText());
			assertTrue((field(s, 1).getStyle() & SWT.PASSWORD) != 0);
			assertEquals("pw", field(s, 1).getText());
			assertEquals("CORP", field(s, 2).getText());
			click(button(s, "OK"));
			assertEquals("Wrong password", dlg.getErrorMessage());
			field(s, 1).setText("right");
			// Editing the password clears the earlier error.
			assertNull(dlg.getErrorMessage());
			click(button(s, "OK"));
		});
		assertEquals(Window.OK, rc);
		CredentialInfo answer = dlg.getCredentialInfo();
		// The returned info keeps the user and domain and carries the corrected password.
		assertEquals("bob right CORP", answer.getUser() + ' ' + answer.getPassword() + ' ' + answer.getDomain());
	}
}
