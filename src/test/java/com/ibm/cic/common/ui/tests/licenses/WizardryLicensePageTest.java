/*
 * Tests the wizardry package's own licence page in a wizard dialog, on the same offerings as the
 * panel page test. Here the tree shows two levels expanded and fills deeper sub-groups only when a
 * row is expanded, so the test expands rows itself. It checks the grouped rows, the text shown for
 * a licence row and for a group row, and that accept and decline drive page completion and the
 * Finish button. The tree is driven through the shared select and assertSelected helpers.
 */
package com.ibm.cic.common.ui.tests.licenses;

import static com.ibm.cic.common.ui.tests.UiTest.button;
import static com.ibm.cic.common.ui.tests.UiTest.click;
import static com.ibm.cic.common.ui.tests.UiTest.find;
import static com.ibm.cic.common.ui.tests.licenses.Licences.inWizard;
import static com.ibm.cic.common.ui.tests.licenses.Licences.other;
import static com.ibm.cic.common.ui.tests.licenses.Licences.rows;
import static com.ibm.cic.common.ui.tests.licenses.Licences.suite;
import static com.ibm.cic.common.ui.tests.licenses.LicensePanelPageTest.assertSelected;
import static com.ibm.cic.common.ui.tests.licenses.LicensePanelPageTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.wizardry.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.tests.UiTest;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.After;
import org.junit.Test;

/** The self-contained licence page of the wizardry package, in a wizard dialog. */
public class WizardryLicensePageTest {

	/**
	 * Made fresh for each test instance and disposed after each test.
	 */
	private final FormToolkit toolkit = new FormToolkit(UiTest.display());

	@After
	public void disposeToolkit() {
		toolkit.dispose();
	}

	/**
	 * Unlike the panel page test, the page's decline message is left as it is and is not checked.
	 */
	private BaseEclipseStyleLicensePage page(IOfferingOrFix... offerings) {
		return new BaseEclipseStyleLicensePage(toolkit, BaseEclipseStyleLicensePage.fetchLicenses(offerings));
	}

	/** The first line of the licence text shown. */
	private static String shown(WizardDialog dialog) {
		// The licence text is taken to be the first Text with a vertical scroll bar, which sets it
		// apart from any other Text in the dialog. An empty text gives "".
		return find(dialog.getShell(), Text.class, t -> (t.getStyle() & SWT.V_SCROLL) != 0).getText().split("\n")[0]; //$NON-NLS-1$
	}

	/**
	 * Same order as the panel test's assertCompletes (nothing accepted at the start, then Accept,
	 * then Decline), without checking an error message.
	 */
	private static void assertAcceptCompletes(WizardDialog dialog, String accept, String decline) {
		Button finish = button(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		assertFalse(dialog.getCurrentPage().isPageComplete() || finish.isEnabled());
		click(button(dialog.getShell(), accept));
		assertTrue(dialog.getCurrentPage().isPageComplete() && finish.isEnabled());
		click(button(dialog.getShell(), decline));
		assertFalse(dialog.getCurrentPage().isPageComplete() || finish.isEnabled());
	}

	/** Expands the row as a click on its arrow does. */
	private static void expand(Tree tree, TreeItem item) {
		// The Expand event goes first so that the page's listeners can fill the row's children
		// before it shows as expanded. setExpanded itself sends no event.
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
	}

	@Test
	public void severalLicencesShowTheGroupedTreeAndAcceptCompletesThePage() {
		inWizard(page(suite("1.5.0"), other()), dialog -> { //$NON-NLS-1$
			Tree tree = find(dialog.getShell(), Tree.class, t -> true);
			// Two levels show expanded; the sub-groups open when the user expands them.
			assertEquals("Licensed Suite [Third party [], Terms of use, Read me], Other Product [Other licence]", //$NON-NLS-1$
					rows(tree.getItems()));
			assertSelected(tree, "Terms of use"); //$NON-NLS-1$
			// No wait is used: the first licence's text is expected to be set by the time the
			// dialog is open.
			assertEquals("TERMS OF USE", shown(dialog)); //$NON-NLS-1$
			// Third party has to be expanded first, then Libraries, because Libraries exists only
			// once its parent has been filled.
			expand(tree, tree.getItem(0).getItem(0));
			expand(tree, tree.getItem(0).getItem(0).getItem(0));
			assertEquals("Licensed Suite [Third party [Libraries [Notices]], Terms of use, Read me], Other Product [Other licence]", //$NON-NLS-1$
					rows(tree.getItems()));
			// This is the Notices row, four levels down.
			select(tree, tree.getItem(0).getItem(0).getItem(0).getItem(0));
			assertEquals("THIRD-PARTY NOTICES", shown(dialog)); //$NON-NLS-1$
			select(tree, tree.getItem(1));
			// Selecting a group row clears the text, so its first line is "".
			assertEquals("", shown(dialog)); //$NON-NLS-1$
			// The multi- messages label the buttons when there are several licences; the
			// one-licence test uses the single-licence labels.
			assertAcceptCompletes(dialog, Messages.LicensePage_multiaccept, Messages.LicensePage_multidecline);
		});
	}

	@Test
	public void oneLicenceShowsItsTextWithoutATree() {
		inWizard(page(other()), dialog -> {
			assertNull(find(dialog.getShell(), Tree.class, t -> true));
			assertEquals("OTHER PRODUCT LICENCE", shown(dialog)); //$NON-NLS-1$
			assertAcceptCompletes(dialog, Messages.LicensePage_accept, Messages.LicensePage_decline);
		});
	}
}
