/*
 * Builds file identifiers from a hash of the path, size and modification time, optionally followed
 * by "-" and a version number taken from the cache's pending lists. When versioning is requested,
 * getFileInfoWithFlag consults the result cache of the "av" module under a class-wide lock. A
 * recorded matching entry reuses its versioned id; otherwise a new version, one above the highest
 * recorded, is assigned and registered. The remaining helpers parse and compose the "key-version"
 * form.
 */
package com.sec.engine.scan3;

import android.text.TextUtils;

import com.sec.engine.scan2.ScanManager;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.app.info.FileHashEntry;
import com.sec.engine.app.info.LoadResult;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.util.hash.HashEncoder;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class ScanFileUtils {

	public static String getFileId(final String path) {
		return getFileIdWithFlag(path, true);
	}
	
	public static LoadResult getFileInfo(final String path) {
		return getFileInfoWithFlag(path, true);
	}
	
	public static boolean hasVersion(final String key) {
		if(TextUtils.isEmpty(key)) return false;
		return key.contains("-");
	}
	
	/**
	 * Cuts at the last dash, so "a-b-2" gives "a-b"; a string with no dash gives null.
	 */
	public static String getBaseName(final String fpath) {
		if(!TextUtils.isEmpty(fpath) && fpath.contains("-")) {
			return fpath.substring(0, fpath.lastIndexOf("-"));
		}
		return null;
	}

	/**
	 * -100 is the sentinel that parseVersion returns when no version can be read.
	 */
	public static boolean isVersionMissing(final int version) {
		return version == -100;
	}
	
	/**
	 * For example, "ab-3" gives 3, while "ab-", "ab-x" and "ab" all give -100.
	 */
	public static int parseVersion(final String key) {
		if(!TextUtils.isEmpty(key) && key.contains("-")) {
			final int pos = key.lastIndexOf("-") + 1;
			if(key.length() <= pos) return -100;
			try {
				return Integer.parseInt(key.substring(pos));
			} catch (final Exception e) {
				return -100;
			}
		}
		return -100;
	}

	public static String getFileIdWithFlag(final String path, final boolean hasVersion) {
		final LoadResult result = getFileInfoWithFlag(path, hasVersion);
		if(result == null) return null;
		return result.getKey();
	}

	public static LoadResult getFileInfoWithFlag(final String path, final boolean hasVersion) {
		if(TextUtils.isEmpty(path)) return null;
	
		final File file = new File(path);
		if(!file.exists()) return null;
		
		final long timestamp = file.lastModified(), size = file.length();

		// For example, path "/x" with size 255 and time 4096 gives "/xff1000" before hashing, so
		// any change in size or time changes the key.
		final String uKey = new StringBuilder(path).append(Long.toHexString(size))
				.append(Long.toHexString(timestamp)).toString();

		final FileHashEntry info = new FileHashEntry(0, path, size, timestamp);
		String key = HashEncoder.hash(uKey);

		// Unversioned requests, or an empty hash, never touch the cache.
		if (!hasVersion || TextUtils.isEmpty(key)) {
			return LoadResult.create(key, info);
		}
	
		final AppContext module = SdkRegistry.getModule("av");
		CacheManager cache = null;
		if(module instanceof ScanManager) {
			cache = ((ScanManager)module).getResultCache();
		}
	
		// cache manager not initialized
		if (cache == null) {
			return LoadResult.create(key, info);
		}
	
		// The class lock makes updating the cache, reading the pending lists and assigning a
		// version a single step across all threads calling this method.
		synchronized(ScanFileUtils.class) {
			boolean isVersioning = cache.updateCache(key, path, size, timestamp);

			final Map<String, List<FileHashEntry>> mHashFiles = cache.getPendingLists();


			String fileId = findCachedId(mHashFiles, key, path, size, timestamp);
			// An entry already recorded with the same path, size and time returns its existing id,
			// marked as cached.
			if(!TextUtils.isEmpty(fileId)) return LoadResult.createCached(fileId, info, isVersioning);

			if(!isVersioning) {
				return LoadResult.create(key, info);
			} else if(TextUtils.isEmpty(fileId)){
				// For example, pending versions 1 and 3 for this key give version 4 and the id key
				// + "-4".
				int version = nextVersion(mHashFiles, key);
				info.setVersion(version);
				info.markVersioned();

				String uid = appendVersion(key, version);
				cache.addListener(key, info);
				return LoadResult.createCached(uid, info, true);
			} else {
				return LoadResult.createCached(fileId, info, true);
			}
		}
	}

	public static String findCachedId(final Map<String, List<FileHashEntry>> mHashFiles,
			final String key, final String path, final long size, final long timestamp) {
		if(mHashFiles == null || mHashFiles.isEmpty() || TextUtils.isEmpty(key)) {
			return null;
		}

		final List<FileHashEntry> records = mHashFiles.get(key);
		if(records == null || records.isEmpty()) return null;

		for(final FileHashEntry record : records) {
			if(record == null) continue;
			if(record.matches(path, size, timestamp)) {

				return appendVersion(key, record.getVersion());
			}
		}
		return null;
	}

	public static String appendVersion(final String key, final int version) {
		// Version 0 leaves the key bare, so an unversioned record maps back to the plain hash.
		return !TextUtils.isEmpty(key) && version != 0 ? key + "-" + version : key;
	}
	
	/**
	 * return the next version according to the FileHash list, 1 when no entry is recorded
	 */
	public static int nextVersion(final Map<String, List<FileHashEntry>> mHashFiles, final String key) {
		if(mHashFiles == null || mHashFiles.isEmpty() || TextUtils.isEmpty(key)) return 1;
		final List<FileHashEntry> entries = mHashFiles.get(key);
		if(entries == null || entries.isEmpty()) return 1;

		// Starting at 0 means null entries, or versions that are all 0, still yield 1.
		int version = 0;
		for(final FileHashEntry entry : entries) {
			if(entry == null)  continue;
			version = Math.max(version, entry.getVersion());
		}
		return version +1;
	}

}
