package com.ibm.cic.common.ui.internal.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * An error dialog that asks a question: Yes and No replace OK, and open() returns
 * IDialogConstants.YES_ID or NO_ID. The status message is shown, followed by the caller's message
 * (the question) when one is given.
 */
public class YesNoErrorDialog extends WrapDetailUIDErrorDialog {

	private final String yesLabel;
	private final String noLabel;

	public YesNoErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		this(parentShell, dialogTitle, message, status, displayMask, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL);
	}

	public YesNoErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask,
			String yesLabel, String noLabel) {
		super(parentShell, dialogTitle, message, status, displayMask);
		if (message != null && message.length() > 0) {
			this.message = this.message + "\n\n" + message; //$NON-NLS-1$
		}
		this.yesLabel = yesLabel;
		this.noLabel = noLabel;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.YES_ID, yesLabel, true);
		createButton(parent, IDialogConstants.NO_ID, noLabel, false);
		createDetailsButton(parent);
	}

	protected void buttonPressed(int id) {
		if (id == IDialogConstants.YES_ID || id == IDialogConstants.NO_ID) {
			setReturnCode(id);
			close();
		} else {
			super.buttonPressed(id);
		}
	}
}
