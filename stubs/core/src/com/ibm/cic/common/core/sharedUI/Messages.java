/* Stand-in for the installer core's shared UI Messages, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.sharedUI;

import org.eclipse.osgi.util.NLS;

/** User texts of the core stand-ins, from Messages.properties beside this class. */
public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.sharedUI.Messages"; //$NON-NLS-1$

	public static String AddRepositoryDialog_error;
	public static String AddRepositoryDialog_addRepFailed_title;
	public static String AddRepositoryDialog_passportAdvantagedRepositoryUsedMsg;
	public static String AddRepositoryDialog_RepWarning;
	public static String AddRepositoryDialog_RepInfo;
	public static String AddRepositoryDialog_addRepFailed_msg;
	public static String AddRepositoryDialog_addRepFailed_confirmMsg;
	public static String ClearCredentialDlgMsg;
	public static String ProgressDialog_Checking_Repositories;
	public static String TestConnectionResultDlg_notConnected;

	public static String ProxyPreferencePage_HostField_invalidHost;
	public static String ProxyPreferencePage_PortField_OutOfRangeError;

	public static String StoragePreferencePage_NormalDescription;
	public static String StoragePreferencePage_passwordFileIsUsedDescription;
	public static String StoragePreferencePage_buttonChangePasswordLabel;
	public static String StoragePreferencePage_UseMasterExplanationLabel;
	public static String StoragePreferencePage_ResetExplanationLabel;
	public static String StoragePreferencePage_buttonResetLabel;
	public static String StoragePreferencePage_resetConfirmationTitle;
	public static String StoragePreferencePage_resetConfirmationQuestion;
	public static String StoragePreferencePage_storageDeletedTitle;
	public static String ChangePasswordWizardDialog_errorSavingExtraData;
	public static String changePasswordWizardTitle;
	public static String wizardDecodeWarning;
	public static String wizardSwitchError;

	// Used by the core stand-ins themselves.
	public static String CredentialPrompt_noUser;
	public static String CredentialPrompt_saveFailed;
	public static String SocketMonitor_waiting;
	public static String LicensePage_accept;
	public static String LicensePage_multiaccept;
	public static String LicensePage_decline;
	public static String LicensePage_multidecline;
	public static String LicensePage_description;
	public static String LicensePage_problems;
	public static String StoragePassword_title;
	public static String StoragePassword_current;
	public static String StoragePassword_new;
	public static String StoragePassword_confirm;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
