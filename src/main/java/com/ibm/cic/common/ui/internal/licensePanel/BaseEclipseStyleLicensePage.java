/*
 * Wizard page that shows license texts through a license part obtained from UiServices.
 * createControl sorts the licenses, hands them to the part and builds its controls; the page
 * starts complete only if isAcceptLicense is already set. setFocus later fills the part's tree,
 * selects and expands the primary license, and rebuilds the node list. fetchLicenses gathers the
 * licenses for a set of offerings or fixes.
 */
package com.ibm.cic.common.ui.internal.licensePanel;

import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData;
import com.ibm.cic.common.ui.internal.LicenseFactory;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.services.UiServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BaseEclipseStyleLicensePage extends AbstractCicWizardPage {
	/**
	 * Replaced by its sorted copy in createControl, so setFocus and getPrimary work on the sorted
	 * order.
	 */
	protected LicenseFactory.License[] licenses;

	protected LicensePart licensePart;
	protected boolean multipleLicenseMode;

	protected boolean isAcceptLicense = false;

	public BaseEclipseStyleLicensePage(FormToolkit toolkit, LicenseFactory.License[] licenses) {
		super(Messages.LicensePage_title, toolkit, Messages.LicensePage_title, LicensePageData.getReadCarefullyStatement());
		this.licenses = licenses;
		this.toolkit = toolkit;
	}

	public BaseEclipseStyleLicensePage(FormToolkit toolkit) {
		this(toolkit, new LicenseFactory.License[0]);
	}
	public BaseEclipseStyleLicensePage(FormToolkit toolkit, boolean forceMultiple) {
		this(toolkit, new LicenseFactory.License[0]);
		// Starts with no licenses and records forceMultiple in multipleLicenseMode.
		this.multipleLicenseMode = forceMultiple;
	}

	public FormToolkit getFormToolkit() {
		return this.toolkit;
	}

	@Override
	public void createControl(Composite parent) {
		licensePart = UiServices.getInstance().createLicensePart(this);
		licenses = LicenseFactory.getInstance().sortLicensesArray(licenses);

		licensePart.setLicenseArray(licenses);
		licensePart.createControl(parent);

		// Completion starts from isAcceptLicense; with its default of false the page starts
		// incomplete.
		if (isAcceptLicense) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}

		setControl(licensePart.getControl());
	}

	@Override
	public boolean isPageComplete() {
		// A page that should be skipped counts as complete whether or not a license was accepted,
		// so it does not hold the wizard back.
		if (shouldSkip())
			return true;

		return super.isPageComplete();
	}

	@Override
	protected void setFocus() {
		licensePart.getControl().setFocus();
		// The tree branch runs only once the part has a licenseList viewer; without one, a single
		// license is shown as plain text instead.
		if ((licenses != null) && (licensePart.licenseList != null)) {

			LicenseFactory.License[] existingLicenseArray = licensePart.getLicenseArray();
			// A license array already set on the part is kept; only a null or empty one is
			// refilled and its tree nodes generated.
			if ((existingLicenseArray == null) || (existingLicenseArray.length == 0)) {
				licensePart.setLicenseArray(licenses);
				licensePart.generateLicenseTreeNodes(licenses);
			}

			licensePart.licenseList.setInput(licensePart.getRootNodes());

			Control control = licensePart.getControl();
			if (control instanceof Composite) {
				((Composite) control).layout();
			}

			ISelection selection = licensePart.licenseList.getSelection();

			// The current selection is only checked for being structured; it is then replaced by
			// the primary license node, which is expanded to all levels.
			if (selection instanceof IStructuredSelection) {
				if (licenses.length > 0) {
					LicenseFactory.License primaryLicense = getPrimary();
					if (primaryLicense != null) {
						LicensePageData.ILicenseNode primaryLicenseNode = licensePart.getLicensePageData().getLicenseNode(primaryLicense);

						if (primaryLicenseNode != null) {
							licensePart.licenseList.setSelection(new StructuredSelection(primaryLicenseNode));
							licensePart.licenseList.expandToLevel(primaryLicenseNode, TreeViewer.ALL_LEVELS);
						}
					}
				}
			}

			licensePart.generateLicenseNodeList();
		} else if ((licenses != null) && licenses.length == 1) {
			licensePart.setLicenseText(licenses[0]);
		}
	}

	/**
	 * Returns the first license flagged primary, else the first in sorted order; licenses must be
	 * non-empty, which setFocus ensures by checking length > 0.
	 */
	private LicenseFactory.License getPrimary() {
		for (LicenseFactory.License license : licenses) {
			if (license.isPrimary()) {
				return license;
			}
		}
		return licenses[0];
	}

	public static LicenseFactory.License[] fetchLicenses(IOfferingOrFix[] offeringsOrFixes) {
		// Concatenates each item's licenses in input order and keeps duplicates; an empty input
		// gives an empty array.
		List<LicenseFactory.License> licenseList = new ArrayList<LicenseFactory.License>();
		for (IOfferingOrFix offeringOrFix : offeringsOrFixes) {
			LicenseFactory.License[] licensesForOfferingOrFix = LicenseFactory.getInstance().findLicenseTextFor(offeringOrFix);
			if (licensesForOfferingOrFix.length > 0)
				licenseList.addAll(Arrays.asList(licensesForOfferingOrFix));
		}
		return licenseList.toArray(new LicenseFactory.License[licenseList.size()]);
	}

	protected void refreshLicenses() {
		licensePart.refreshLicenses(licenses);
	}

	protected String getDeclineMessage() {
		return null;
	}

}
