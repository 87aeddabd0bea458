/*
 * Binds each public static String field to the entry of the same name in the messages properties
 * bundle when the class is first loaded.
 */
package com.ibm.cic.common.ui.internal.licensePanel;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the license panel and the wizard view buttons.
 */
public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.ui.internal.licensePanel.messages"; //$NON-NLS-1$

	public static String LicensePage_title;
	public static String LicensePage_printButton;
	public static String Wizard_BackButtonLabel;
	public static String Wizard_NextButtonLabel;
	public static String Wizard_CancelButtonLabel;
	public static String Wizard_FinishButtonLabel;

	static {
		// Must come after the field declarations; NLS fills every listed field by reflection from
		// BUNDLE_NAME.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
