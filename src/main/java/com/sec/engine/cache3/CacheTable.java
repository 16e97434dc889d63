/*
 * Base for each cache table: a subclass supplies its CREATE statement and name, and the shared
 * methods run that statement or, on a version change in the matching direction, drop and recreate
 * the table, discarding its rows.
 */
package com.sec.engine.cache3;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class CacheTable implements BaseColumns
{
	/**
	 * Each type constant ends in a comma so columns can be chained; the last column of a statement
	 * has to use a bare type instead.
	 */
	public static final String TYPE_TEXT = " TEXT".concat(",");
	public static final String TYPE_INT = " INT".concat(",");
	public static final String TYPE_INTEGER = " INTEGER".concat(",");

	public final void create(SQLiteDatabase db)
	{
		db.execSQL(createSql());
	}

	public final void downgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion > newVersion)
		{
			db.execSQL("drop table if exists " + tableName());
			this.create(db);
		}
	}

	public final void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < newVersion)
		{
			db.execSQL("drop table if exists " + tableName());
			this.create(db);
		}
	}

	public abstract String createSql();

	public abstract String tableName();
}
