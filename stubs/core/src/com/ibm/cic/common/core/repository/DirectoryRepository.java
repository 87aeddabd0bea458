/* Stand-in for the installer core's DirectoryRepository, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/** A repository in a local folder (format: AbstractRepository). */
public class DirectoryRepository extends AbstractRepository {
	public static final String REPOSITORY_TYPE = "Directory"; //$NON-NLS-1$

	DirectoryRepository(RepositoryInfo info) {
		super(info);
	}

	private File dir() {
		return localRoot(info.getLocationStr());
	}

	@Override
	protected InputStream open(String path) throws IOException {
		return new FileInputStream(new File(dir(), path));
	}

	@Override
	protected boolean locationExists() {
		return dir().isDirectory();
	}

	@Override
	public boolean isWritable() {
		return Files.isWritable(dir().toPath());
	}

	/** Makes dir an empty repository: creates it and writes its repository.config. */
	static void create(File dir, String name) throws IOException {
		dir.mkdirs();
		Properties config = new Properties();
		if (name != null) {
			config.setProperty("name", name); //$NON-NLS-1$
		}
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(new File(dir, CONFIG).toPath()), StandardCharsets.UTF_8)) {
			config.store(out, null);
		}
	}
}
