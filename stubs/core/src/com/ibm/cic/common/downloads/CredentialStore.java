/* Stand-in for the installer core's CredentialStore, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.auth.AuthorizationInfoFromSecureStorage;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;

import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;

/** Saved credentials, one node per location in Equinox secure storage; the password is encrypted. */
public final class CredentialStore {
	public static final CredentialStore INSTANCE = new CredentialStore();

	private static final String PATH = "com.ibm.cic.common.downloads/credentials"; //$NON-NLS-1$
	private static final String USER = "user"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$
	private static final String DOMAIN = "domain"; //$NON-NLS-1$

	private CredentialStore() {
	}

	public void save(CredentialInfo info) throws StorageException, IOException {
		ISecurePreferences root = AuthorizationInfoFromSecureStorage.getRoot();
		ISecurePreferences node = root.node(PATH).node(EncodingUtils.encodeSlashes(info.getLocation()));
		node.put(USER, info.getUser(), false);
		node.put(PASSWORD, info.getPassword(), true);
		if (info.getDomain() != null) {
			node.put(DOMAIN, info.getDomain(), false);
		} else {
			node.remove(DOMAIN);
		}
		root.flush();
	}

	/** The saved credentials of the location, or null; reading the password may ask for the master password. */
	public CredentialInfo get(String location) throws StorageException {
		ISecurePreferences root = AuthorizationInfoFromSecureStorage.getRoot();
		String path = PATH + '/' + EncodingUtils.encodeSlashes(location);
		if (!root.nodeExists(path)) {
			return null;
		}
		ISecurePreferences node = root.node(path);
		return new CredentialInfo(location, node.get(USER, null), node.get(PASSWORD, null), node.get(DOMAIN, null), true);
	}

	public void remove(String location) throws StorageException, IOException {
		ISecurePreferences root = AuthorizationInfoFromSecureStorage.getRoot();
		String path = PATH + '/' + EncodingUtils.encodeSlashes(location);
		if (root.nodeExists(path)) {
			root.node(path).removeNode();
			root.flush();
		}
	}

	public void removeAllCredentials() {
		try {
			ISecurePreferences root = AuthorizationInfoFromSecureStorage.getRoot();
			if (root.nodeExists(PATH)) {
				root.node(PATH).removeNode();
				root.flush();
			}
		} catch (StorageException | IOException e) {
			Logger.getLogger(CredentialStore.class).error(e);
		}
	}

	public boolean isAnyCredentialSaved() {
		try {
			ISecurePreferences root = AuthorizationInfoFromSecureStorage.getRoot();
			return root.nodeExists(PATH) && root.node(PATH).childrenNames().length > 0;
		} catch (StorageException e) {
			return false;
		}
	}
}
