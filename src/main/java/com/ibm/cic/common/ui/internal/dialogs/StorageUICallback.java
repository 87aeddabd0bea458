/*
 * Handles Equinox secure-storage UI callbacks. Password-recovery setup does nothing, and storage
 * tasks run at once on the calling thread. ask accepts the file-modified message without prompting
 * and returns null when no UI is running. For any other message it shows msg in a blocking error
 * dialog and returns true.
 */
package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.utils.WindowUtils;

import org.eclipse.equinox.internal.security.auth.nls.SecAuthMessages;
import org.eclipse.equinox.internal.security.storage.friends.IStorageTask;
import org.eclipse.equinox.internal.security.storage.friends.IUICallbacks;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class StorageUICallback implements IUICallbacks {

	public void setupPasswordRecovery(int messageId, String bundlePath, IPreferencesContainer preferencesContainer) {
	}

	public Boolean ask(final String msg) {
		if (msg.equals(SecAuthMessages.fileModifiedMsg))
			return true;
		
		if (!WindowUtils.runningUI())
			return null; //headless
		
		// syncExec blocks until the user dismisses the dialog, so ask can be called from a non-UI
		// thread.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(WindowUtils.calculateShell(), Messages.generalDialogTitle, msg);
			}
		});
		return true;
	}

	public void execute(IStorageTask callback) throws StorageException {
		callback.execute();
	}

	public boolean runningUI() {
		return WindowUtils.runningUI();
	}

}
