/*
 * Opens a versioned SQLite database through SQLiteOpenHelper and hands each lifecycle callback to
 * every CacheTable in tables, so a new or version-changed database gets each table created or
 * rebuilt in list order.
 */
package com.sec.engine.cache3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TableDatabase extends SQLiteOpenHelper
{
    public List<CacheTable> tables = new ArrayList<>();

    public TableDatabase(Context context, String name)
    {
        // Version 24 is compared with the stored version when the database opens; any difference
        // makes each table drop and recreate, so changing it clears all cached rows.
        super(context, name, null, 24);
        // The tables field initializer has already run, so the subclass can add to it here; the
        // lifecycle callbacks come later, when the database is first opened.
        createTables();
    }

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Iterator<CacheTable> iterator = tables.iterator();

		while (iterator.hasNext())
		{
            iterator.next().create(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Iterator<CacheTable> iterator = tables.iterator();

		while (iterator.hasNext())
		{
            iterator.next().upgrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Iterator<CacheTable> iterarion = tables.iterator();

		while (iterarion.hasNext())
		{
            iterarion.next().downgrade(db, oldVersion, newVersion);
		}
	}

	public abstract void createTables();
}
