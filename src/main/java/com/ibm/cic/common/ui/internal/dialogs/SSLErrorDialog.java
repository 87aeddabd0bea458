/*
 * Shows an error dialog for an SSL problem that asks the user how to continue, with OK and Cancel
 * buttons passed to the YesNoErrorDialog base. createMessageArea adds an explanatory label, a
 * question and three radio buttons below the base message. Each radio's listener writes its code
 * into modeSelection. Callers read that code through getModeSelection once the dialog has closed.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SSLErrorDialog extends YesNoErrorDialog {

	private Label sslMsgLabel;
	private Label questionLabel;
	private Button permanentButton;
	private Button sessionOnlyButton;
	private Button secureModeButton;
	// 1 = nonsecure permanently, 2 = nonsecure for this session, 3 = secure mode
	private int modeSelection = 2;
	private final String toolName;

	public SSLErrorDialog(Shell parentShell, IStatus status, int displayMask, String toolName) {
		super(parentShell, Messages.SSLDialog_title, NLS.bind(Messages.SSLDialog_msg, toolName), status, displayMask, JFaceResources.getString("ok"), JFaceResources.getString("cancel")); //$NON-NLS-1$ //$NON-NLS-2$
		// Sets the inherited message field to the same toolName-bound text that was passed to
		// super.
		message = NLS.bind(Messages.SSLDialog_msg, toolName);
		this.toolName = toolName;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Control control = super.createMessageArea(composite);
		Font font = composite.getFont();

		// The empty label spans both columns and adds space between the base message and the SSL
		// text.
		Label filler = new Label(composite, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		filler.setLayoutData(gd);

		sslMsgLabel = new Label(composite, SWT.WRAP);
		sslMsgLabel.setText(NLS.bind(Messages.SSLDialog_linkMsg, toolName));
		sslMsgLabel.setFont(font);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
		// A width hint of 300 dialog units makes the wrapping label break its text at this width,
		// so long messages do not stretch the dialog.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		data.horizontalSpan = 2;
		sslMsgLabel.setLayoutData(data);

		questionLabel = new Label(composite, SWT.WRAP);
		questionLabel.setText(Messages.SSLDialog_questionLabel);
		questionLabel.setFont(font);
		data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
		data.widthHint = convertHorizontalDLUsToPixels(300);
		data.horizontalSpan = 2;
		questionLabel.setLayoutData(data);

		// The radios share this group as their parent, so SWT lets only one of them be selected at
		// a time.
		Group buttonGroup = new Group(composite, SWT.NONE);
		buttonGroup.setLayout(new GridLayout());
		data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
		data.widthHint = convertHorizontalDLUsToPixels(300);
		data.horizontalSpan = 2;
		buttonGroup.setLayoutData(data);

		permanentButton = new Button(buttonGroup, SWT.RADIO);
		permanentButton.setFont(font);
		permanentButton.setText(Messages.SSLDialog_buttonNonsecureMode_Permanent);
		permanentButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each listener stores the code for its radio when the user picks it: 1 for
				// permanent, 2 for this session only, 3 for secure mode.
				modeSelection = 1;
			}
		});

		sessionOnlyButton = new Button(buttonGroup, SWT.RADIO);
		sessionOnlyButton.setFont(font);
		sessionOnlyButton.setText(Messages.SSLDialog_buttonNonsecureMode_Session);
		// The session-only radio starts selected to match modeSelection's initial value of 2. If
		// only one of the two defaults changes, getModeSelection returns a value the UI does not
		// show until the user clicks a radio.
		sessionOnlyButton.setSelection(true);
		sessionOnlyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeSelection = 2;
			}
		});
		secureModeButton = new Button(buttonGroup, SWT.RADIO);
		secureModeButton.setFont(font);
		secureModeButton.setText(Messages.SSLDialog_buttonSecureMode);
		secureModeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeSelection = 3;
			}
		});

		// Returns the base class's control and not any of the widgets added here.
		return control;
	}

	/**
	 * Returns 1, 2 or 3. It is meaningful only after createMessageArea has run and the user has
	 * had the chance to choose.
	 */
	public int getModeSelection() {
		return modeSelection;
	}

}
