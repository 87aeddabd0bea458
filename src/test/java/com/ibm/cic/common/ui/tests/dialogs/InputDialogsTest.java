/*
 * Drives the encryption and password-key dialogs through their Text fields and buttons, and checks
 * that DialogValuesHistoryStorage brings remembered values back through the plugin's dialog
 * settings after the bundle is stopped and started. Entry fields are found by their position among
 * the parent's children, so the tests depend on each row being a filler followed by label and
 * field pairs. On OK both dialogs trim what was typed. The encryption dialog re-encrypts and stays
 * open, while the password dialog closes only when the two trimmed entries are equal and not
 * empty.
 */
package com.ibm.cic.common.ui.tests.dialogs;

import static com.ibm.cic.common.ui.tests.dialogs.ErrorDialogsTest.press;
import static com.ibm.cic.common.ui.tests.dialogs.ErrorDialogsTest.shell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.DialogValuesHistoryStorage;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.dialogs.EncryptStringDialog;
import com.ibm.cic.common.ui.internal.dialogs.PasswordKeyDialog;
import com.ibm.cic.common.ui.tests.UiTest;

import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class InputDialogsTest {

	/** The index-th entry field: the rows of these dialogs are a filler, then label and field pairs. */
	private static Text field(Shell shell, int index) {
		// Index 0 is child 2 and index 1 is child 4; children 1 and 3 are the labels of those
		// fields.
		return UiTest.find(shell, Text.class, t -> t.getParent().getChildren()[2 + 2 * index] == t);
	}

	@Test
	public void encryptStringDialogShowsTheEncryptionOfTheTypedText() {
		// The trailing space of the initial text is trimmed before encryption, so the read-only
		// field decrypts to "s3cret".
		UiTest.whileOpen(() -> new EncryptStringDialog(shell(), "s3cret ").open(), s -> { //$NON-NLS-1$
			Text input = field(s, 0);
			Text encrypted = field(s, 1);
			assertTrue((encrypted.getStyle() & SWT.READ_ONLY) != 0);
			assertEquals("s3cret", EncryptionUtils.decrypt(encrypted.getText())); //$NON-NLS-1$
			input.setText("  other words "); //$NON-NLS-1$
			// Here OK does not close the dialog: it trims the input, re-encrypts it and leaves the
			// shell visible, so Cancel is what ends the run.
			press(s, IDialogConstants.OK_LABEL);
			assertEquals("other words", input.getText()); //$NON-NLS-1$
			assertEquals("other words", EncryptionUtils.decrypt(encrypted.getText())); //$NON-NLS-1$
			assertTrue(s.isVisible());
			press(s, IDialogConstants.CANCEL_LABEL);
		});
	}

	@Test
	public void passwordKeyDialogReturnsTheKeyWhenBothEntriesMatch() {
		PasswordKeyDialog dialog = new PasswordKeyDialog(shell());
		assertEquals(Window.OK, (int) UiTest.whileOpen(dialog::open, s -> {
			// Both entries are trimmed before they are compared, so " k3y" and "k3y" match and the
			// stored key is "k3y".
			field(s, 0).setText(" k3y "); //$NON-NLS-1$
			field(s, 1).setText("k3y"); //$NON-NLS-1$
			press(s, IDialogConstants.OK_LABEL);
		}));
		assertEquals("k3y", dialog.getPasswordKey()); //$NON-NLS-1$
	}

	@Test
	public void passwordKeyDialogSaysWhyItKeepsMismatchedOrEmptyEntriesAndCancels() {
		PasswordKeyDialog dialog = new PasswordKeyDialog(shell());
		assertEquals(Window.CANCEL, (int) UiTest.whileOpen(dialog::open, s -> {
			TitleAreaDialog titleArea = (TitleAreaDialog) s.getData();
			// The first pair differs, which gives the "do not match" reason. The second pair trims
			// to two empty strings, which gives "cannot be empty". Each OK keeps the dialog open
			// and shows the reason as the title area's error message.
			String[][] entries = { { "k3y", "k3z" }, { " ", "" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String[] reasons = { Messages.PasswordKey_passwords_do_not_match, Messages.PasswordKey_password_cannot_be_empty };
			for (int i = 0; i < entries.length; i++) {
				field(s, 0).setText(entries[i][0]);
				field(s, 1).setText(entries[i][1]);
				press(s, IDialogConstants.OK_LABEL);
				assertEquals(reasons[i], titleArea.getErrorMessage());
				assertTrue(s.isVisible());
			}
			press(s, IDialogConstants.CANCEL_LABEL);
		}));
		// A cancelled dialog leaves no key.
		assertNull(dialog.getPasswordKey());
	}

	/** Stands for the dialog whose fields are remembered. */
	private static class RepositoryPathDialog {
	}

	@Test
	public void dialogValuesAreRememberedInThePluginSettingsAcrossARestart() throws Exception {
		// The private static map caches one storage per class, and getInstance returns the cached
		// one when present; removing the entry forces a fresh storage built from the settings.
		Field cache = DialogValuesHistoryStorage.class.getDeclaredField("instances"); //$NON-NLS-1$
		cache.setAccessible(true);
		Map<?, ?> instances = (Map<?, ?>) cache.get(null);
		CicCommonUiPlugin before = CicCommonUiPlugin.getDefault();
		// History holds 3 entries, newest first, and a repeated value moves to the front. Trace:
		// /a gives [/a]; then [/b,/a]; [/c,/b,/a]; /a again gives [/a,/c,/b]; /d gives [/d,/a,/c],
		// dropping /b.
		DialogValuesHistoryStorage storage = DialogValuesHistoryStorage.getInstance(RepositoryPathDialog.class, before.getDialogSettings(), 3);
		for (String path : new String[] { "/a", "/b", "/c", "/a", "/d" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			storage.remember("path", path); //$NON-NLS-1$
		storage.remember("port", 8080); //$NON-NLS-1$
		Bundle bundle = before.getBundle();
		// Restarting the bundle gives a new plugin object, checked by assertNotSame, so the values
		// asserted below can come back only through the dialog settings.
		bundle.stop();
		bundle.start();
		instances.remove(RepositoryPathDialog.class); // as in a new run of the program
		CicCommonUiPlugin after = CicCommonUiPlugin.getDefault();
		try {
			assertNotSame(before, after);
			storage = DialogValuesHistoryStorage.getInstance(RepositoryPathDialog.class, after.getDialogSettings(), 3);
			assertArrayEquals(new String[] { "/d", "/a", "/c" }, storage.getHistory("path")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertEquals("/d", storage.getMRU("path", "/x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(8080, storage.getMRU("port", 0)); //$NON-NLS-1$
			// A key that was never remembered yields the default passed in.
			assertEquals("/x", storage.getMRU("host", "/x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			// Drops both the cached storage and the saved section, so later runs start without
			// these values.
			instances.remove(RepositoryPathDialog.class);
			((DialogSettings) after.getDialogSettings()).removeSection("RepositoryPathDialog"); //$NON-NLS-1$
		}
	}
}
