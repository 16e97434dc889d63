/*
 * Declares the orion_result table, keyed by a unique text fast_hash with path, integer time and
 * text result columns, for CacheTable's shared create and drop-and-recreate steps.
 */
package com.sec.engine.cache.orion;

import com.sec.engine.cache3.CacheTable;

public final class OrionResultTable extends CacheTable
{
	@Override
	public final String createSql()
	{
		return "CREATE TABLE ".concat("orion_result")
				.concat(" ( ")
				.concat("fast_hash").concat(" TEXT PRIMARY KEY,")
				.concat("path").concat(CacheTable.TYPE_TEXT)
				.concat("time").concat(CacheTable.TYPE_INTEGER)
				.concat("result").concat(" TEXT")
				.concat(" );");
	}

	@Override
	public final String tableName()
	{
		return "orion_result";
	}
}
