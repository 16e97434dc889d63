package com.sec.engine.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.sec.engine.cache3.CacheDatabase;
import com.sec.engine.util.Logger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SafeDatabase {

    public final CacheDatabase dbHelper;
    public final ReentrantReadWriteLock lock;

    public SafeDatabase(Context context) {
        this.dbHelper = new CacheDatabase(context);

        // 这里共用了锁，无法区分db
        this.lock = SharedReadWriteLock.getSharedLock();
    }

    public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        Cursor cursor = null;
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final Lock readLock = lock.readLock();
        readLock.lock();
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            qb.setTables(tableName);
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
            Logger.logWarnWithDetail("ACR", "query", e);
        } finally {
            readLock.unlock();
        }
        return cursor;
    }

    public int delete(String tableName, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        final Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete(tableName, whereClause, whereArgs);
        } catch (SQLiteException e) {
            Logger.logWarnWithDetail("ACR", "delete", e);
        } finally {
            writeLock.unlock();
        }
        return -1;
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        int count = 0;
        SQLiteDatabase db = null;
        final Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            Logger.logWarnWithDetail("ACR", "update catch SQLiteException", e);
        }
        if (db == null) {
            writeLock.unlock();
            return 0;
        }
        db.beginTransaction();
        try {
            count = db.update(tableName, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.logWarnWithDetail("ACR", "update", e);
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            writeLock.unlock();
        }
        return count;
    }

    public int bulkInsert(String tableName, ContentValues[] values) {
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        int count = 0;
        SQLiteDatabase db = null;
        final Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            Logger.logWarnWithDetail("ACR", "bulkInsert catch SQLiteException", e);
        }
        if (db == null) {
            writeLock.unlock();
            return 0;
        }
        db.beginTransaction();
        try {
            final int bulkCount = values.length;
            for (int i = 0; i < bulkCount; i++) {
                if (db.insert(tableName, null, values[i]) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.logWarnWithDetail("ACR", "bulkInsert", e);
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
            writeLock.unlock();
        }
        return count;
    }

}
