/*
 * Answers user-feedback questions with fixed results: cancels are always confirmed, downloaded
 * artifacts are never kept, and confirmWithUser shows the status in a PaErrorDialog and then
 * returns true, whatever the user does.
 */
package com.ibm.cic.common.ui.internal.misc;

import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.core.runtime.IStatus;

public class PaUserFeedbackProvider implements UserFeedbackProvider {

    public boolean confirmCancelWithUser(String msg) {
        return true;
    }

    public boolean confirmWithUser(IStatus status, boolean statusHasConfirmMessage) {
        // syncExec runs the dialog on the display's UI thread and makes the calling thread wait
        // until run returns.
        DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
            public void run() {
                PaErrorDialog d = new PaErrorDialog(CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell(), Messages.PaFeedback_warningTitle, null, status, IStatus.ERROR);
                d.open();
            }
        });

        return true;
    }

    public boolean keepDownloadedArtifacts(IStatus status, int downloadedCount, long downloadedSize) {
        return false;
    }

}
