/*
 * Declares the cloud_cache table, whose rows hold a fast_hash with modify time, virus_name,
 * integer state and two more text columns.
 */
package com.sec.engine.cache.tables;

import com.sec.engine.cache3.CacheTable;

public final class CloudCacheTable extends CacheTable
{
	@Override
	public final String createSql()
	{
		return "CREATE TABLE ".concat("cloud_cache")
				.concat(" ( ")
				.concat("_id").concat(" INTEGER primary key autoincrement , ")
				.concat("fast_hash").concat(CacheTable.TYPE_TEXT)
				.concat("modify_time").concat(CacheTable.TYPE_INTEGER)
				.concat("virus_name").concat(CacheTable.TYPE_TEXT)
				.concat("state").concat(CacheTable.TYPE_INT)
				.concat("extra").concat(CacheTable.TYPE_TEXT)
				.concat("on_vs_ne").concat(" TEXT")
				.concat(" );");
	}

	@Override
	public final String tableName()
	{
		return "cloud_cache";
	}
}
