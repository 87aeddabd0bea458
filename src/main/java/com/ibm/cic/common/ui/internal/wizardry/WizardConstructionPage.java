package com.ibm.cic.common.ui.internal.wizardry;

import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * A wizard page that constructs its own wizard.  This must be placed as the last in an
 * {@link AbstractCicWizardView} because complete is determined by the created wizard.
 */
public abstract class WizardConstructionPage extends WizardPage {

	/**
	 * The created wizard, <code>null</code> if not yet created.
	 */
	private IWizard constructedWizard;

	/**
	 * Create a new wizard creating page.
	 * 
	 * @param pageName
	 *            The name of the page.
	 * @param title
	 *            The title of the page.
	 * @param description
	 *            The description of the page.
	 * @param titleImage
	 *            The image for the page.
	 */
	protected WizardConstructionPage(String pageName, String title, String description, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(description);
	}

	/**
	 * Create the {@link IWizard} that will be layed on top of this
	 * {@link IWizardPage}.
	 * 
	 * @return The created wizard.
	 */
	protected abstract IWizard createConstructedWizard();

	/**
	 * {@inheritDoc}
	 * <p>
	 * Overridden to dispose the created wizard
	 */
	public void dispose() {
		super.dispose();
		if (isConstructedWizardShown()) {
			constructedWizard.dispose();
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method will call {@link #createConstructedWizard()} when called the first time.
	 */
	public IWizardPage getNextPage() {
		// The wizard is created lazily on the first request for the next page and then reused;
		// later calls return the same starting page without re-creating it.
		if (this.constructedWizard == null) {
			doSetConstructedWizard(createConstructedWizard());
		}
		return this.constructedWizard.getStartingPage();
	}

	/**
	 * Get the constructed wizard, <code>null</code> until it has been
	 * created or set.
	 * 
	 * @return The constructed wizard <code>null</code> if none.
	 */
	public IWizard getConstructedWizard() {
		return this.constructedWizard;
	}

	/**
	 * Whether or not the wizard is being shown.
	 * 
	 * @return <code>true</code> if the wizard is shown, <code>false</code> otherwise.
	 */
	private boolean isConstructedWizardShown() {
		if (this.constructedWizard == null) {
			return false;
		}

		// A wizard counts as shown only once its starting page has a control; until the page is
		// created, the wizard is not disposed here and the page never reports complete.
		return this.constructedWizard.getStartingPage().getControl() != null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Overridden so the properly value is set according to the constructed
	 * wizard
	 */
	public boolean isPageComplete() {
		// Once the constructed wizard is shown, completion follows its canFinish; until then the
		// page's own state decides, so that Next can enter the constructed wizard.
		if (isConstructedWizardShown()) {
			return this.constructedWizard.canFinish();
		}

		return super.isPageComplete();
	}

	/**
	 * Replaces the constructed wizard and refreshes the container buttons
	 * if this page is the current one.
	 * 
	 * @param constructedWizard
	 *            The new wizard.
	 */
	public void setConstructedWizard(IWizard constructedWizard) {
		doSetConstructedWizard(constructedWizard);

		// Buttons are refreshed only when this page is showing, since only then does the container
		// display its completion state.
		if (isCurrentPage()) {
			getContainer().updateButtons();
		}
	}

	/**
	 * Sets a new wizard as the constructed one. This will correctly handle
	 * disposal of the old one and it will be removed from its container
	 * 
	 * @param wizard
	 *            The new wizard.
	 */
	private void doSetConstructedWizard(IWizard wizard) {
		// The old wizard is disposed before it is replaced and then removed from an
		// AbstractCicWizardView container so that container no longer holds a disposed wizard.
		// Passing null clears the wizard, and the next getNextPage creates a new one.
		if (this.constructedWizard != null) {
			this.constructedWizard.dispose();

			Object container = getContainer();
			if (container instanceof AbstractCicWizardView) {
				((AbstractCicWizardView) container).removeCreatedWizard(this.constructedWizard);
			}
		} 
	
		this.constructedWizard = wizard;
	}

	@Override
	public void performHelp() {
		String helpRef = getHelpRef();
		// With no help reference, asking for help does nothing.
		if (helpRef != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(helpRef);
		}
	}

	/**
	 * @return the help reference for this wizard page, <code>null</code> if none.
	 */
	protected String getHelpRef() {
		return null;
	}

}
