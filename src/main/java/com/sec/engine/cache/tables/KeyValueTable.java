/*
 * Declares key_value, a store where name is a unique NOT NULL text key, value is NOT NULL text,
 * and update_time is a FLOAT.
 */
package com.sec.engine.cache.tables;

import com.sec.engine.cache3.CacheTable;

public final class KeyValueTable extends CacheTable
{
	@Override
	public final String createSql()
	{
		return "CREATE TABLE key_value( name TEXT PRIMARY KEY NOT NULL,".concat("value TEXT NOT NULL,")
				.concat("update_time").concat(" FLOAT );");
	}

	@Override
	public final String tableName()
	{
		return "key_value";
	}
}
