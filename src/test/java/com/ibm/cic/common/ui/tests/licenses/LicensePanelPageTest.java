/*
 * Tests the licence panel's page inside a wizard dialog, driving its SWT widgets the way a user
 * would. Each test builds the page over licences fetched from the offerings that the Licences
 * helpers make, then checks four things: the grouped tree, the licence text shown in the
 * StyledText, the accept/decline buttons against page completion, and the language combo. Since
 * programmatic SWT calls send no events, the helpers select, key and choose set the widget state
 * and then fire the matching listener events by hand. Waits go through UiTest.waitFor wherever the
 * page may update later on the UI thread.
 */
package com.ibm.cic.common.ui.tests.licenses;

import static com.ibm.cic.common.ui.tests.UiTest.button;
import static com.ibm.cic.common.ui.tests.UiTest.click;
import static com.ibm.cic.common.ui.tests.UiTest.find;
import static com.ibm.cic.common.ui.tests.UiTest.waitFor;
import static com.ibm.cic.common.ui.tests.licenses.Licences.inWizard;
import static com.ibm.cic.common.ui.tests.licenses.Licences.other;
import static com.ibm.cic.common.ui.tests.licenses.Licences.rows;
import static com.ibm.cic.common.ui.tests.licenses.Licences.suite;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.tests.UiTest;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.After;
import org.junit.Test;

/** The licence panel's page, with the desktop LicensePart, in a wizard dialog. */
public class LicensePanelPageTest {

	/**
	 * Returned by the page's overridden decline message, so that assertCompletes can compare the
	 * dialog's error message with a known text after Decline.
	 */
	static final String DECLINED = "The licences must be accepted to go on."; //$NON-NLS-1$

	/**
	 * JUnit makes a fresh test instance for each test, so each test gets its own toolkit, which
	 * disposeToolkit frees afterwards.
	 */
	private final FormToolkit toolkit = new FormToolkit(UiTest.display());

	@After
	public void disposeToolkit() {
		toolkit.dispose();
	}

	/**
	 * The anonymous subclass exists only to fix the decline message to DECLINED.
	 */
	private BaseEclipseStyleLicensePage page(IOfferingOrFix... offerings) {
		return new BaseEclipseStyleLicensePage(toolkit, BaseEclipseStyleLicensePage.fetchLicenses(offerings)) {
			protected String getDeclineMessage() {
				return DECLINED;
			}
		};
	}

	/** The first line of the licence text shown. */
	static String shown(WizardDialog dialog) {
		// Takes the first StyledText in the shell. Splitting an empty text yields one empty
		// string, so an empty text gives "" rather than failing.
		return find(dialog.getShell(), StyledText.class, t -> true).getText().split("\n")[0]; //$NON-NLS-1$
	}

	/** Selects the row as a click does: the tree's selection, then its Selection event. */
	static void select(Tree tree, TreeItem item) {
		// Setting the selection from code sends no Selection event in SWT, so the event is fired
		// here with the item set, since the page's listener may read event.item.
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	static void assertSelected(Tree tree, String row) {
		// Polls because the page may change the selection later, and the check passes only when
		// exactly one row is selected.
		waitFor(() -> tree.getSelection().length == 1 && tree.getSelection()[0].getText().equals(row));
	}

	/**
	 * The page must start with nothing accepted: the order Accept then Decline checks that
	 * completion and the Finish button follow each choice, and that Decline also sets the error
	 * message.
	 */
	static void assertCompletes(WizardDialog dialog, String accept, String decline, String declined) {
		BaseEclipseStyleLicensePage page = (BaseEclipseStyleLicensePage) dialog.getCurrentPage();
		org.eclipse.swt.widgets.Button finish = button(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		assertFalse(page.isPageComplete() || finish.isEnabled());
		click(button(dialog.getShell(), accept));
		assertTrue(page.isPageComplete() && finish.isEnabled());
		click(button(dialog.getShell(), decline));
		assertFalse(page.isPageComplete() || finish.isEnabled());
		assertEquals(declined, dialog.getErrorMessage());
	}

	@Test
	public void severalLicencesShowTheGroupedTreeAndAcceptCompletesThePage() {
		inWizard(page(suite("1.5.0"), other()), dialog -> { //$NON-NLS-1$
			Tree tree = find(dialog.getShell(), Tree.class, t -> true);
			// Group rows list their children in brackets, and here all three levels under Third
			// party are already filled.
			assertEquals("Licensed Suite [Third party [Libraries [Notices]], Terms of use, Read me], Other Product [Other licence]", //$NON-NLS-1$
					rows(tree.getItems()));
			// Although Notices is the first leaf in row order, the page is expected to start on
			// Terms of use.
			assertSelected(tree, "Terms of use"); //$NON-NLS-1$
			waitFor(() -> shown(dialog).equals("TERMS OF USE")); //$NON-NLS-1$
			// Row 1 is the Other Product group, and its child 0 is Other licence.
			select(tree, tree.getItem(1).getItem(0));
			waitFor(() -> shown(dialog).equals("OTHER PRODUCT LICENCE")); //$NON-NLS-1$
			// The statements are asked for with true here, where there are several licences, and
			// with false in the one-licence test.
			assertCompletes(dialog, LicensePageData.getAcceptanceStatement(true), LicensePageData.getDeclinedStatement(true), DECLINED);
		});
	}

	@Test
	public void oneLicenceShowsItsTextWithoutATree() {
		inWizard(page(other()), dialog -> {
			// With a single licence no tree is made at all, so find returns null.
			assertNull(find(dialog.getShell(), Tree.class, t -> true));
			assertEquals("OTHER PRODUCT LICENCE", shown(dialog)); //$NON-NLS-1$
			assertCompletes(dialog, LicensePageData.getAcceptanceStatement(false), LicensePageData.getDeclinedStatement(false), DECLINED);
		});
	}

	/**
	 * Posted keys cannot be used: under Xvfb they arrive with BUTTON3 in the state mask, which the
	 * page rightly ignores. So each key goes to the tree's KeyDown listeners and is followed by the
	 * tree's own move to the next row, as the native tree does.
	 */
	@Test
	public void arrowKeysSkipGroupRows() {
		inWizard(page(suite("1.5.0"), other()), dialog -> { //$NON-NLS-1$
			Tree tree = find(dialog.getShell(), Tree.class, t -> true);
			// Under the suite group, child 0 is Third party (then Libraries, then Notices), child
			// 1 is Terms of use and child 2 is Read me.
			TreeItem suiteGroup = tree.getItem(0), otherGroup = tree.getItem(1);
			select(tree, suiteGroup.getItem(2));
			assertSelected(tree, "Read me"); //$NON-NLS-1$
			// Down from Read me, the native tree would land on the Other Product group row; the
			// page is expected to move on to Other licence below it.
			key(tree, SWT.ARROW_DOWN, otherGroup);
			assertSelected(tree, "Other licence"); //$NON-NLS-1$
			waitFor(() -> shown(dialog).equals("OTHER PRODUCT LICENCE")); //$NON-NLS-1$
			// Up from Other licence lands on its group row, and the page is expected to go back to
			// Read me, the licence above.
			key(tree, SWT.ARROW_UP, otherGroup);
			assertSelected(tree, "Read me"); //$NON-NLS-1$
			select(tree, suiteGroup.getItem(0).getItem(0).getItem(0));
			assertSelected(tree, "Notices"); //$NON-NLS-1$
			// Up from the first licence stays on it.
			key(tree, SWT.ARROW_UP, suiteGroup.getItem(0).getItem(0));
			// asyncExec runs its runnables in the order they were posted, so once this one has set
			// the flag, any runnable posted before it by the key handling has run too.
			boolean[] handled = new boolean[1];
			UiTest.display().asyncExec(() -> handled[0] = true);
			waitFor(() -> handled[0]);
			assertEquals("Notices", tree.getSelection()[0].getText()); //$NON-NLS-1$
		});
	}

	/**
	 * A KeyDown goes to the listeners first, then nextRow (the row the native tree would move to)
	 * is selected with its Selection event, giving the page both signals in native order.
	 */
	private static void key(Tree tree, int keyCode, TreeItem nextRow) {
		Event key = new Event();
		key.keyCode = keyCode;
		tree.notifyListeners(SWT.KeyDown, key);
		select(tree, nextRow);
	}

	@Test
	public void languageChoiceShowsTheTextInThatLanguage() {
		// The default locale decides the language the page starts in. It is saved here and
		// restored in finally, so that a failed assertion does not leave German set for later
		// tests.
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMAN);
		try {
			inWizard(page(suite("1.5.0"), other()), dialog -> { //$NON-NLS-1$
				Combo language = find(dialog.getShell(), Combo.class, c -> true);
				// German comes first in the combo's list, ahead of English.
				assertArrayEquals(new String[] { "Deutsch", "English" }, language.getItems()); //$NON-NLS-1$ //$NON-NLS-2$
				waitFor(() -> shown(dialog).equals("NUTZUNGSBEDINGUNGEN")); //$NON-NLS-1$
				assertEquals("Deutsch", language.getText()); //$NON-NLS-1$
				// No wait is needed after choose: the text is expected to change inside the
				// combo's Selection listener.
				choose(language, "English"); //$NON-NLS-1$
				assertEquals("TERMS OF USE", shown(dialog)); //$NON-NLS-1$
				choose(language, "Deutsch"); //$NON-NLS-1$
				assertEquals("NUTZUNGSBEDINGUNGEN", shown(dialog)); //$NON-NLS-1$
				// A licence with English text only shows it, and the combo says so.
				Tree tree = find(dialog.getShell(), Tree.class, t -> true);
				// Child 2 of the suite group is Read me, a licence with English text only.
				select(tree, tree.getItem(0).getItem(2));
				waitFor(() -> shown(dialog).equals("READ ME")); //$NON-NLS-1$
				assertEquals("English", language.getText()); //$NON-NLS-1$
			});
		} finally {
			Locale.setDefault(saved);
		}
	}

	/**
	 * The index is looked up by label, and the Selection event is fired by hand because select
	 * from code sends none.
	 */
	private static void choose(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}
}
