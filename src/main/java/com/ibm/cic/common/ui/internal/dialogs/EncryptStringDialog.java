/*
 * Shows a string alongside an encrypted form of it in a resizable titled dialog. The encrypted
 * field is filled when the dialog area is built and again each time OK is pressed, both times from
 * the trimmed input. Editing the input clears any error message, but the encrypted field is only
 * refreshed by OK.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;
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

/**
 * Dialog for encrypting user input.
 *
 */
public class EncryptStringDialog extends TitleAreaDialog {

	private Text stringToEncrypt;
	private Text encryptedString;
	private String m_strToEncrypt;
	
	/**
	 * The string is put into the input field when the dialog area is built, so it must not be null
	 * by then.
	 */
	public EncryptStringDialog(Shell parentShell, String strToEncrypt) {
		super(parentShell);		
		setShellStyle(getShellStyle() | SWT.RESIZE);
		m_strToEncrypt = strToEncrypt;
	}
	
	/**
	 * The title and message are set after super.create, because the title area only exists once
	 * the dialog has been created.
	 */
	public void create() {
		super.create();
		setMessage(Messages.EncryptString_title_explanation);
		setTitle(Messages.EncryptString_title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		Font font = parentComposite.getFont();
        
		Composite comp = new Composite(parentComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		comp.setLayoutData(gridData);

		// fill in space for title if applicable
		Label fillerLabel = new Label(comp, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		fillerLabel.setLayoutData(gd);

		// create widgets for the input string and its encrypted form
		Label pwdLabel = new Label(comp, SWT.NONE);
		pwdLabel.setFont(font);
		pwdLabel.setText(Messages.EncryptString_string_to_encrypt_label);
		stringToEncrypt = new Text(comp, SWT.BORDER);
		stringToEncrypt.setText(m_strToEncrypt);
        stringToEncrypt.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                clearError();
            }
        });
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = false;
		stringToEncrypt.setLayoutData(data);
		
		Label pwdReLabel = new Label(comp, SWT.NONE);
		pwdReLabel.setFont(font);
		pwdReLabel.setText(Messages.EncryptString_encrypted_string_label);
		encryptedString = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		// The initial value is encrypted from the trimmed input, so leading or trailing spaces in
		// the given string do not reach the encrypted form.
		encryptedString.setText(EncryptionUtils.encrypt(stringToEncrypt.getText().trim()));
        // The field is read-only, so this listener fires only when the code itself sets new
        // encrypted text.
        encryptedString.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                clearError();
            }
        });
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = false;
		encryptedString.setLayoutData(data);

		return parentComposite;
	}
	
	private void clearError() {
		setErrorMessage(null);		
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.EncryptString_title);
		// The title is set before calling the superclass so the shell is titled before its default
		// setup runs.
		super.configureShell(newShell);
	}
	
	/**
	 * Trims the input in place and then encrypts the trimmed text into the read-only field. The
	 * superclass OK handling is not called, so OK serves as the step that recomputes the encrypted
	 * value.
	 */
	protected void okPressed() {
		stringToEncrypt.setText(stringToEncrypt.getText().trim());
		encryptedString.setText(EncryptionUtils.encrypt(stringToEncrypt.getText()));
	}
}
