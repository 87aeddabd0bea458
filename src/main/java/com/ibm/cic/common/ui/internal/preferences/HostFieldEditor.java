/*
 * A string preference editor for a host name that treats the field as valid when its enabled text
 * control holds at least one non-blank character, or when the control is disabled. Both checkState
 * and isValid apply this same rule, but only checkState shows or clears the invalid-host error
 * message. Example: "   " in an enabled field is invalid, while the same text in a disabled field
 * is valid.
 */
package com.ibm.cic.common.ui.internal.preferences;

import com.ibm.cic.common.core.sharedUI.Messages;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class HostFieldEditor extends StringFieldEditor {

	public HostFieldEditor() {
	}

	public HostFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	public HostFieldEditor(String name, String labelText, int width, Composite parent) {
		super(name, labelText, width, parent);
	}

	public HostFieldEditor(String name, String labelText, int width, int strategy, Composite parent) {
		super(name, labelText, width, strategy, parent);
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
	}

	@Override
	public boolean checkState() {

		Text textField = getTextControl();
		// Before the text control exists there is nothing to check, so the editor reports valid.
		if (textField == null) {
			return true;
		}

		boolean enabled = textField.getEnabled();
		String txt = textField.getText();
		// Trimming makes whitespace-only input count as empty; a disabled field passes whatever it
		// holds.
		boolean result = txt.trim().length() > 0 || !enabled;
		if (result) {
			clearErrorMessage();
		} else {
			showErrorMessage(Messages.ProxyPreferencePage_HostField_invalidHost);
		}
		return result;
	}

	@Override
	public boolean isValid() {
		Text textField = getTextControl();
		if (textField == null) {
			return true;
		}

		boolean enabled = textField.getEnabled();
		String txt = textField.getText();
		return txt.trim().length() > 0 || !enabled;
	}

}
