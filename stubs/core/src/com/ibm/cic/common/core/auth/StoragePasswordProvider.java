/* Stand-in for the installer core's secure-storage password provider, which cannot be had here. */
package com.ibm.cic.common.core.auth;

import com.ibm.cic.common.core.sharedUI.Messages;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.IProviderHints;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The password provider of the secure storage, registered in plugin.xml under the module id
 * com.ibm.cic.security.storage.capilanopasswordprovider. While the default password is in use
 * (PasswordManager) it answers a password generated from the user and the storage location;
 * otherwise it asks the user for the master password, twice when a new one is set. A password
 * change leads where PasswordManager's change direction points.
 */
public class StoragePasswordProvider extends PasswordProvider {

	public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
		boolean useDefault = (passwordType & PASSWORD_CHANGE) != 0 ? PasswordManager.INSTANCE.isDefaultUsed()
				: PasswordManager.isDefaultStored(container.getPreferences());
		if (useDefault) {
			return new PBEKeySpec(generatedPassword(container).toCharArray());
		}
		if (Boolean.FALSE.equals(container.getOption(IProviderHints.PROMPT_USER)) || !PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		boolean create = (passwordType & CREATE_NEW_PASSWORD) != 0;
		String[] answer = new String[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			PasswordDialog dialog = new PasswordDialog(Display.getCurrent().getActiveShell(), create);
			if (dialog.open() == Dialog.OK) {
				answer[0] = dialog.password;
			}
		});
		PasswordManager.INSTANCE.setPasswordDialogCanceled(answer[0] == null);
		return answer[0] == null ? null : new PBEKeySpec(answer[0].toCharArray());
	}

	private static String generatedPassword(IPreferencesContainer container) {
		try {
			String seed = System.getProperty("user.name") + '\n' + container.getLocation(); //$NON-NLS-1$
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Asks for the master password; a new one is typed twice and OK waits until both agree. */
	private static final class PasswordDialog extends Dialog {
		private final boolean create;
		private Text first;
		private Text second;
		String password;

		PasswordDialog(Shell parent, boolean create) {
			super(parent);
			this.create = create;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(Messages.StoragePassword_title);
		}

		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			((GridLayout) area.getLayout()).numColumns = 2;
			first = field(area, create ? Messages.StoragePassword_new : Messages.StoragePassword_current);
			if (create) {
				second = field(area, Messages.StoragePassword_confirm);
			}
			return area;
		}

		private Text field(Composite area, String label) {
			new Label(area, SWT.NONE).setText(label);
			Text text = new Text(area, SWT.BORDER | SWT.PASSWORD);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = 200;
			text.setLayoutData(data);
			text.addModifyListener(e -> update());
			return text;
		}

		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			update();
		}

		private void update() {
			Button ok = getButton(IDialogConstants.OK_ID);
			if (ok != null) {
				ok.setEnabled(!first.getText().isEmpty() && (second == null || second.getText().equals(first.getText())));
			}
		}

		protected void okPressed() {
			password = first.getText();
			super.okPressed();
		}
	}
}
