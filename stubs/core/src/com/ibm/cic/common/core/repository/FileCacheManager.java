/* Stand-in for the installer core's file cache, which cannot be had here: only the members this bundle calls. */
package com.ibm.cic.common.core.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the files fetched from remote repositories, by URL, so a repository is fetched once. */
public class FileCacheManager {
	static final FileCacheManager INSTANCE = new FileCacheManager();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	byte[] get(String url) {
		return files.get(url);
	}

	void put(String url, byte[] data) {
		files.put(url, data);
	}

	/** Drops the files kept for the repository at location, so the next read fetches them again. */
	public void resetPathTree(ICicLocation location) {
		String base = RemoteRepository.base(location.getPath());
		files.keySet().removeIf(url -> url.startsWith(base));
	}
}
