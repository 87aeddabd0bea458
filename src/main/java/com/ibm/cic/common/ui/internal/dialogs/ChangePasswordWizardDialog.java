package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.auth.PasswordManager;
import com.ibm.cic.common.core.sharedUI.Messages;

import org.eclipse.equinox.internal.security.storage.friends.ReEncrypter;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Changes the master password of the Equinox secure storage for one password provider module.
 * Finish decrypts the storage with the current password, switches to a new password (the
 * provider asks for it) and encrypts the storage again, then saves the password usage.
 */
public class ChangePasswordWizardDialog extends WizardDialog {

	public ChangePasswordWizardDialog(Shell parentShell, ISecurePreferences node, String moduleID) {
		super(parentShell, new ChangePasswordWizard(node, moduleID));
	}

	private static class ChangePasswordWizard extends Wizard {

		private final ISecurePreferences node;
		private final String moduleID;

		ChangePasswordWizard(ISecurePreferences node, String moduleID) {
			this.node = node;
			this.moduleID = moduleID;
			setWindowTitle(Messages.changePasswordWizardTitle);
		}

		public void addPages() {
			addPage(new WizardPage("changePassword") { //$NON-NLS-1$
				public void createControl(Composite parent) {
					setTitle(Messages.changePasswordWizardTitle);
					Composite composite = new Composite(parent, SWT.NONE);
					composite.setLayout(new GridLayout());
					Label label = new Label(composite, SWT.WRAP);
					label.setText(com.ibm.cic.common.ui.internal.Messages.ChangePasswordWizardDialog_explanation);
					GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
					data.widthHint = 350;
					label.setLayoutData(data);
					setControl(composite);
				}
			});
		}

		/**
		 * Returns false, keeping the dialog open, when the password prompt is refused, the user
		 * stops after a decrypt warning, or the switch fails.
		 */
		public boolean performFinish() {
			Shell shell = getShell();
			if (!PasswordManager.INSTANCE.triggerPasswordPrompt(node)) {
				return false;
			}
			ReEncrypter reEncrypter = new ReEncrypter(node, moduleID);
			if (!reEncrypter.decrypt()) {
				// Yes stops the change; No goes on without the entries that could not be decrypted.
				if (MessageDialog.openQuestion(shell, Messages.changePasswordWizardTitle, Messages.wizardDecodeWarning)) {
					return false;
				}
			}
			if (!reEncrypter.switchToNewPassword()) {
				if (!PasswordManager.INSTANCE.isPasswordDialogCanceled()) {
					MessageDialog.openError(shell, Messages.changePasswordWizardTitle, Messages.wizardSwitchError);
				}
				return false;
			}
			reEncrypter.encrypt();
			try {
				PasswordManager.INSTANCE.savePasswordUsage();
			} catch (StorageException e) {
				MessageDialog.openError(shell, Messages.changePasswordWizardTitle,
						NLS.bind(Messages.ChangePasswordWizardDialog_errorSavingExtraData, e.getMessage()));
			}
			return true;
		}
	}
}
