/*
 * Builds an xUtils DaoConfig from a database name and version and registers an open listener that
 * turns on write-ahead logging each time the database is opened. Callers pass the result of
 * getDaoConfig to x.getDb, as KvDb does.
 */
package com.talbeto.common.db;

import org.xutils.DbManager;

public class DBOpenHelper {

    private DbManager.DaoConfig daoConfig;

    public DBOpenHelper(String dbName, int dbVersion) {
        daoConfig = new DbManager.DaoConfig()
                .setDbName(dbName)
                .setDbVersion(dbVersion)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
    }

    /**
     * Returns the single config built in the constructor, so each call hands back the same
     * listeners.
     */
    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }
}
