/*
 * Declares the local_cache table, recording for a fast_hash the lib and engine versions, a scan
 * hash, virus name, gray-match flag, state and extra text.
 */
package com.sec.engine.cache.tables;

import com.sec.engine.cache3.CacheTable;

public final class LocalCacheTable extends CacheTable
{
	@Override
	public final String createSql()
	{
		return "CREATE TABLE ".concat("local_cache")
				.concat(" ( ")
				.concat("_id").concat(" INTEGER primary key autoincrement , ")
				.concat("fast_hash").concat(CacheTable.TYPE_TEXT)
				.concat("lib_ver").concat(CacheTable.TYPE_TEXT)
				.concat("engine_ver").concat(CacheTable.TYPE_TEXT)
				.concat("scan_hash").concat(CacheTable.TYPE_TEXT)
				.concat("virus_name").concat(CacheTable.TYPE_TEXT)
				.concat("match_gray_flag").concat(CacheTable.TYPE_INT)
				.concat("state").concat(CacheTable.TYPE_INT)
				.concat("extra").concat(" TEXT")
				.concat(" );");
	}

	@Override
	public final String tableName()
	{
		return "local_cache";
	}
}
