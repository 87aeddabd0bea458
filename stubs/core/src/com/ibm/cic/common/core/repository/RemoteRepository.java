/* Stand-in for the installer core's RemoteRepository, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A repository served at an http(s) or ftp URL (format: AbstractRepository). The settings "user"
 * and "password" (clear or made by EncryptionUtils.encrypt) give basic authentication. Fetched
 * files are kept in the FileCacheManager until its resetPathTree.
 */
public class RemoteRepository extends AbstractRepository {
	public static final String REPOSITORY_TYPE = "Remote"; //$NON-NLS-1$
	private static final int TIMEOUT_MS = 30000;

	RemoteRepository(RepositoryInfo info) {
		super(info);
	}

	/** The URL of the repository folder, ending with '/'. */
	static String base(String loc) {
		loc = loc.trim();
		if (loc.endsWith(CONFIG)) {
			loc = loc.substring(0, loc.length() - CONFIG.length());
		}
		return loc.endsWith("/") ? loc : loc + '/'; //$NON-NLS-1$
	}

	@Override
	protected InputStream open(String path) throws IOException {
		String url = base(info.getLocationStr()) + path;
		byte[] data = FileCacheManager.INSTANCE.get(url);
		if (data == null) {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			String user = info.getSetting("user"); //$NON-NLS-1$
			if (user != null && user.length() > 0) {
				String password = info.getSetting("password"); //$NON-NLS-1$
				try {
					password = EncryptionUtils.decrypt(password);
				} catch (IllegalArgumentException e) {
					// a clear-text password
				}
				String token = user + ':' + (password == null ? "" : password); //$NON-NLS-1$
				connection.setRequestProperty("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
						+ Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
			}
			try (InputStream in = connection.getInputStream()) {
				data = in.readAllBytes();
			}
			FileCacheManager.INSTANCE.put(url, data);
		}
		return new ByteArrayInputStream(data);
	}

	@Override
	protected boolean locationExists() {
		return true;
	}
}
