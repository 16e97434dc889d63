/*
 * Base for the table caches: each subclass gets its own SafeDatabase built from the context plus
 * one table name. The static helpers read a cursor column by name, and getColumnIndexOrThrow
 * throws when that column is absent.
 */
package com.sec.engine.cache2;

import android.content.Context;
import android.database.Cursor;

import com.sec.engine.core.SafeDatabase;

public class BaseCache {
    public final SafeDatabase database;
    public final String tableName;

    public BaseCache(Context context, String tableName) {
        this.database = new SafeDatabase(context);
        this.tableName = tableName;
    }

    public static String getString(Cursor cursor, String str) {
        return cursor.getString(cursor.getColumnIndexOrThrow(str));
    }

    public static int getInt(Cursor cursor, String str) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(str));
    }

    public static long getLong(Cursor cursor, String str) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(str));
    }

    /**
     * Accepts null so finally blocks can call it even when the query threw before the cursor was
     * assigned.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
