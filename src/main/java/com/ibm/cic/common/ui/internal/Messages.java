/*
 * Holds the localized UI strings for this package as public static fields. Eclipse's NLS utility
 * fills them in when the class is first loaded, reading a properties bundle whose keys match the
 * field names exactly. Code such as RepositoryPathResolver reads the fields directly, for example
 * to choose a dialog title and message or to store an error message. Nothing is computed here. The
 * only order that matters is that the static initializer runs before any field is read, and class
 * loading guarantees that.
 */
package com.ibm.cic.common.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings to support localization.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle passed to NLS.initializeMessages. The bundle is looked up
	 * by this name on the class path, so moving the bundle file or renaming the package means
	 * changing this value to match.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.ui.internal.Messages"; //$NON-NLS-1$

	/**
	 * Every field here must stay public, static, non-final and without an initializer, because NLS
	 * assigns the values by reflection, matching each field name to a key in the bundle. A field
	 * whose key is missing is still given a value by NLS instead of being left null.
	 */
	public static String AbstractCicWizardView_defaultJobName;
	public static String AbstractCicWizardView_unexpectedPageValidationError;
	public static String AbstractCicWizardView_validationErrorDialogTitle;

	/**
	 * Strings for the wizard's warning, in a title and message pair.
	 */
	public static String CicWizard_warningMessage;
	public static String CicWizard_warningTitle;

	/**
	 * The two retrieving-packages fields have different names, so each needs its own key in the
	 * bundle. Callers may use either one, so removing one needs a search for its references first.
	 */
	public static String ProductModel_ReadingPackageData;
	public static String ProductModel_ReadingRepository;
	public static String ProductModel_RetrieveingPackages;
	public static String ProductModel_RetrievingPackages;

	/**
	 * Labels for the read-only details pages. Each field name is the bundle key, so renaming a
	 * field without renaming the key leaves that label without a translated value.
	 */
	public static String ProductReadonlyDetailsPages_ApplyPackageId;

	public static String ProductReadonlyDetailsPages_ApplyPackageVersion;

	public static String ProductReadonlyDetailsPages_Description;

	public static String ProductReadonlyDetailsPages_FeatureDetail;

	public static String ProductReadonlyDetailsPages_FeatureGroupDetail;

	public static String ProductReadonlyDetailsPages_FixDetails;

	public static String ProductReadonlyDetailsPages_FixId;

	public static String ProductReadonlyDetailsPages_FixVersion;

	public static String ProductReadonlyDetailsPages_Id;

	public static String ProductReadonlyDetailsPages_Identity;

	public static String ProductReadonlyDetailsPages_Kind;
	//Repo details page
	public static String ProductReadonlyDetailsPages_LocalAlias;

	public static String ProductReadonlyDetailsPages_Location;

	public static String ProductReadonlyDetailsPages_Name;

	public static String ProductReadonlyDetailsPages_PackageComment;
	/**
	 * PackageDetail and PackageDetail1 are separate keys, and each needs its own entry in the
	 * bundle.
	 */
	public static String ProductReadonlyDetailsPages_PackageDetail;

	public static String ProductReadonlyDetailsPages_PackageDetail1;
	public static String ProductReadonlyDetailsPages_PackageId;

	public static String ProductReadonlyDetailsPages_RepoDetails;

	public static String ProductReadonlyDetailsPages_Type;

	public static String ProductReadonlyDetailsPages_UserVisibleInfo;

	public static String ProductReadonlyDetailsPages_Vendor;

	public static String ProductReadonlyDetailsPages_Version;
	/**
	 * Captions and texts for the progress area, covering cancel, suspend, resume, retry and
	 * interrupted downloads.
	 */
	public static String ProgressPart_CancelCaption;

	public static String ProgressPart_taskCancelledText0;

	public static String ProgressPart_runningTaskError;
	public static String ProgressPart_suspend;
	public static String ProgressPart_resume;
	public static String ProgressPart_retry;
	public static String ProgressPart_downloadSuspended;
	public static String ProgressPart_downloadInterrupted;
	/**
	 * When a string is built from a pattern with arguments, that is done at the call site with
	 * NLS.bind, not here.
	 */
	public static String ProgressPart_downloadInterruptedWithArg;

	/**
	 * Read by RepositoryPathResolver.obtainRepository. In silent mode one of these is stored as
	 * the resolver's error message. Otherwise it is shown in a dialog, with
	 * invalidDestinationErrorTitle as the title for every error case.
	 */
	public static String RepositoryPathResolver_couldNotCreateDirectoryErrorMessage;
	public static String RepositoryPathResolver_couldNotCreateDirectoryErrorTitle;
	public static String RepositoryPathResolver_couldNotFindDestinationErrorMessage;
	public static String RepositoryPathResolver_createDirectoryConfirmationMessage;
	public static String RepositoryPathResolver_createDirectoryConfirmationTitle;
	public static String RepositoryPathResolver_destinationPathNotAbsoluteErrorMessage;
	public static String RepositoryPathResolver_directoryNotwriableErrorMessage;
	public static String RepositoryPathResolver_invalidDestinationErrorTitle;
	/**
	 * Accessibility help text for the wizard progress label.
	 */
	public static String WizardProgressLabel_AccessibilityHelp;

	// Add Repository Dialog

	public static String AddRepositoryDialog_title;

	/**
	 * Title, description and info texts for the add-repository dialog, plus its edit-mode variants
	 * further down, followed by the field labels and the table column names for special settings.
	 */
	public static String AddRepositoryDialog_des;

	public static String AddRepositoryDialog_info;

	public static String AddRepositoryDialog_repLocation;

	public static String AddRepositoryDialog_browseBtn;

	public static String AddRepositoryDialog_specifyType;

	public static String AddRepositoryDialog_repType;

	public static String AddRepositoryDialog_specialSettings;

	public static String AddRepositoryDialog_specialSettings_Name;

	public static String AddRepositoryDialog_specialSettings_Value;

	public static String AddRepositoryDialog_edit_title;

	public static String AddRepositoryDialog_edit_des;

	public static String AddRepositoryDialog_edit_info;

	// User Password Dialog
	public static String UserPasswordDialog_title;

	/**
	 * Labels for the user name, password and domain fields, the option to persist credentials and
	 * its warning, and the message for a failed launch.
	 */
	public static String UserPasswordDialog_username_label;

	public static String UserPasswordDialog_password_label;

	public static String UserPasswordDialog_domain_label;

	public static String UserPasswordDialog_persist_btn_label;

	public static String UserPasswordDialog_persist_warning;

	public static String UserPasswordDialog_launchFailed_msg;

	// Password Key Dialog
	public static String PasswordKey_title;

	/**
	 * Texts for the dialog that asks for a password key twice. They include the two messages shown
	 * when the entries differ or are empty.
	 */
	public static String PasswordKey_title_explanation;

	public static String PasswordKey_password_label;

	public static String PasswordKey_re_password_label;

	public static String PasswordKey_passwords_do_not_match;

	public static String PasswordKey_password_cannot_be_empty;

	// Encrypt String Dialog
	public static String EncryptString_title;

	/**
	 * Labels for the dialog that shows a string next to its encrypted form.
	 */
	public static String EncryptString_title_explanation;

	public static String EncryptString_string_to_encrypt_label;

	public static String EncryptString_encrypted_string_label;

	//Preference label
	public static String AgentProperties_RepositoriesPrefs_repositories;

	/**
	 * Column headings and button captions for the repositories preference table.
	 */
	public static String AgentProperties_RepositoriesPrefs_statusCol;

	public static String AgentProperties_RepositoriesPrefs_locationCol;

	public static String AgentProperties_RepositoriesPrefs_button_add;

	public static String AgentProperties_RepositoriesPrefs_button_edit;

	public static String AgentProperties_RepositoriesPrefs_button_remove;

	public static String AgentProperties_RepositoriesPrefs_button_up;

	public static String AgentProperties_RepositoriesPrefs_button_down;

	public static String AgentProperties_RepositoriesPrefs_button_credentials;

	public static String AgentProperties_RepositoriesPrefs_button_checkStatus;

	public static String AbstractCicWizardView_button_done;

	/**
	 * Texts for the insert-disk dialog. The WithSetLabel variants are separate keys, used where a
	 * disk set label is also shown.
	 */
	public static String InsertDiskDialog_title;

	public static String InsertDiskDialog_insertDiskLabel;

	public static String InsertDiskDialog_insertDiskLabelWithSetLabel;

	public static String InsertDiskDialog_insertDiskExplanation;

	public static String InsertDiskDialog_browseButtonText;

	public static String InsertDiskDialog_browseDirectory_message;

	public static String InsertDiskDialog_browseDirectory_messageWithSetLabel;

	public static String InsertDiskDialog_browseDirectory_title;

	/**
	 * Caption for the browse button in the open-repository dialog, followed by the test-connection
	 * result texts.
	 */
	public static String OpenRepositoryDialog_browseButtonText;

	public static String TestConnectionResultDlg_title;

	public static String TestConnectionResultDlg_connected;

	/**
	 * Confirmation and choice texts shown when cancelling, including whether to keep or remove
	 * downloaded files.
	 */
	public static String ConfirmCancelDlgTitle;

	public static String ConfirmCancelDlgMsg;

	public static String ClearCredentialDlgTitle;

	public static String KeepDownloadedDlgMsg;

	public static String ProgressDialog_Check_Repository;

	public static String AddRepositoryDlg_selectRepTitle;

	/**
	 * Generic messages and titles for a job that failed or was cancelled.
	 */
	public static String RunJobErrorMsg;

	public static String ActionFailedMsg;

	public static String ActionCanceledMsg;

	public static String ActionFailedTitle;

	public static String ActionCanceledTitle;

	public static String KeepDownloadedFiles;

	public static String RemoveDownloadedFiles;
	
	// SSL connection dialog
	public static String SSLDialog_title;

	/**
	 * Texts for the SSL dialog, with one button label each for permanent non-secure mode,
	 * session-only non-secure mode and secure mode.
	 */
	public static String SSLDialog_msg;

	public static String SSLDialog_linkMsg;

	public static String SSLDialog_questionLabel;

	public static String SSLDialog_buttonNonsecureMode_Permanent;

	public static String SSLDialog_buttonNonsecureMode_Session;

	public static String SSLDialog_buttonSecureMode;
	
	/**
	 * Error shown when a wizard cannot move on to the next page.
	 */
	public static String CanFlipToNextPage_errorMsg;

	public static String CanFlipToNextPage_errorTitle;

	public static String PaFeedback_warningTitle;

	public static String PaErrorDialog_title;

	public static String PaErrorDialog_program_launch_failed;

	/**
	 * Shared dialog titles for error, warning, info and cancel.
	 */
	public static String DialogTitle_Error;

	public static String DialogTitle_Warning;

	public static String DialogTitle_Info;

	public static String DialogTitle_Cancel;

	public static String LinkActivation_launchFailed_msg;
	
	//View title
	public static String ViewTitlePart_viewDetailLinkToolTipText;
	
	//View title
	public static String ViewTitlePart_viewDetail;
	
	//Conditional page
	public static String ConditionalPage_showDetail;
	
	//Error dialog
	public static String ErrorDlg_MessageID;
	/**
	 * Section labels in the error dialog that go with ErrorDlg_MessageID.
	 */
	public static String ErrorDlg_Explanation;
	public static String ErrorDlg_UserAction;
	
	//About dialog
	public static String CicAboutDialog_AboutDlgTitle;
	/**
	 * Texts for the about dialog.
	 */
	public static String CicAboutDialog_AboutSystemInfo;
	public static String CicAboutDialog_DetailsButton;

	/**
	 * Texts for the license page of the wizardry package; the multi variants are used when several
	 * licenses are shown.
	 */
	public static String LicensePage_title;
	public static String LicensePage_description;
	public static String LicensePage_accept;
	public static String LicensePage_multiaccept;
	public static String LicensePage_decline;
	public static String LicensePage_multidecline;
	public static String LicensePage_problems;

	/**
	 * Link text under the support error message; {0} is the support URL.
	 */
	public static String Pa_Support_Link;

	/**
	 * Secure storage preference page, the change-password wizard and the storage message box.
	 */
	public static String StoragePreferencePage_passwordGroupLabel;
	public static String SecureStoragePreferencePage_UseMasterPassword_label;
	public static String StoragePreferencePage_storageGroupLabel;
	public static String StoragePreferencePage_locationLabel;
	public static String StoragePreferencePage_StorageDeletedMessage;
	public static String ChangePasswordWizardDialog_explanation;
	public static String generalDialogTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(Messages.BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated. All access goes through the static fields that
	 * the static block fills in at class load.
	 */
	private Messages() {
	}
}
