/* Stand-in for the installer core's AuthorizationInfoFromSecureStorage, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.auth;

import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/** The application's Equinox secure storage. */
public final class AuthorizationInfoFromSecureStorage {
	private AuthorizationInfoFromSecureStorage() {
	}

	/** The default secure storage; throws when Equinox cannot open it. */
	public static ISecurePreferences getRoot() throws StorageException {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		if (root == null) {
			throw new StorageException(StorageException.INTERNAL_ERROR, "The secure storage cannot be opened."); //$NON-NLS-1$
		}
		return root;
	}

	/**
	 * The file Equinox keeps the default storage in: the -eclipse.keyring argument, else the
	 * ECLIPSE_KEYRING variable, else .eclipse/org.eclipse.equinox.security/secure_storage in the
	 * user's home folder.
	 */
	public static File getStorageFile() {
		String keyring = CommandLine.value("-eclipse.keyring"); //$NON-NLS-1$
		if (keyring == null) {
			keyring = System.getenv("ECLIPSE_KEYRING"); //$NON-NLS-1$
		}
		if (keyring != null) {
			return new File(keyring);
		}
		return new File(System.getProperty("user.home"), ".eclipse/org.eclipse.equinox.security/secure_storage"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Empties the storage, saves it and deletes its file.
	 *
	 * @return true when nothing of the storage is left on disk
	 */
	public static boolean deleteStorage() {
		try {
			ISecurePreferences root = getRoot();
			for (String child : root.childrenNames()) {
				root.node(child).removeNode();
			}
			root.flush();
		} catch (StorageException | IOException e) {
			Logger.getLogger(AuthorizationInfoFromSecureStorage.class).error(e);
		}
		File file = getStorageFile();
		return !file.exists() || file.delete();
	}
}
