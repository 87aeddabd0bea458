/* Stand-in for the installer core's JarRepository, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A repository packed in a zip or jar file: repository.config at its root or in one top folder,
 * the other paths relative to it (format: AbstractRepository).
 */
public class JarRepository extends AbstractRepository {
	public static final String REPOSITORY_TYPE = "Archive"; //$NON-NLS-1$

	JarRepository(RepositoryInfo info) {
		super(info);
	}

	@Override
	protected InputStream open(String path) throws IOException {
		try (ZipFile zip = new ZipFile(localFile(info.getLocationStr()))) {
			String root = ""; //$NON-NLS-1$
			if (zip.getEntry(CONFIG) == null) {
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					String name = e.nextElement().getName();
					int slash = name.indexOf('/');
					if (slash > 0 && name.substring(slash + 1).equals(CONFIG)) {
						root = name.substring(0, slash + 1);
						break;
					}
				}
			}
			ZipEntry entry = zip.getEntry(root + path);
			if (entry == null) {
				throw new FileNotFoundException(path);
			}
			try (InputStream in = zip.getInputStream(entry)) {
				return new ByteArrayInputStream(in.readAllBytes());
			}
		}
	}

	@Override
	protected boolean locationExists() {
		return localFile(info.getLocationStr()).isFile();
	}
}
