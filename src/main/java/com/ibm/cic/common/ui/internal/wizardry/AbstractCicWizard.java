/*
 * Base JFace wizard that answers user-feedback requests (warning confirmation, cancel
 * confirmation, keep-downloaded-files prompt) by opening a dialog on the UI display and returning
 * the user's choice to the calling thread. Each such method runs its dialog through syncExec on
 * the DisplayKeeper display and hands the answer back through a one-element array. Cancel answers
 * go out to every registered cancel-status listener, while cancel-button state queries go only to
 * the first registered cancel-button listener. The download, exit and suspend-display flags are
 * plain settable state, and dispose empties both listener lists before the superclass disposes the
 * pages.
 */
package com.ibm.cic.common.ui.internal.wizardry;

import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.JettyDataKeeper;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.downloads.FormatUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.dialogs.KeepDownloadedArtifactDlg;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.YesNoErrorDialog;
import com.ibm.cic.common.ui.listeners.CancelButtonStateEvent;
import com.ibm.cic.common.ui.listeners.CancelEvent;
import com.ibm.cic.common.ui.listeners.ICancelButtonStateListener;
import com.ibm.cic.common.ui.listeners.ICancelStatusListener;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractCicWizard extends Wizard implements UserFeedbackProvider {

    protected FormToolkit toolkit;
    
	/** ID of the view to return to from the completion page */
	private final String finishReturnViewId;
	private final String defaultPageTitle;
	
	/**
	 * Starts as true, so the wizard counts as having downloads until
	 * setHasDownloadActivites(false) is called.
	 */
	private boolean hasDownloadActivities = true; 
	
	private boolean allowExit = true;
	private boolean displaySuspend = true;
	
	/**
	 * Raw lists; the add methods skip a listener that is already present (by equals), so each
	 * listener is notified at most once per event.
	 */
	private final List cancelStatusListeners = new ArrayList();
	private final List cancelButtonStateListeners = new ArrayList();
	
	protected boolean isKeepFetchedFilesInvoked = false;
	
	public AbstractCicWizard(String finishReturnViewId, String defaultTitle, ImageDescriptor titleImageDescriptor){
		this.finishReturnViewId = finishReturnViewId;
		defaultPageTitle = defaultTitle;
        
        // A null descriptor leaves the default page image unset.
        if (titleImageDescriptor != null) {
        	setDefaultPageImageDescriptor(titleImageDescriptor);
        }
        
        // Makes JFace show Back and Next buttons even when the wizard has a single page.
        setForcePreviousAndNextButtons(true);
	}
	
    public void setToolkit(FormToolkit toolkit) {
        this.toolkit = toolkit;
    }
	/**
	 * Returns the view to route to from the completion page
	 */
	public String getReturnViewId() {
		return finishReturnViewId;
	}

	/**
	 * Returns the pages that define user navigation.
	 * @return can be <code>null</code> for no pages
	 */
	public IWizardPage[] getPrimaryPages() {
		return null;
	}
	
	/**
	 * Returns a completion page if applicable.
	 * @return can be <code>null</code> for no completion page
	 */
	public abstract IWizardPage getCompletionPage(IStatus initialStatus);
	
	public String getCompletionPageFinishLabel() {
		return Messages.AbstractCicWizardView_button_done;
	}

	public String getFinishLabel() {
        return com.ibm.cic.common.ui.internal.licensePanel.Messages.Wizard_FinishButtonLabel;
    }

	public String getDefaultPageTitle() {
		return defaultPageTitle;
	}
	
	/** @return <code>false</code> if the wizard's finish method should not be called */
	public boolean performDone() {
		return true;
	}

	public boolean performFinish() {
		// Returning false tells JFace the finish request was refused, so the wizard stays open
		// unless a subclass overrides this.
		return false;
	}
	
	public boolean hasDownloadActivities() {
		return hasDownloadActivities;
	}

	/**
	 * Tell the wizard if we have downloads or not. 
	 * @param hasDownload
	 */
	public void setHasDownloadActivites(boolean hasDownload) {
		this.hasDownloadActivities = hasDownload;
	}

	protected String getUserFeedbackTitle() {
        return Messages.CicWizard_warningTitle;
    }
    protected String getDefaultUserFeedbackMessage() {
        return Messages.CicWizard_warningMessage;
    }

    public boolean confirmWithUser(final IStatus status, final boolean statusHasConfirmMessage) {
        // syncExec blocks until run() finishes, so the value the Runnable writes into this array
        // is set before it is read on return.
        final boolean[] result = new boolean[1];
        DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
            public void run() {
                // Only a status whose severity includes WARNING opens a dialog; any other status
                // leaves result[0] false, so the method returns false.
                if (status.matches(IStatus.WARNING)) {        
                    // If the status already carries its own confirmation text, null is passed so
                    // the dialog does not add the default message.
                    String msg = statusHasConfirmMessage ? null : getDefaultUserFeedbackMessage();
                    // In this branch the dialog's return value is ignored and the answer is always
                    // true.
                    if (status.getCode() == Integer.MAX_VALUE) { //if a WrapDetailUIDErrorDialog was handling then we know we must roll back
                        WrapDetailUIDErrorDialog dialog = new WrapDetailUIDErrorDialog(getShell(), Messages.CicWizard_warningTitle, msg, status, IStatus.WARNING);
                        dialog.open();
                        result[0] = true;
                    } else {
                        YesNoErrorDialog dialog = new YesNoErrorDialog(getShell(), getUserFeedbackTitle(), msg, status, IStatus.WARNING);
                        // True only for the Yes button; any other button or closing the dialog
                        // gives false.
                        result[0] = dialog.open() == IDialogConstants.YES_ID;
                    }
                } 
            }
        });
        return result[0];
    }

    public boolean confirmCancelWithUser(final String msg) {
    	final boolean[] result = new boolean[1];
    	// The shell is read on the calling thread and then used inside the Runnable.
    	final Shell shell = getShell();
    	DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
    		public void run() {
    			// A null msg falls back to the default cancel-confirmation text.
    			result[0] = MessageDialog.openQuestion(shell, Messages.ConfirmCancelDlgTitle, msg != null ? msg : Messages.ConfirmCancelDlgMsg);

    		}
    	});
    	
    	// Runs on the calling thread after the dialog closes, so listeners receive both Yes and No
    	// answers.
    	notifyCancelStatusEvent(new CancelEvent(result[0])); // If result[0] is true, set user cancel status
    	return result[0];
    }
    
    protected String getStatusMessage(IStatus status){
    	if (status.matches(IStatus.CANCEL)){
    		return Messages.ActionCanceledMsg;
    	}
    	else return Messages.ActionFailedMsg;
    }
    
    protected String getKeepDownloadedMessage(){
    	return Messages.KeepDownloadedDlgMsg;
    }
    
    protected String getKeepDownloadedDlgTitle(IStatus status){
    	if (status.matches(IStatus.CANCEL)){
    		return Messages.ActionCanceledTitle;
		}else{
			return Messages.ActionFailedTitle;
		}
    }
    
    public boolean keepDownloadedArtifacts(final IStatus status, int downloadedCount, long downloadedSize){
    	final String size = FormatUtil.formatBytes(downloadedSize);
    	final boolean[] result = new boolean[1];
    	final Shell shell = getShell();
    	final String title = getKeepDownloadedDlgTitle(status);
		final String message = getStatusMessage(status);
    	// Binds the count as argument {0} and the formatted size as {1}.
    	final String keepDownloadedFilesMsg = NLS.bind(getKeepDownloadedMessage(), new Object[]{downloadedCount,size});
    	// The incoming status is wrapped as a child of an OK multi-status whose message is the
    	// canceled or failed text, so the dialog shows it as detail.
    	final CicMultiStatus multiStatus = Statuses.ST.createMultiStatus(CicCommonUiPlugin.getPluginId(), IStatus.OK, 0, null, null, message);
    	multiStatus.add(status);
    	// When the UI session is gone, no dialog opens and result[0] stays false, so the
    	// downloaded files are not kept.
    	if (!JettyDataKeeper.INSTANCE.isUISessionDestroyed()) {
    		DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
    			public void run() {
    				KeepDownloadedArtifactDlg dlg = new KeepDownloadedArtifactDlg(shell, title, null, multiStatus, IStatus.CANCEL|IStatus.WARNING|IStatus.ERROR, keepDownloadedFilesMsg);
    				dlg.open();
    				result[0] = dlg.keepDownloadedFiles();
    			}
    		});
    	}
    	// Set even when no dialog was shown, so callers can tell that the prompt step has run.
    	isKeepFetchedFilesInvoked = true;
    	return result[0];
    }
    
    public boolean isKeepFetchedFilesInvoked(){
    	return isKeepFetchedFilesInvoked; 
    }

	public void setCheating(boolean cheating) {
	}

	public boolean isAllowExit() {
		return allowExit;
	}

	public void setAllowExit(boolean allowExit) {
		this.allowExit = allowExit;
	}

	public boolean isDisplaySuspend() {
		return displaySuspend;
	}
	
	public void setDisplaySuspend(boolean displaySuspend){
		this.displaySuspend = displaySuspend;
	}
	
	 public void dispose() {
		  // Listeners are dropped before super.dispose() so that no listener is left referenced
		  // after the wizard is disposed.
		  cancelStatusListeners.clear();
		  cancelButtonStateListeners.clear();
		  super.dispose();
	 }

	 public void addCancelStatusListener(ICancelStatusListener listener) {
		 if (!cancelStatusListeners.contains(listener))
			 cancelStatusListeners.add(listener);
	 }
	 
	 public void removeCancelStatusListener(ICancelStatusListener listener) {
		 cancelStatusListeners.remove(listener);
	 }

	 private void notifyCancelStatusEvent(CancelEvent event) {
		 for (int i = 0; i < cancelStatusListeners.size(); i++) {
			 ICancelStatusListener listener = (ICancelStatusListener) cancelStatusListeners.get(i);
			 listener.notify(event);
		 }
	 }

	 public void addCancelButtonStateListener(ICancelButtonStateListener listener) {
		 if (!cancelButtonStateListeners.contains(listener))
			 cancelButtonStateListeners.add(listener);
	 }
	 
	 public void removeCancelButtonStateListener(ICancelButtonStateListener listener) {
			cancelButtonStateListeners.remove(listener);
	 }

	 protected Boolean notifyCancelButtonStateChanged(CancelButtonStateEvent event) {
		 // Just one to notify at this point!
		 
		 if (cancelButtonStateListeners.size() > 0) {
			 // Only the first registered listener is asked, and its answer is returned as is; with
			 // no listeners the result is Boolean.TRUE.
			 ICancelButtonStateListener listener = (ICancelButtonStateListener) cancelButtonStateListeners.get(0);
			 return listener.notifyCancelButtonState(event);
		 }
		 return Boolean.TRUE;
	 }
}
