package com.ibm.cic.common.ui.tests.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.dialogs.StorageUICallback;
import com.ibm.cic.common.ui.tests.UiTest;

import org.eclipse.equinox.internal.security.auth.nls.SecAuthMessages;
import org.eclipse.equinox.internal.security.storage.CallbacksProvider;
import org.eclipse.equinox.internal.security.storage.friends.IUICallbacks;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

/** Equinox secure storage finds StorageUICallback through its UI extension and asks through it. */
public class StorageUICallbackTest {

	@Test
	public void secureStorageAsksThroughTheCallback() {
		IUICallbacks callback = CallbacksProvider.getDefault().getCallback();
		assertTrue(String.valueOf(callback), callback instanceof StorageUICallback);
		assertTrue("prompts allowed", CallbacksProvider.getDefault().runningUI()); //$NON-NLS-1$
		// Equinox's question before it overwrites a storage file changed by another program: yes, no dialog.
		assertEquals(Boolean.TRUE, callback.ask(SecAuthMessages.fileModifiedMsg));
		String message = "The storage could not be read."; //$NON-NLS-1$
		Boolean answer = UiTest.whileOpen(() -> callback.ask(message), shell -> {
			assertEquals(Messages.generalDialogTitle, shell.getText());
			assertTrue(UiTest.find(shell, Label.class, l -> l.getText().equals(message)) != null);
			UiTest.click(UiTest.button(shell, "OK")); //$NON-NLS-1$
		});
		assertEquals(Boolean.TRUE, answer);
	}
}
