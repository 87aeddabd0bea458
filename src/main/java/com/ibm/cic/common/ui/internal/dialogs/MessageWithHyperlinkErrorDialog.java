/*
 * Error dialog whose message is shown as a clickable Link instead of a plain label. Activating a
 * link asks the UI services to launch its target, and a failed launch opens a second error dialog
 * naming the target. The constructor reloads the message with its anchors intact, and
 * createMessageArea swaps the base label for the link. The static openError methods build the
 * dialog and open it.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.services.UiServices;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class MessageWithHyperlinkErrorDialog extends WrapDetailUIDErrorDialog {

	protected Link messageLink;

	public MessageWithHyperlinkErrorDialog(Shell parentShell, String dialogTitle, String message,
			IStatus status, int displayMask) {
		super(parentShell, dialogTitle, message, status, displayMask);
		// The base class strips the anchors from the message; the link needs them.
		this.message = StatusUtil.fixMultiStatusNoMsgProblem(status).getMessage();
	}

	protected Control createMessageArea(Composite composite) {
		Control messageArea = super.createMessageArea(composite);
		// When the base class made no message label, nothing is replaced and messageLink stays
		// null.
		if (messageLabel != null) {
			// Dispose message label and replaced with link one in order to add
			// the selection listener
			Object layoutData = messageLabel.getLayoutData();
			// The label's layout data is read before disposal and reused, so the link is sized the
			// same way in the grid.
			messageLabel.dispose();

			messageLink = new Link(composite, SWT.WRAP | SWT.READ_ONLY);
			messageLink.setLayoutData(layoutData);
			messageLink.setText(message);
			messageLink.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// For an SWT Link selection, event.text is the anchor's href, or the anchor
					// text when no href is given.
					if (!UiServices.getInstance().launchProgram(event.text)) {
						String msg = NLS.bind(Messages.LinkActivation_launchFailed_msg, event.text); 
						IStatus status = new Status(IStatus.ERROR, CicCommonUiPlugin.getPluginId(),
								-1, msg, null);
						WrapDetailUIDErrorDialog.openError(getParentShell(), null, null, status);
					}
				}
			});
		}
		return messageArea;
	}

	
	/**
	 * Utility to display an expandable error dialog generated from an
	 * IStatus.
	 */
	public static int openError(final Shell parent, final String dialogTitle, final String message, final IStatus status) {
		// Passes a mask covering OK, info, warning and error, so entries of any of these
		// severities are shown.
		return openError(parent, dialogTitle, message, status,
			IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
	}
	
	/**
	 * Utility to display an expandable error dialog generated from an
	 * IStatus.
	 */
	public static int openError(Shell parentShell,
		String title,
		String message,
		IStatus status,
		int displayMask) {
		MessageWithHyperlinkErrorDialog dialog = new MessageWithHyperlinkErrorDialog(parentShell, title, message,
			status, displayMask);

		// Returns the code from open, which reports how the dialog was closed.
		return dialog.open();
	}

}
