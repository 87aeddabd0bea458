/*
 * An integer preference editor for a port number, fixed to the range 0 to 65535 with a
 * five-character text limit and an out-of-range error message set in every constructor. A disabled
 * text control is always valid, and storing from a disabled field ignores unparseable text. Calls
 * that try to change the range are rejected.
 */
package com.ibm.cic.common.ui.internal.preferences;

import com.ibm.cic.common.core.sharedUI.Messages;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PortFieldEditor extends IntegerFieldEditor {

	private static final int MIN_PORT = 0;
	private static final int MAX_PORT = 65535;

	public PortFieldEditor() {
		init();
	}

	public PortFieldEditor(String name, String labelText, Composite parent, int textLimit) {
		super(name, labelText, parent, textLimit);
		init();
	}

	public PortFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
		init();
	}

	private void init() {
		// Calls the superclass directly because this class's own setValidRange always throws.
		super.setValidRange(MIN_PORT, MAX_PORT);

		// "65535" has five characters, so at most five digits can be typed.
		setTextLimit(Integer.toString(MAX_PORT).length());
		setErrorMessage(Messages.ProxyPreferencePage_PortField_OutOfRangeError);
	}

	@Override
	public void setValidRange(int min, int max) {
		// hidden
		throw new UnsupportedOperationException();
	}

	@Override
	protected void doStore() {
		// When the field is disabled, a NumberFormatException from the superclass store is
		// swallowed, so leftover non-numeric text does not break saving; when enabled, it
		// propagates.
		boolean catchErrorsSilent = !getTextControl().getEnabled();
		if (catchErrorsSilent) {
			try {
				super.doStore();
			} catch (NumberFormatException e) {
				// ignore
			}
		} else {
			super.doStore();
		}
	}

	@Override
	public boolean checkState() {
		Text text = getTextControl();
		// Unlike isValid, a missing text control counts as invalid here.
		if (text == null) {
			return false;
		}

		boolean enabled = text.getEnabled();
		if (!enabled) {
			clearErrorMessage();
			return true; //always valid if disabled
		}

		String numberString = text.getText();
		try {
			// Example: "8080" passes and clears the error; "70000" parses but is above 65535 and
			// shows the error; "abc" or an empty string throws and also shows the error.
			int number = Integer.parseInt(numberString);
			if (number >= MIN_PORT && number <= MAX_PORT) {
				clearErrorMessage();
				return true;
			}
			showErrorMessage();
			return false;

		} catch (NumberFormatException e1) {
			showErrorMessage();
		}

		return false;
	}

	/**
	 * Same rule as checkState (enabled text must be a number from 0 to 65535), but with no change
	 * to the error message shown.
	 */
	@Override
	public boolean isValid() {
		Text textField = getTextControl();
		if (textField == null) {
			return true;
		}
		boolean enabled = textField.getEnabled();
		if (!enabled) {
			return true;
		}
		try {
			int number = Integer.parseInt(textField.getText());
			return number >= MIN_PORT && number <= MAX_PORT;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
