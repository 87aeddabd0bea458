package com.ibm.cic.common.ui.wizards;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;

/**
* A skippable wizard page made of several panels that can report the control
* currently shown to the user.
*/
public abstract class SkippableContainerWizardPage extends SkippableWizardPage {
	/**
	 * Both constructors only pass their arguments to SkippableWizardPage.
	 */
	protected SkippableContainerWizardPage(String pageName) {
		super(pageName);
	}

	protected SkippableContainerWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Returns the current visible control on the panel, or null if there is
	 * none.
	 * <p>
	 * Subclasses with panels should override this method and return whatever
	 * control is currently visible to the user.
	 * 
	 * @return null by default
	 */
	public Control getCurrentPanelControl() {
		// Callers must handle null, which this base class always returns.
		return null;
	}
}
