package com.ibm.cic.common.ui.tests.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.auth.PasswordManager;
import com.ibm.cic.common.core.sharedUI.Messages;
import com.ibm.cic.common.ui.internal.preferences.StoragePreferencePage;
import com.ibm.cic.common.ui.tests.UiTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesMapper;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The secure storage page in the workbench preference dialog, on a storage file of the test's
 * own: the launcher's -eclipse.keyring argument is set for the test, as a command line would.
 */
public class StoragePreferencePageTest {
	private static final String PAGE = "com.ibm.cic.common.ui.internal.preferences.StoragePreferencePage"; //$NON-NLS-1$
	private static final String SECRET = "s3cret"; //$NON-NLS-1$

	private static EnvironmentInfo environment;
	private static String[] args;
	private File dir;
	private File storage;
	private PreferenceDialog dialog;

	@Before
	public void useOwnStorage() throws Exception {
		dir = UiTest.tempDir("storage"); //$NON-NLS-1$
		storage = new File(dir, "secure_storage"); //$NON-NLS-1$
		commandLine("-eclipse.keyring", storage.getPath()); //$NON-NLS-1$
	}

	@After
	public void restore() throws Exception {
		if (dialog != null)
			dialog.close();
		commandLine();
		for (File file : dir.listFiles())
			file.delete();
		dir.delete();
	}

	/** The application's arguments (as first seen) plus these; the default storage is opened anew from them. */
	public static void commandLine(String... more) throws Exception {
		if (environment == null) {
			BundleContext context = FrameworkUtil.getBundle(Platform.class).getBundleContext();
			environment = context.getService(context.getServiceReference(EnvironmentInfo.class));
			args = environment.getNonFrameworkArgs();
		}
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(Arrays.asList(more));
		environment.getClass().getMethod("setAppArgs", String[].class).invoke(environment, (Object) all.toArray(new String[0])); //$NON-NLS-1$
		SecurePreferencesMapper.clearDefault();
	}

	/** Writes the secret encrypted; a new storage takes its password as the stored usage says. */
	private static void putSecret() throws Exception {
		SecurePreferencesFactory.getDefault().node("test").put("secret", SECRET, true); //$NON-NLS-1$ //$NON-NLS-2$
		SecurePreferencesFactory.getDefault().flush();
	}

	/** Opens the storage file anew, as the next session does, and reads the secret; the prompts go to the drivers. */
	@SafeVarargs
	private static String readSecretAfterRestart(Consumer<Shell>... prompts) {
		SecurePreferencesMapper.clearDefault();
		String[] secret = new String[1];
		answering(() -> run(() -> secret[0] = SecurePreferencesFactory.getDefault().node("test").get("secret", null)), prompts); //$NON-NLS-1$ //$NON-NLS-2$
		return secret[0];
	}

	private Shell openPage() {
		dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE, new String[] { PAGE }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertTrue(dialog.getSelectedPage() instanceof StoragePreferencePage);
		return dialog.getShell();
	}

	private static Button masterPasswordBox(Shell shell) {
		return UiTest.button(shell, com.ibm.cic.common.ui.internal.Messages.SecureStoragePreferencePage_UseMasterPassword_label);
	}

	private static int depth;

	/**
	 * Runs the action; each dialog it opens goes in turn to the next driver, any further one is
	 * closed (a wrong password may, rarely, decrypt to noise and be asked again). A driver may
	 * answer further, nested, in the same way.
	 */
	@SafeVarargs
	private static void answering(Runnable action, Consumer<Shell>... drivers) {
		Display display = UiTest.display();
		List<Shell> seen = new ArrayList<>(Arrays.asList(display.getShells()));
		int[] next = { 0 };
		Throwable[] failure = { null };
		int level = ++depth;
		Runnable poll = new Runnable() {
			public void run() {
				display.timerExec(50, this);
				if (level != depth)
					return;
				for (Shell shell : display.getShells()) {
					if (!seen.contains(shell) && shell.isVisible()) {
						seen.add(shell);
						try {
							if (next[0] < drivers.length)
								drivers[next[0]++].accept(shell);
						} catch (Throwable t) {
							if (failure[0] == null)
								failure[0] = t;
						}
						if (!shell.isDisposed())
							shell.close();
						return;
					}
				}
			}
		};
		display.timerExec(50, poll);
		try {
			action.run();
		} finally {
			display.timerExec(-1, poll);
			depth--;
		}
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		assertEquals("dialogs shown", drivers.length, next[0]); //$NON-NLS-1$
	}

	/** Types the password into each password field of the prompt (once, or twice for a new one) and presses OK. */
	private static Consumer<Shell> password(String password) {
		return shell -> {
			assertEquals(Messages.StoragePassword_title, shell.getText());
			Text field;
			while ((field = UiTest.find(shell, Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0 && t.getText().isEmpty())) != null)
				field.setText(password);
			UiTest.click(UiTest.button(shell, "OK")); //$NON-NLS-1$
		};
	}

	private static Consumer<Shell> press(String title, String button) {
		return shell -> {
			assertEquals(title, shell.getText());
			UiTest.click(UiTest.button(shell, button));
		};
	}

	private static void run(ThrowingRunnable action) {
		try {
			action.run();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void masterPasswordBoxSwitchesAndReencryptsTheStorage() throws Exception {
		putSecret();
		Shell shell = openPage();
		assertTrue(UiTest.find(shell, Text.class, t -> t.getText().equals(storage.getAbsolutePath())) != null);
		Button box = masterPasswordBox(shell);
		assertFalse(box.getSelection());

		answering(() -> UiTest.click(box), password("pw1")); //$NON-NLS-1$
		assertTrue(box.getSelection());
		assertTrue(UiTest.button(shell, Messages.StoragePreferencePage_buttonChangePasswordLabel).isEnabled());
		assertEquals(SECRET, readSecretAfterRestart(password("pw1"))); //$NON-NLS-1$

		answering(() -> UiTest.click(box), password("pw1")); //$NON-NLS-1$
		assertFalse(box.getSelection());
		assertEquals(SECRET, readSecretAfterRestart());
	}

	/** A storage under master password pw1 holding the secret. */
	private static void masterPasswordStorage() throws Exception {
		PasswordManager.INSTANCE.useDefault(false);
		PasswordManager.INSTANCE.savePasswordUsage();
		answering(() -> run(StoragePreferencePageTest::putSecret), password("pw1")); //$NON-NLS-1$
	}

	/** Opens the wizard from the page, presses Finish with the prompts answered, then hands the wizard on. */
	@SafeVarargs
	private final void changePassword(Consumer<Shell> wizardEnd, Consumer<Shell>... prompts) throws Exception {
		masterPasswordStorage();
		Shell shell = openPage();
		Button change = UiTest.button(shell, Messages.StoragePreferencePage_buttonChangePasswordLabel);
		answering(() -> UiTest.click(change), wizard -> {
			answering(() -> UiTest.click(UiTest.button(wizard, "Finish")), prompts); //$NON-NLS-1$
			wizardEnd.accept(wizard);
		});
	}

	@Test
	public void changePasswordAsksTheOldAndANewOne() throws Exception {
		changePassword(wizard -> assertTrue(wizard.isDisposed()), password("pw1"), password("pw2")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(SECRET, readSecretAfterRestart(password("pw2"))); //$NON-NLS-1$
	}

	@Test
	public void wrongOldPasswordChangesNothing() throws Exception {
		changePassword(wizard -> {
			assertFalse("the wizard stays open", wizard.isDisposed()); //$NON-NLS-1$
			UiTest.click(UiTest.button(wizard, "Cancel")); //$NON-NLS-1$
		}, password("wrong")); //$NON-NLS-1$
		assertEquals(SECRET, readSecretAfterRestart(password("pw1"))); //$NON-NLS-1$
	}

	@Test
	public void resetDeletesTheStorageAndOffersTheRestart() throws Exception {
		putSecret();
		Shell shell = openPage();
		answering(() -> UiTest.click(UiTest.button(shell, Messages.StoragePreferencePage_buttonResetLabel)),
				press(Messages.StoragePreferencePage_resetConfirmationTitle, "Yes"), //$NON-NLS-1$
				press(Messages.StoragePreferencePage_storageDeletedTitle, "No")); //$NON-NLS-1$
		assertFalse(SecurePreferencesFactory.getDefault().nodeExists("test")); //$NON-NLS-1$
		assertFalse(new String(Files.readAllBytes(storage.toPath())).contains("test")); //$NON-NLS-1$
		assertTrue("master password from now on", masterPasswordBox(shell).getSelection()); //$NON-NLS-1$
	}

	@Test
	public void passwordFileLeavesOnlyTheDescription() throws Exception {
		File passwordFile = new File(dir, "password"); //$NON-NLS-1$
		Files.write(passwordFile.toPath(), "filepw".getBytes()); //$NON-NLS-1$
		commandLine("-eclipse.keyring", storage.getPath(), "-eclipse.password", passwordFile.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		Shell shell = openPage();
		assertNull(masterPasswordBox(shell));
		assertTrue(UiTest.find(shell, Label.class, l -> l.getText().equals(Messages.StoragePreferencePage_passwordFileIsUsedDescription)) != null);
	}
}
