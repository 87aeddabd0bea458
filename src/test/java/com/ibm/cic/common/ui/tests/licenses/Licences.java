package com.ibm.cic.common.ui.tests.licenses;

import com.ibm.cic.common.core.model.Fix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Offering;
import com.ibm.cic.common.ui.tests.UiTest;

import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;

/**
 * What the licence tests share: offerings and fixes whose licences src/test/plugin.xml binds, and
 * a wizard dialog that shows one page.
 */
final class Licences {

	private Licences() {
	}

	/** An offering (or, given offeringId and offeringVersion too, a fix) from key, value pairs. */
	static IOfferingOrFix of(String... keysAndValues) {
		Properties props = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2)
			props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		return props.containsKey("offeringId") ? new Fix(props, null) : new Offering(props, null); //$NON-NLS-1$
	}

	static IOfferingOrFix suite(String version) {
		return of("id", "test.suite", "version", version, "name", "Licensed Suite"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	static IOfferingOrFix other() {
		return of("id", "test.other", "version", "3.0.0", "name", "Other"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/** Opens a wizard dialog whose only page is the given one, runs the driver on it and closes it. */
	static void inWizard(IWizardPage page, Consumer<WizardDialog> driver) {
		Wizard wizard = new Wizard() {
			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPage(page);
		WizardDialog dialog = new WizardDialog(UiTest.display().getActiveShell(), wizard);
		UiTest.whileOpen(dialog::open, shell -> {
			driver.accept(dialog);
			dialog.close();
		});
	}

	/** The labels of the items, each followed by its children's in brackets. */
	static String rows(TreeItem[] items) {
		StringBuilder rows = new StringBuilder();
		for (TreeItem item : items) {
			rows.append(rows.length() > 0 ? ", " : "").append(item.getText()); //$NON-NLS-1$ //$NON-NLS-2$
			if (item.getItemCount() > 0)
				rows.append(" [").append(rows(item.getItems())).append(']'); //$NON-NLS-1$
		}
		return rows.toString();
	}
}
