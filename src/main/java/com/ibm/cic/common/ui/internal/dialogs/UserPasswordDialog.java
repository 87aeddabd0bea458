/*
 * Prompts for a user name, password, optional domain and a persist choice, and leaves the
 * credential state and its validation to a CredentialPromptConversation built from the constructor
 * arguments. createDialogArea starts the conversation and fills the fields from its text boxes.
 * The domain row and the link row appear only when the conversation supplies those boxes. On OK
 * the trimmed field values and the checkbox state are copied back into the conversation, and the
 * status from its ok() decides: an ERROR keeps the dialog open with the message shown, anything
 * else closes it. Callers then read the outcome through getCredentialInfo and getOkStatus, which
 * forward to the conversation.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.auth.AuthorizationInfo;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialPromptConversation;
import com.ibm.cic.common.downloads.CredentialPromptConversation.SimpleTextBox;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.services.UiServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Specialized password dialog with user name and password.
 */
public class UserPasswordDialog extends TitleAreaDialog {

    /**
     * Holds the credential values; the widgets only mirror them while the dialog is open, and
     * okPressed writes the widget values back before validating.
     */
    private final CredentialPromptConversation conversation;

	private Text uidText;
    private Text pwdText;
    private Text domainText;
    private Button persist;

    private Link messageLink;

    /**
     * Every image held here is disposed when the dialog closes, through disposeMyImages.
     */
    private final Map images= new HashMap();

    public UserPasswordDialog(
    		Shell parentShell,
    		ICredentialValidator validator, 
    		String connectMessage,
    		CredentialRequested requested,
    		CredentialInfo previous)
    {
        super(parentShell);
        this.conversation = new CredentialPromptConversation(validator, connectMessage, requested, previous);
        // Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void create() {
        // The title area exists only after super.create(), so the message and title are set
        // afterwards.
        super.create();
        setMessage(conversation.getConnectMessage());
        setTitle(Messages.UserPasswordDialog_title);
    }
    
    /**
     * Puts a warning icon, aligned top-left, in the first column and wrapping text in the second;
     * the 300-pixel width hint gives the text a preferred width, so it wraps instead of being
     * measured as one long line.
     */
    void createPersistWarning(Composite comp) {
    	
    	Label warningLabel = new Label(comp, SWT.NONE);
    	warningLabel.setImage(getImage(DLG_IMG_MESSAGE_WARNING));
    	warningLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
    	
    	Label warningText = new Label(comp, SWT.WRAP);
    	warningText.setText(Messages.UserPasswordDialog_persist_warning);
    	GridData data = new GridData(GridData.FILL_HORIZONTAL);
    	data.widthHint = 300;
    	warningText.setLayoutData(data);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite parent) {
        // create a composite with standard margins and spacing
        Composite parentComposite = (Composite) super
                .createDialogArea(parent);
        Font font = parentComposite.getFont();

        // create a composite with standard margins and spacing
        Composite comp = new Composite(parentComposite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        comp.setLayout(layout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(gridData);

        // Called before any of the conversation's boxes are read below, so the fields show the
        // values it holds once started.
        conversation.startConversation();

        Label uidLabel = new Label(comp, SWT.NONE);
        uidLabel.setFont(font);
        uidLabel.setText(Messages.UserPasswordDialog_username_label);
        uidText = new Text(comp, SWT.BORDER);
        // Each edit in a field clears the error line left by a failed OK, so the message does not
        // stay on screen after the input has changed.
        uidText.addModifyListener(new ModifyListener() {
          public void modifyText(ModifyEvent e) {
            clearError();
          }
        });
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.horizontalSpan = 1;
        uidText.setLayoutData(data);

        Label pwdLabel = new Label(comp, SWT.NONE);
        pwdLabel.setFont(font);
        pwdLabel.setText(Messages.UserPasswordDialog_password_label);
        pwdText = new Text(comp, SWT.PASSWORD|SWT.BORDER);
        // SWT's Text.setText rejects null, so the password is copied only when the conversation
        // has one.
        if(conversation.getPwdText().getText() != null)
        	pwdText.setText(conversation.getPwdText().getText());
        pwdText.addModifyListener(new ModifyListener() {
          public void modifyText(ModifyEvent e) {
            clearError();
          }
        });
        data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.horizontalSpan = 1;
        pwdText.setLayoutData(data);
        
        // A null domain box means no domain row and domainText stays null; okPressed checks the
        // same box before reading domainText.
        SimpleTextBox domain= conversation.getDomainText(); 
        if (domain != null) {
            Label domainLabel = new Label(comp, SWT.NONE);
            domainLabel.setFont(font);
            domainLabel.setText(Messages.UserPasswordDialog_domain_label);
            domainText = new Text(comp, SWT.BORDER);
            if (domain.getText() != null)
            	domainText.setText(domain.getText());
            domainText.addModifyListener(new ModifyListener() {
              public void modifyText(ModifyEvent e) {
                clearError();
              }
            });
            data = new GridData();
            data.horizontalAlignment = SWT.FILL;
            data.horizontalSpan = 1;
            domainText.setLayoutData(data);
        }
        
        persist = new Button(comp, SWT.CHECK);
        // The checkbox starts from the conversation's persist flag.
        persist.setSelection(conversation.getPersist().getSelection());
        persist.setText(Messages.UserPasswordDialog_persist_btn_label);
    	layout = new GridLayout();
        layout.numColumns = 2;
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 3;
        Composite warning = new Composite(comp, SWT.NONE);
        warning.setLayout(layout);
        warning.setLayoutData(data);
        // The warning composite is always created to take up the row, but it gets content only
        // when the legacy keyring is active.
        if(AuthorizationInfo.isLegacyKeyringActive()) {
        	createPersistWarning(warning);
        }

        Dialog.applyDialogFont(parent);

        SimpleTextBox links= conversation.getLinksText();
        if (links != null) {
            messageLink = new Link(comp, SWT.WRAP | SWT.READ_ONLY);
            messageLink.setText(links.getText());
            data= new GridData();
            data.horizontalAlignment = SWT.FILL;
            data.horizontalSpan = 2;
            messageLink.setLayoutData(data);
            messageLink.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    if (!UiServices.getInstance().launchProgram(event.text)) {
                        // The link target could not be launched, so report the error.
                        String msg = NLS.bind(Messages.UserPasswordDialog_launchFailed_msg, event.text);
                        IStatus status = new Status(IStatus.ERROR, CicCommonUiPlugin.getPluginId(), -1, msg, null);
                        WrapDetailUIDErrorDialog.openError(getParentShell(), Messages.UserPasswordDialog_title, null, status);
                    }
                }
            });
        }
        
        // Focus goes to the user name field when there is no stored user name, to the password
        // field when there is a user name but no password, and back to the user name when both
        // exist; for example, user "bob" with an empty password puts the cursor in the password
        // field.
        if (conversation.getUidText().isNonEmptyText()) {
        	uidText.setText(conversation.getUidText().getText());
        	if (conversation.getPwdText().isNonEmptyText()) {
        		pwdText.setText(conversation.getPwdText().getText());
        		uidText.setFocus();
        	} else
        		pwdText.setFocus();
        } else
        	uidText.setFocus();

        return parentComposite;
    }

    private void clearError() {
        // Passing null removes the error line from the title area.
        setErrorMessage(null);
    }

    protected void modifyPathText() {
        clearError();

    }

    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.UserPasswordDialog_title);
        super.configureShell(newShell);
    }

    protected void cancelPressed() {
        super.cancelPressed();
    }

    protected void okPressed() {
    	// Both values are trimmed, so spaces typed around either value are dropped before the
    	// conversation sees them.
    	String uid= uidText.getText().trim();
    	String pwd= pwdText.getText().trim();
    	conversation.getUidText().setText(uid);
    	conversation.getPwdText().setText(pwd);
    	SimpleTextBox domain= conversation.getDomainText(); 
    	if (domain != null)
    		conversation.getDomainText().setText(domainText.getText().trim());
    	conversation.getPersist().setSelection(persist.getSelection());
    	
        // Only an ERROR severity keeps the dialog open and shows the status message; an OK, INFO
        // or WARNING status closes it through super.okPressed().
        IStatus okStatus= conversation.ok();
		if (okStatus.matches(IStatus.ERROR))
			setErrorMessage(okStatus.getMessage());
		else
			super.okPressed();
    }

	public CredentialInfo getCredentialInfo() {
		// Read from the conversation, not from the widgets, so this still works after close has
		// disposed them.
		return conversation.getCredentialInfo();
	}
	
	public IStatus getOkStatus() {
		return conversation.getOkStatus();
	}

	public boolean close() {
		// Images are disposed before the shell and its widgets are closed.
		disposeMyImages();
		return super.close();
	}

	private void disposeMyImages() {
		for (Iterator iter= images.values().iterator(); iter.hasNext();) {
			((Image)iter.next()).dispose();
		}
	}
}
