/*
 * Tests the host and port field editors on a field-editor preference page opened in a non-blocking
 * PreferenceDialog over a temporary PreferenceStore. The ProxyPage helper types text into a field
 * and fires KeyUp, which runs the editor's per-keystroke check, so the page's validity and error
 * message update the way they would when a user types. The tests check that a page with a blank
 * host or a bad port stays invalid, that the port range is enforced, that disabled fields count as
 * valid, and that pressing OK stores the values.
 */
package com.ibm.cic.common.ui.tests.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.sharedUI.Messages;
import com.ibm.cic.common.ui.internal.preferences.HostFieldEditor;
import com.ibm.cic.common.ui.internal.preferences.PortFieldEditor;
import com.ibm.cic.common.ui.tests.UiTest;

import java.io.File;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Host and port field editors keep a field-editor page invalid until both hold a usable value. */
public class ProxyFieldEditorsTest {

	/** A proxy page as a calling bundle writes one. */
	static class ProxyPage extends FieldEditorPreferencePage {
		/**
		 * Set in createFieldEditors, which runs when the dialog creates the page's controls, so
		 * they are null until the dialog is open.
		 */
		HostFieldEditor host;
		PortFieldEditor port;

		ProxyPage() {
			super(GRID);
		}

		protected void createFieldEditors() {
			addField(host = new HostFieldEditor("host", "Host:", getFieldEditorParent())); //$NON-NLS-1$ //$NON-NLS-2$
			addField(port = new PortFieldEditor("port", "Port:", getFieldEditorParent())); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** What the page does when a "use proxy" switch turns the fields off. */
		void disableFields() {
			// Both editors are disabled, and checkState then re-evaluates the page's validity with
			// them off.
			host.setEnabled(false, getFieldEditorParent());
			port.setEnabled(false, getFieldEditorParent());
			checkState();
		}

		/** Types the text into the field, as the user's keys do. */
		void type(StringFieldEditor editor, String text) {
			// setText alone does not run the editor's per-keystroke check; the KeyUp event reaches
			// its key listener, which validates the new text.
			Text field = editor.getTextControl(getFieldEditorParent());
			field.setText(text);
			field.notifyListeners(SWT.KeyUp, new Event());
		}
	}

	private File dir;
	private PreferenceStore store;
	private ProxyPage page;
	private PreferenceDialog dialog;

	@Before
	public void open() throws Exception {
		// The store is backed by a file in a fresh temporary directory, which close deletes after
		// the dialog.
		dir = UiTest.tempDir("proxy"); //$NON-NLS-1$
		store = new PreferenceStore(new File(dir, "proxy.prefs").getPath()); //$NON-NLS-1$
		page = new ProxyPage();
		page.setPreferenceStore(store);
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("proxy", page)); //$NON-NLS-1$
		dialog = new PreferenceDialog(UiTest.display().getActiveShell(), manager);
		// Without blocking, open returns at once, so the test can drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	@After
	public void close() {
		dialog.close();
		// The file is deleted first, because the directory can only be deleted once it is empty.
		new File(dir, "proxy.prefs").delete(); //$NON-NLS-1$
		dir.delete();
	}

	private void pressOk() {
		// The OK button is found by JFace's own label for it, so the text matches what the dialog
		// shows.
		UiTest.click(UiTest.button(dialog.getShell(), JFaceResources.getString("PreferencesDialog.okButtonLabel"))); //$NON-NLS-1$
	}

	@Test
	public void hostAndPortMakeThePageValidAndAreStored() {
		// Both fields start empty, so the page starts invalid.
		assertFalse(page.isValid());
		page.type(page.port, "8080"); //$NON-NLS-1$
		// A valid port on its own is not enough while the host is blank.
		assertFalse("blank host", page.isValid()); //$NON-NLS-1$
		page.type(page.host, "proxy.example"); //$NON-NLS-1$
		assertTrue(page.isValid());
		// OK stores both editors' values into the store, where the port is read back as an int.
		pressOk();
		assertEquals("proxy.example", store.getString("host")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(8080, store.getInt("port")); //$NON-NLS-1$
	}

	@Test
	public void portOutsideTheRangeOrNotANumberKeepsThePageInvalid() {
		// 70000 is above the highest port, 65535, and the page shows the out-of-range message.
		page.type(page.port, "70000"); //$NON-NLS-1$
		assertEquals(Messages.ProxyPreferencePage_PortField_OutOfRangeError, page.getErrorMessage());
		page.type(page.host, "proxy.example"); //$NON-NLS-1$
		// The host turning valid must not hide the port that is still invalid.
		assertFalse("70000 after the host turned valid", page.isValid()); //$NON-NLS-1$
		// 65535 is the top of the range and is accepted.
		page.type(page.port, "65535"); //$NON-NLS-1$
		assertTrue(page.isValid());
		page.type(page.port, "abc"); //$NON-NLS-1$
		assertFalse(page.isValid());
		page.type(page.port, "-1"); //$NON-NLS-1$
		assertFalse(page.isValid());
	}

	@Test
	public void disabledFieldsAreValidAndStoreWithoutError() {
		page.type(page.port, "abc"); //$NON-NLS-1$
		assertFalse(page.isValid());
		// The invalid port is still in its field, but a disabled editor counts as valid.
		page.disableFields();
		assertTrue(page.isValid());
		pressOk();
		// The dialog closed on OK, which shows no error was raised while storing the disabled
		// values.
		assertTrue(dialog.getShell() == null);
	}
}
