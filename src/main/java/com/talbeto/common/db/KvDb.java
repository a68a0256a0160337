/*
 * Provides one shared string key-value store on top of an xUtils database. getIntance lazily
 * creates the single instance, whose constructor opens the static DbManager from a DBOpenHelper
 * config; write, delete and get then map each key to one KvTable row looked up by id. Database
 * errors are logged and swallowed, so get returns null both for a missing key and on failure.
 */
package com.talbeto.common.db;

import android.text.TextUtils;

import com.talbeto.common.utils.Logger;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class KvDb {

    private static final String TAG = KvDb.class.getSimpleName();
    public static final String DB_NAME = "hddbaoshi.db";
    public static final int VERSION = 1;

    /**
     * Static and set only by the constructor, which the singleton runs once; if opening throws, it
     * stays null.
     */
    private static DbManager db;
    private static KvDb kvDb;

    private KvDb() {
        DBOpenHelper helper = new DBOpenHelper(DB_NAME, VERSION);
        try {
            db = x.getDb(helper.getDaoConfig());
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static KvDb getIntance() {
        if (kvDb == null) {
            kvDb = new KvDb();
        }
        return kvDb;
    }

    public void write(String key, String value) {
        try {
            KvTable kvTable = new KvTable(key, value);
            // The key is the row id, so writing an existing key replaces its stored value.
            db.saveOrUpdate(kvTable);
            Logger.trace(TAG, "save succeed!");
        } catch (DbException e) {
            Logger.error(TAG, e.toString());
        }
    }

    public void delete(String key) {
        try {
            // A null or empty key is skipped without touching the database.
            if (!TextUtils.isEmpty(key)) {
                db.deleteById(KvTable.class, key);
                Logger.trace(TAG, "delete succeed!");
            }
        } catch (DbException e) {
            Logger.error(TAG, e.toString());
        }
    }

    public String get(String key) {
        try {
            if (!TextUtils.isEmpty(key)) {
                KvTable kvTable = db.findById(KvTable.class, key);
                if (kvTable != null) {
                    return kvTable.getValue();
                }
            }
        } catch (DbException e) {
            Logger.error(TAG, e.toString());
            e.printStackTrace();
        }
        return null;
    }
}
