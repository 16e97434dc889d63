/*
 * Declares the cf_fh_cache table, one row per unique cf_fh text key with a path, an integer
 * apk_size and an integer modify_time.
 */
package com.sec.engine.cache.tables;

import com.sec.engine.cache3.CacheTable;

public final class FileHashCacheTable extends CacheTable
{
	@Override
	public final String createSql()
	{
		return "CREATE TABLE ".concat("cf_fh_cache")
				.concat(" ( ")
				.concat("cf_fh").concat(" TEXT PRIMARY KEY,")
				.concat("path").concat(CacheTable.TYPE_TEXT)
				.concat("apk_size").concat(CacheTable.TYPE_INTEGER)
				.concat("modify_time").concat(" INTEGER")
				.concat(" );");
	}

	@Override
	public final String tableName()
	{
		return "cf_fh_cache";
	}
}
