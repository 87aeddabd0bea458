/*
 * Asks for a password twice and accepts it only when both trimmed entries match and are not empty.
 * Editing either field clears the error line. getPasswordKey returns null until OK succeeds, and
 * afterwards returns the accepted value.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasswordKeyDialog extends TitleAreaDialog {

	private Text pwdText;
	private Text pwdReText;

	/**
	 * Set only by a successful okPressed, so it stays null if the dialog is cancelled.
	 */
	private String password;

	public PasswordKeyDialog(Shell parentShell) {
		super(parentShell);

		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	public String getPasswordKey(){
		return password;
	}

	public void create() {

		super.create();

		setMessage(Messages.PasswordKey_title_explanation);
		setTitle(Messages.UserPasswordDialog_title);
	}

	/**
	 * Create the text area of the dialog.
	 * 
	 * @param parent
	 *            The parent <code>Composite</code>of the dialog.
	 * @return <code>Control</code>.
	 */

	protected Control createDialogArea(Composite parent) {

		Composite parentComposite = (Composite) super.createDialogArea(parent);

		Font font = parentComposite.getFont();
		Composite comp = new Composite(parentComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two columns pair each label with its field; the filler label below spans both columns as
		// a blank first row.
		layout.numColumns = 2;
		comp.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		comp.setLayoutData(gridData);
		

		Label fillerLabel = new Label(comp, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		fillerLabel.setLayoutData(gd);
		
		
		Label pwdLabel = new Label(comp, SWT.NONE);
		pwdLabel.setFont(font);
		pwdLabel.setText(Messages.PasswordKey_password_label);

		// SWT.PASSWORD masks the typed characters; the confirmation field does the same.
		this.pwdText = new Text(comp, SWT.PASSWORD);
		this.pwdText.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {
						// Either field's edit removes a mismatch or empty error, since the
						// condition may no longer hold.
						clearError();
					}

				});
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		this.pwdText.setLayoutData(data);

		Label pwdReLabel = new Label(comp, SWT.NONE);
		pwdReLabel.setFont(font);
		pwdReLabel.setText(Messages.PasswordKey_re_password_label);

		this.pwdReText = new Text(comp, SWT.PASSWORD);
		this.pwdReText.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {
						clearError();
					}

				});
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		this.pwdReText.setLayoutData(data);


		return parentComposite;

	}

	private void clearError() {
		setErrorMessage(null);
	}

	protected void configureShell(Shell newShell) {

		newShell.setText(Messages.PasswordKey_title);
		super.configureShell(newShell);
	}

	protected void okPressed() {
		// Both entries are trimmed before comparing and storing, so " abc" and "abc" match and
		// "abc" is kept.
		String pwd = this.pwdText.getText().trim();
		String pwdRe = this.pwdReText.getText().trim();

		// The match is checked before emptiness. "abc" against "abd" fails here and moves focus to
		// the confirmation field; two empty fields pass this check and fail the next one.
		if (!pwd.equals(pwdRe)) {
			setErrorMessage(Messages.PasswordKey_passwords_do_not_match);
			this.pwdReText.setFocus();
			return;
		}

		if (pwd.length() == 0) {
			setErrorMessage(Messages.PasswordKey_password_cannot_be_empty);
			this.pwdText.setFocus();
			return;
		}

		// The password is stored only after both checks pass, just before the dialog closes.
		this.password = pwd;
		super.okPressed();
	}

}
