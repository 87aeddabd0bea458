package com.ibm.cic.common.ui.wizards;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A wizard page that the view skips when Back or Next passes it, as long as shouldSkip() says so
 * and the page shows no error. By default no page is skipped.
 */
public abstract class SkippableWizardPage extends CustomMessageWizardPage implements ISkippableWizardPage {

	protected SkippableWizardPage(String pageName) {
		super(pageName);
	}

	protected SkippableWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Subclasses return true when the page has nothing to ask of the user.
	 */
	protected boolean shouldSkip() {
		return false;
	}

	/**
	 * Continue past the page only when it is to be skipped and has no error; otherwise stop on it.
	 */
	public EvalStatus evalPageEntry() {
		if (shouldSkip() && !hasErrors()) {
			return EvalStatus.EVAL_CONTINUE;
		}
		return EvalStatus.EVAL_STOP;
	}

	public boolean canFlipToPreviousPage() {
		return getPreviousPage() != null;
	}

	/**
	 * True when the page stays enabled while the view runs a job. False by default.
	 */
	public boolean isReadOnlyPage() {
		return false;
	}

	/**
	 * Called when the user clicks the link in the view's title message. Does nothing by default.
	 */
	public void performLinkSelection() {
	}
}
