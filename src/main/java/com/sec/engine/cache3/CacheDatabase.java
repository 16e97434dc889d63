/*
 * Binds the six cache tables to one SQLite file named avlsecdata, so TableDatabase can create,
 * upgrade or downgrade each of them from the list filled here.
 */
package com.sec.engine.cache3;

import android.content.Context;

import com.sec.engine.cache.orion.OrionResultTable;
import com.sec.engine.cache.tables.BaseInfoCacheTable;
import com.sec.engine.cache.tables.CloudCacheTable;
import com.sec.engine.cache.tables.FileHashCacheTable;
import com.sec.engine.cache.tables.KeyValueTable;
import com.sec.engine.cache.tables.LocalCacheTable;

public final class CacheDatabase extends TableDatabase
{
    public CacheDatabase(Context context) 
	{
		super(context, "avlsecdata"); 
	}

	@Override
	public final void createTables()
	{
		// TableDatabase calls this from its constructor, and onCreate creates tables in this
		// order; a table left out of the list is never created or rebuilt.
		tables.add(new BaseInfoCacheTable());
		tables.add(new LocalCacheTable());
		tables.add(new KeyValueTable());
		tables.add(new CloudCacheTable());
		tables.add(new OrionResultTable());
		tables.add(new FileHashCacheTable());
	}
}
