/*
 * Asks the user for a repository location and tries to open it when OK is pressed. The field
 * starts with the old repository's location string; a file chooser filtered to repository files
 * can replace it, and any edit clears the error area. OK passes the trimmed path to the
 * IRepositoryOpener and keeps the status. The dialog closes on OK or warning results, showing
 * information or a warning first when needed; any other result opens an error dialog and leaves
 * this one open. A flag chooses whether the second button reads Abort or Cancel, and both act as
 * cancel.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.sharedUI.IRepositoryOpener;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.services.UiServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OpenRepositoryDialog extends TitleAreaDialog {
	
	private final String dlgTitle;
	private Text pathText;
	private Button browseButton;
	private final Map images = new HashMap();
	/**
	 * Performs the open-and-validate work when OK is pressed.
	 */
	private final IRepositoryOpener opener;
	/**
	 * Supplies only the initial path; a null value would fail in createDialogArea when the
	 * location string is read.
	 */
	private final IRepositoryInfo oldRepoInfo;
	private IStatus okStatus;
	private final ImageDescriptor titleImageDescriptor; 
	/**
	 * Kept so clearError can restore it after an error has been cleared.
	 */
	private final String message;
	private final String prompt;
	/**
	 * True shows an Abort button instead of Cancel; buttonPressed treats both the same way.
	 */
	private final boolean wantAbort;
	
	public OpenRepositoryDialog(Shell parentShell, IRepositoryOpener opener,
			IRepositoryInfo oldRepoInfo, String title,
			ImageDescriptor titleImageDescriptor, String message, String prompt,
			String browseMessage, boolean wantAbort)  {
		super(parentShell);
		this.dlgTitle = title;
		this.titleImageDescriptor=titleImageDescriptor;
		this.message=message;
		this.prompt=prompt;
		this.opener=opener;
		this.oldRepoInfo=oldRepoInfo;
		this.wantAbort=wantAbort;
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
	}
	
	public void create() {
		super.create();
		setTitle(this.dlgTitle);
		// Without a descriptor, the default title image of the title area is left in place.
		if(this.titleImageDescriptor!=null){
			setTitleImage(getImageItem(this.titleImageDescriptor));
		}
		setMessage(this.message);
	}

	
	/**
	 * Create the text area of the dialog.
	 * 
	 * @param parent The parent <code>Composite</code>of the dialog.
	 * @return <code>Control</code>.
	 */
	protected Control createDialogArea(Composite parent) {

		Composite parentComposite = (Composite) super.createDialogArea(parent);
		Font font = parentComposite.getFont();
		Composite comp = new Composite(parentComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		comp.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 350;
		comp.setLayoutData(gridData);

		Label promptLabel = new Label(comp, SWT.WRAP);

		promptLabel.setFont(font);
		promptLabel.setText(this.prompt);
		promptLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		/* Create the text control for the browsePath. */
		this.pathText = new Text(comp, SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		this.pathText.setLayoutData(data);
		this.pathText.setFont(font);
		// Starts from the old repository's location so the user can edit rather than retype it.
		this.pathText.setText(this.oldRepoInfo.getLocationStr());
		this.pathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				modifyPathText();
			}
		});

		this.browseButton = new Button(comp, SWT.PUSH);
		this.browseButton.setFont(font);
		data = new GridData();
		data.horizontalAlignment = GridData.END;
		this.browseButton.setLayoutData(data);
		this.browseButton.setText(Messages.OpenRepositoryDialog_browseButtonText);

		this.browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				browseButtonPressed();
			}
		});

		return parentComposite;
	}

	private void clearError() {
		setErrorMessage(null);
		setMessage(this.message);
	}

	protected void modifyPathText() {
		clearError();
	}

	/**
	 * Open an appropriate input dialog for the receiver and if successfully populate the path single
	 * path.
	 */
	protected void browseButtonPressed(){
	
		// One filter entry whose semicolon-separated patterns match the two named files and any
		// jar or zip. The chooser opens at the current field text, and a null result (no file
		// chosen) leaves the field alone.
		String selectedDirectoryName =  UiServices.getInstance()
		    .getFileDialog(getShell())
		    .filterExtensions("repository.config;diskTag.inf;*.jar;*.zip").filterPath(pathText.getText())
		    .title(Messages.AddRepositoryDlg_selectRepTitle)
		    .run ();
		
		if(selectedDirectoryName != null) {			
			pathText.setText(selectedDirectoryName);
			clearError();
		}
	}
	
	protected void configureShell(Shell newShell) {
		newShell.setText(this.dlgTitle);
		super.configureShell(newShell);
	}
	
	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and either Abort or Cancel button
		createButton(parent, IDialogConstants.OK_ID, JFaceResources.getString("ok"), true); //$NON-NLS-1$
		// The second button is created under either the Abort or the Cancel id, never both.
		if (this.wantAbort){			
			createButton(parent, IDialogConstants.ABORT_ID, JFaceResources.getString("abort"), false); //$NON-NLS-1$
		}else{
			createButton(parent, IDialogConstants.CANCEL_ID, JFaceResources.getString("cancel"), false); //$NON-NLS-1$
		}
		
	}



	public Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}

	/**
	 * Abort and Cancel both route to cancelPressed, so the return code is the same for either; any
	 * other button id is ignored.
	 */
	protected void buttonPressed(int buttonId) {
		
		if (buttonId == IDialogConstants.CANCEL_ID || buttonId == IDialogConstants.ABORT_ID) {
			cancelPressed();
		} else if (buttonId == IDialogConstants.OK_ID) {
			okPressed();
		}
	}
	
	protected void okPressed() {
		// Trimmed so that whitespace around a typed path does not reach the opener.
		String path = pathText.getText().trim();

		// Runs synchronously inside the button callback with a monitor that shows no progress.
		this.okStatus = this.opener.openAndValidateRepository(path, new NullProgressMonitor());

		// isOK holds only for OK severity. OK closes, optionally after an information box; WARNING
		// shows a warning and then closes; every other severity, including INFO and CANCEL,
		// reaches the error branch and the dialog stays open.
		if (this.okStatus.isOK()) {
			// Some successful results carry a message meant for the user; the shared utility
			// decides whether this status is one of them.
			if (CommonSharedUIUtils.isRepositoryOpenerOKMessage(this.okStatus)){
				MessageDialog.openInformation(getShell(), 
						com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo,
						this.okStatus.getMessage());
                
			}
			super.okPressed();
		} else if (this.okStatus.getSeverity()==IStatus.WARNING){
			MessageDialog.openWarning(getShell(), 
					com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepWarning,
					this.okStatus.getMessage());
			super.okPressed();
		}else {
	        // Shows the failure with its info and error entries, then returns, leaving this dialog
	        // open for another attempt.
	        WrapDetailUIDErrorDialog msgDialog = new WrapDetailUIDErrorDialog(getShell(), null, null, this.okStatus,IStatus.INFO | IStatus.ERROR);
	        msgDialog.open();
	    }
}
	
	/**
	 * Null until OK has been pressed; afterwards it holds the latest opener result, including
	 * failures that kept the dialog open.
	 */
	public IStatus getOkStatus() {
		return this.okStatus;
	}
	
	
	/**
	 * Returns null for a null descriptor; otherwise it creates each image once and returns the
	 * cached copy after that.
	 */
	private Image getImageItem(ImageDescriptor imageDes) {
		if (imageDes != null) {
			Image image = (Image) this.images.get(imageDes);
			if (image == null) {
				image = imageDes.createImage();
				this.images.put(imageDes, image);
			}
			return image;
		}
		
		return null;
	}
	
	public boolean close() {
		// Images created by getImageItem belong to this dialog and are disposed before the shell
		// closes.
		disposeMyImages();
		return super.close();
	}

	private void disposeMyImages() {
		for (Iterator iter = this.images.values().iterator(); iter.hasNext();) {
			((Image) iter.next()).dispose();
		}
		
	}

}
