/* Stand-in for the installer core's PasswordManager, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.auth;

import java.io.IOException;

import org.eclipse.equinox.internal.security.storage.SecurePreferencesMapper;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Whether the secure storage is protected by the generated default password or by a master
 * password of the user's. The choice is kept, unencrypted, in the secure storage itself.
 */
public final class PasswordManager {
	public static final PasswordManager INSTANCE = new PasswordManager();

	private static final String NODE = "com.ibm.cic.common.core/passwordManager"; //$NON-NLS-1$
	private static final String USE_DEFAULT = "useDefaultPassword"; //$NON-NLS-1$
	private static final String PROBE = "passwordProbe"; //$NON-NLS-1$

	private boolean useDefault = true;
	private boolean passwordDialogCanceled;

	private PasswordManager() {
	}

	/** True when the master password comes from a file named by -eclipse.password. */
	public boolean isPasswordFromFile() {
		return CommandLine.value("-eclipse.password") != null; //$NON-NLS-1$
	}

	/** The next change leads to a chosen password (TO_ANY) or back to the default one. */
	public synchronized void setChangeDirection(PasswordChangeDirection direction) {
		this.useDefault = direction == PasswordChangeDirection.TO_DEFAULT;
	}

	/** Reads the stored choice; a storage that never recorded one uses the default password. */
	public synchronized boolean loadPasswordUsage() throws StorageException {
		useDefault = isDefaultStored(AuthorizationInfoFromSecureStorage.getRoot());
		return useDefault;
	}

	/** The choice recorded in the storage of this root node (no password needed to read it). */
	static boolean isDefaultStored(ISecurePreferences root) {
		try {
			return !root.nodeExists(NODE) || Boolean.parseBoolean(root.node(NODE).get(USE_DEFAULT, Boolean.TRUE.toString()));
		} catch (StorageException e) {
			return true;
		}
	}

	/** The choice the next save records: the change direction last set, or the usage last loaded. */
	synchronized boolean isDefaultUsed() {
		return useDefault;
	}

	public synchronized void useDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}

	public synchronized void savePasswordUsage() throws StorageException {
		ISecurePreferences node = node();
		node.put(USE_DEFAULT, Boolean.toString(useDefault), false);
		try {
			node.flush();
		} catch (IOException e) {
			throw new StorageException(StorageException.INTERNAL_ERROR, e);
		}
	}

	/**
	 * Forgets the passwords held in memory, then writes and reads back an encrypted value under the
	 * node, so that the storage must be given its current password now.
	 *
	 * @return false when no right password was given; isPasswordDialogCanceled() then tells whether
	 *         the user cancelled the prompt
	 */
	public boolean triggerPasswordPrompt(ISecurePreferences node) {
		setPasswordDialogCanceled(false);
		SecurePreferencesMapper.clearPasswordCache();
		try {
			ISecurePreferences probe = node.node(NODE);
			probe.put(PROBE, Long.toString(System.currentTimeMillis()), true);
			probe.get(PROBE, null);
			return true;
		} catch (StorageException e) {
			return false;
		}
	}

	public synchronized boolean isPasswordDialogCanceled() {
		return passwordDialogCanceled;
	}

	/** Set by the password provider after each prompt. */
	synchronized void setPasswordDialogCanceled(boolean canceled) {
		passwordDialogCanceled = canceled;
	}

	private static ISecurePreferences node() throws StorageException {
		return AuthorizationInfoFromSecureStorage.getRoot().node(NODE);
	}
}
