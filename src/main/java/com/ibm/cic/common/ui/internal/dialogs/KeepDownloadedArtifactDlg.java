/*
 * Error dialog with an extra wrapped message and two radio buttons that let the user keep or
 * remove downloaded files. After the dialog closes, keepDownloadedFiles reports which option was
 * chosen.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class KeepDownloadedArtifactDlg extends WrapDetailUIDErrorDialog {

	private final String keepDownloadedArtifactMsg;
	private Button keepArtifacts;
	private Button deleteArtifacts;
	/**
	 * Starts true to match the keep button, which is preselected below.
	 */
	private boolean keepFiles = true;

	public KeepDownloadedArtifactDlg(Shell parentShell, String dialogTitle, String message,
			IStatus status, int displayMask, String msg) {
		super(parentShell, dialogTitle, message, status, displayMask);
		keepDownloadedArtifactMsg = msg;
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);

		Label keepDownloadedFiles = new Label(comp, SWT.WRAP);
		keepDownloadedFiles.setText(keepDownloadedArtifactMsg);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// The label spans two columns of the composite returned by the superclass, and its width
		// hint makes the text wrap.
		data.horizontalSpan = 2;
		data.widthHint = 350;
		keepDownloadedFiles.setLayoutData(data);

		keepArtifacts = new Button(comp, SWT.RADIO);
		keepArtifacts.setText(Messages.KeepDownloadedFiles);
		keepArtifacts.setSelection(true);
		// Only the keep button has a listener. The two radio buttons share a parent, so choosing
		// remove deselects keep and SWT fires keep's selection event, which sets the flag to
		// false.
		keepArtifacts.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (keepArtifacts.getSelection()) {
					keepFiles = true;
				} else {
					keepFiles = false;
				}
			}
		});

		deleteArtifacts = new Button(comp, SWT.RADIO);
		deleteArtifacts.setText(Messages.RemoveDownloadedFiles);
		return comp;
	}

	public boolean keepDownloadedFiles() {
		return keepFiles;
	}
}
