/*
 * Preference page for the secure storage password: a checkbox choosing between a master password
 * and a default one, a change-password button, a reset button and the storage file location. When
 * PasswordManager reports the password comes from a file, only a description is shown and no
 * widgets are built or loaded. Widget state is re-read from PasswordManager by loadWidgets each
 * time the page becomes visible and after every change or reset. Toggling the checkbox sets the
 * change direction, re-encrypts the store in place through changePasswordNoWizard, then reloads
 * the widgets. createContents depends on createDescriptionLabel having already stored the
 * description label.
 */
package com.ibm.cic.common.ui.internal.preferences;

import com.ibm.cic.common.core.auth.AuthorizationInfoFromSecureStorage;
import com.ibm.cic.common.core.auth.PasswordChangeDirection;
import com.ibm.cic.common.core.auth.PasswordManager;
import com.ibm.cic.common.core.sharedUI.Messages;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.ChangePasswordWizardDialog;
import com.ibm.cic.common.ui.services.UiServices;

import org.eclipse.equinox.internal.security.storage.friends.ReEncrypter;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The preference page shows the password phrase checkbox, change password
 * button and password reset button.
 */
public class StoragePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private Button checkUseMasterPassword;
	private Button buttonChangePassword;
	private Button buttonResetStore;
	private Label pageDescriptionLabel;
	private Text textLocation;

	public StoragePreferencePage() {
		// The description is chosen once here; the same file check decides later whether any
		// widgets exist.
		if (!PasswordManager.INSTANCE.isPasswordFromFile()) {
			setDescription(Messages.StoragePreferencePage_NormalDescription);
		} else {
			setDescription(Messages.StoragePreferencePage_passwordFileIsUsedDescription);
		}
		// There are no Defaults or Apply buttons; every action on this page takes effect right
		// away.
		noDefaultAndApplyButton();
	}

	protected Label createDescriptionLabel(Composite parent) {
		// Kept so updateDescriptionLabelLayout can give it a width hint; PreferencePage creates
		// the description label before calling createContents.
		pageDescriptionLabel = super.createDescriptionLabel(parent);
		return pageDescriptionLabel;
	}

	protected Control createContents(Composite parent) {
		updateDescriptionLabelLayout();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		// In file-password mode the widget fields stay null, which is why setVisible checks the
		// same condition before calling loadWidgets.
		if (!PasswordManager.INSTANCE.isPasswordFromFile()) {
			createPasswordGroupContents(composite);
			createStorageGroupContents(composite);
		}

		return parent;
	}

	private void createPasswordGroupContents(Composite composite) {
		Group passwordGroup = new Group(composite, SWT.NONE);
		final GridData passwordGroupGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		passwordGroup.setLayoutData(passwordGroupGD);
		passwordGroup.setLayout(new GridLayout(2, false));
		passwordGroup.setText(com.ibm.cic.common.ui.internal.Messages.StoragePreferencePage_passwordGroupLabel);

		/**
		 * Create checkbox "Use master password".
		 */
		checkUseMasterPassword = new Button(passwordGroup, SWT.CHECK);
		checkUseMasterPassword.setText(com.ibm.cic.common.ui.internal.Messages.SecureStoragePreferencePage_UseMasterPassword_label); 
		GridData checkboxData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// One column, so the change button takes the second column of the same row.
		checkboxData.horizontalSpan = 1;
		checkUseMasterPassword.setLayoutData(checkboxData);
		checkUseMasterPassword.addSelectionListener(new SelectionAdapter() {
			// The direction is set from the new checkbox state before re-encrypting; loadWidgets
			// then resets the checkbox, direction and button from the stored usage, whatever the
			// switch returned.
			public void widgetSelected(SelectionEvent e) {
				updatePasswordChangeDirection();
				changePasswordNoWizard();
				loadWidgets();
			}
		});

		/**
		 * create button "Change Password"
		 */
		buttonChangePassword = new Button(passwordGroup, SWT.PUSH);
		buttonChangePassword.setText(Messages.StoragePreferencePage_buttonChangePasswordLabel);
		GridData buttonChangePasswordData = new GridData(SWT.END, SWT.CENTER, true, false);
		buttonChangePassword.setLayoutData(buttonChangePasswordData);
		buttonChangePassword.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onChangePassword();
			}
		});

		/**
		 * "Use master password" description
		 */
		Label labelUseMaster = new Label(passwordGroup, SWT.WRAP);
		GridData labelUseMasterData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Gives the wrapping label a preferred width so its text wraps rather than widening the
		// page.
		labelUseMasterData.widthHint = 250; // HACK alert
		labelUseMasterData.horizontalSpan = 2;
		labelUseMaster.setLayoutData(labelUseMasterData);
		labelUseMaster.setText(Messages.StoragePreferencePage_UseMasterExplanationLabel);
	}

	void updatePasswordChangeDirection() {
		// Checked selects TO_ANY and unchecked selects TO_DEFAULT; this must run before any
		// re-encryption so the password switch knows which way to go.
		if (checkUseMasterPassword.getSelection()) {
			PasswordManager.INSTANCE.setChangeDirection(PasswordChangeDirection.TO_ANY);
		} else {
			PasswordManager.INSTANCE.setChangeDirection(PasswordChangeDirection.TO_DEFAULT);
		}
	}

	private void createStorageGroupContents(Composite composite) {
		Group storageGroup = new Group(composite, SWT.NONE);
		final GridData storageGroupGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		storageGroup.setLayoutData(storageGroupGD);
		storageGroup.setLayout(new GridLayout(2, false));
		storageGroup.setText(com.ibm.cic.common.ui.internal.Messages.StoragePreferencePage_storageGroupLabel);

		/**
		 * "Reset change password" description
		 */
		Label labelReset = new Label(storageGroup, SWT.WRAP);
		GridData labelResetData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		labelResetData.widthHint = 250; // HACK alert
		labelResetData.horizontalSpan = 2;
		labelReset.setLayoutData(labelResetData);
		labelReset.setText(Messages.StoragePreferencePage_ResetExplanationLabel);

		/**
		 * create Reset button
		 */
		buttonResetStore = new Button(storageGroup, SWT.PUSH);
		buttonResetStore.setText(Messages.StoragePreferencePage_buttonResetLabel);
		GridData buttonResetStoreData = new GridData(SWT.END, SWT.CENTER, true, false);
		buttonResetStore.setLayoutData(buttonResetStoreData);
		buttonResetStore.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resetStorage();
			}
		});

		/**
		 * Location description
		 */
		Label labelLocation = new Label(storageGroup, SWT.WRAP);
		GridData labelLocationData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		labelLocationData.widthHint = 250; // HACK alert
		labelLocationData.horizontalSpan = 2;
		labelLocation.setLayoutData(labelLocationData);
		labelLocation.setText(com.ibm.cic.common.ui.internal.Messages.StoragePreferencePage_locationLabel);

		textLocation = new Text(storageGroup, SWT.READ_ONLY);
		// The location text gets a copy of the label's GridData, so both take the same 250-pixel
		// hint and two-column span.
		textLocation.setLayoutData(GridDataFactory.copyData(labelLocationData));

	}

	void updateDescriptionLabelLayout() {
		GridData labelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		labelData.widthHint = 250; // HACK alert
		pageDescriptionLabel.setLayoutData(labelData);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(CicCommonUiPlugin.getDefault().getPreferenceStore());
	}

	void loadWidgets() {
		boolean defaultPasswordUsed = false;
		try {
			// If loading the usage throws, the flag stays false, so the checkbox ends up checked
			// and the change button enabled.
			defaultPasswordUsed = PasswordManager.INSTANCE.loadPasswordUsage();
		} catch (StorageException e) {
			// ignore
		}
		// The checkbox shows the opposite of the loaded flag, and the change button is enabled
		// only while it is checked.
		checkUseMasterPassword.setSelection(!defaultPasswordUsed);
		updatePasswordChangeDirection();
		buttonChangePassword.setEnabled(checkUseMasterPassword.getSelection());

		// The location path is refreshed on every load, so the text stays current even after a
		// reset.
		textLocation.setText(AuthorizationInfoFromSecureStorage.getStorageFile().getAbsolutePath());
	}

	void resetStorage() {
		// Nothing happens if the first question is declined; otherwise the storage is deleted and
		// the usage is reset and saved before the restart question.
		if (MessageDialog.openQuestion(getShell(), Messages.StoragePreferencePage_resetConfirmationTitle,
				Messages.StoragePreferencePage_resetConfirmationQuestion)) {
			AuthorizationInfoFromSecureStorage.deleteStorage();
			PasswordManager.INSTANCE.useDefault(false);
			try {
				PasswordManager.INSTANCE.savePasswordUsage();
			} catch (StorageException e) {
				// A save failure is reported but does not stop the flow; the restart question is
				// still asked.
				MessageDialog.openError(getShell(), Messages.StoragePreferencePage_resetConfirmationTitle, NLS.bind(
								Messages.ChangePasswordWizardDialog_errorSavingExtraData, e.getMessage()));
			}
			if (MessageDialog.openQuestion(getShell(), Messages.StoragePreferencePage_storageDeletedTitle,
							com.ibm.cic.common.ui.internal.Messages.StoragePreferencePage_StorageDeletedMessage)) {
				// Declining the restart keeps the page open, so the widgets are reloaded to
				// reflect the deleted storage.
				UiServices.getInstance().restartWorkbench();
			} else {
				loadWidgets();
			}
		}

	}

	void onChangePassword() {
		ChangePasswordWizardDialog dialog = new ChangePasswordWizardDialog(getShell(), SecurePreferencesFactory
						.getDefault(), "com.ibm.cic.security.storage.capilanopasswordprovider");
		// The dialog's result is not checked; the widgets are reloaded in every case to match
		// whatever was saved.
		dialog.open();
		loadWidgets();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// refresh the widgets each time the page is shown
		if (visible) {
			// Same file-password check as createContents, since the widgets loadWidgets touches
			// exist only otherwise.
			if (!PasswordManager.INSTANCE.isPasswordFromFile()) {
				loadWidgets();
			}
		}
	}

	/**
	 * Returns false when the password prompt is not triggered, when the user answers YES to abort
	 * after a decryption failure, or when the switch to the new password fails; otherwise it
	 * encrypts, saves the usage and returns true. The checkbox listener ignores the result.
	 */
	boolean changePasswordNoWizard() {

		ISecurePreferences startNode = SecurePreferencesFactory.getDefault();
		if (!PasswordManager.INSTANCE.triggerPasswordPrompt(startNode)) {
			return false;
		}

		Shell shell = getShell();

		// decode
		ReEncrypter reEncrypter = new ReEncrypter(startNode,
				"com.ibm.cic.security.storage.capilanopasswordprovider");
		if (!reEncrypter.decrypt()) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING
					| SWT.YES | SWT.NO);
			messageBox.setText(Messages.changePasswordWizardTitle);
			messageBox.setMessage(Messages.wizardDecodeWarning);
			// YES aborts the change; NO continues to the password switch even though not every
			// entry could be decrypted.
			if (messageBox.open() == SWT.YES) {
				return false;
			}
		}
		// switch to another password
		if (!reEncrypter.switchToNewPassword()) {
			// No error box is shown when the user cancelled the password dialog; the method still
			// returns false.
			if (!PasswordManager.INSTANCE.isPasswordDialogCanceled()) {
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				messageBox.setText(Messages.changePasswordWizardTitle);
				messageBox.setMessage(Messages.wizardSwitchError);
				messageBox.open();
			}

			return false;
		}
		// encode
		reEncrypter.encrypt();
		try {
			PasswordManager.INSTANCE.savePasswordUsage();
		} catch (StorageException e) {
			// A failure to save the usage is reported, but the re-encryption has already happened,
			// so the method still returns true.
			MessageDialog.openError(getShell(), Messages.changePasswordWizardTitle, NLS.bind(
					Messages.ChangePasswordWizardDialog_errorSavingExtraData, e.getMessage()));
		}

		return true;

	}

}
