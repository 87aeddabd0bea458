/*
 * Handles link events by passing the event text to the UI services launcher. If the launch fails,
 * the failure message is bound with that text into an error status. The status is shown in an
 * error dialog over the given shell, or only logged when the listener was built without a shell.
 */
package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.services.UiServices;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Listener on FormText links 
 */
public class LinkListener implements Listener {
    private static final Logger logger = Logger.getLogger(LinkListener.class);

    final private String title;
    final private String launchFailureMessage;
    final private Shell shell;
    
    public LinkListener(Shell shell, String title, String launchFailureMessage) {
        super();
        this.shell = shell;
        // Null title and message become empty strings, so NLS.bind and the dialog never receive
        // null from this listener.
        this.title = title != null ? title : ""; //$NON-NLS-1$
        this.launchFailureMessage = launchFailureMessage != null ? launchFailureMessage : ""; //$NON-NLS-1$
    }

    public void handleEvent(Event event) {
        // The launch result alone decides whether anything is reported; a successful launch
        // produces no feedback.
        if (!UiServices.getInstance().launchProgram(event.text)) {
            String msg = NLS.bind(launchFailureMessage, event.text);
            IStatus status = new Status(IStatus.ERROR, CicCommonUiPlugin.getPluginId(), -1, msg, null);
            if (shell != null) {
            	WrapDetailUIDErrorDialog.openError(shell, title, null, status);
            }
            else {
            	logger.error(msg);
            }
        }
    }
    
}
