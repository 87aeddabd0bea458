package com.ibm.cic.common.ui.example;

import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.util.function.Supplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The example's one view: a wizard that asks for a folder, shows a summary, runs a short install
 * in the view's progress part and ends on its completion page.
 */
public class ExampleView extends AbstractCicWizardView {

	public static final String ID = "com.ibm.cic.common.ui.example.view"; //$NON-NLS-1$

	/** A page with one labelled field showing the value; read-only fields show it afresh. */
	static class Page extends AbstractCicWizardPage {
		private final String label;
		private final boolean editable;
		private final Supplier<String> value;
		Text text;

		Page(FormToolkit toolkit, String name, String description, String label, boolean editable, Supplier<String> value) {
			super(name, toolkit, description);
			this.label = label;
			this.editable = editable;
			this.value = value;
		}

		public void createControl(Composite parent) {
			Composite top = createTop(parent, new GridLayout(2, false));
			text = editable ? createLabelAndText(top, label, 1) : createLabelAndReadonlyText(top, label);
			text.setText(value.get());
			setControl(top);
		}

		public void setVisible(boolean visible) {
			if (visible && !editable)
				text.setText(value.get());
			super.setVisible(visible);
		}

		protected void setFocus() {
			text.setFocus();
		}
	}

	/** Done or Cancel closed the view with its perspective: the example has no more to show. */
	protected boolean hardClose(boolean cancel, boolean closeFromWorkbench) {
		boolean closed = super.hardClose(cancel, closeFromWorkbench);
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
		return closed;
	}

	protected AbstractCicWizard getWizard() {
		return new AbstractCicWizard(null, "Install the Example", null) {
			private Page folder, completion;

			public void addPages() {
				folder = new Page(toolkit, "Location", "Choose where to install the example.", "Folder:", true, () -> "/opt/example"); //$NON-NLS-4$
				addPage(folder);
				addPage(new Page(toolkit, "Summary", "Check the folder, then press Finish.", "Install into:", false, () -> folder.text.getText()));
				completion = new Page(toolkit, "Done", "The example is installed.", "Installed into:", false, () -> folder.text.getText());
				completion.setWizard(this);
			}

			public boolean performFinish() {
				String task = "Installing into " + folder.text.getText();
				((AbstractCicWizardView) getContainer()).run(true, true, monitor -> {
					monitor.beginTask(task, 20);
					for (int i = 0; i < 20 && !monitor.isCanceled(); i++) {
						Thread.sleep(150);
						monitor.worked(1);
					}
					monitor.done();
				});
				return false;
			}

			public IWizardPage getCompletionPage(IStatus status) {
				if (!status.isOK())
					completion.setDescription(status.getMessage());
				return completion;
			}
		};
	}
}
