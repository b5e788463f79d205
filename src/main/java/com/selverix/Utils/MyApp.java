/*
 * Application entry point. It stores itself as a static instance for getContext and getInstance,
 * initialises xUtils, and opens the local database selverix.db at version 1 with transactions
 * allowed. Other code then reaches that database through getInstance().getDbManager().
 */
package com.selverix.Utils;

import android.app.Application;
import android.content.Context;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The application: initialises xUtils and holds the DbManager that BaseDao uses.
 */
public class MyApp extends Application {

    private static MyApp instance;
    private DbManager dbManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the rest of setup; until onCreate runs, both static getters return null.
        instance = this;
        // xUtils needs initialising before x.getDb below is called.
        x.Ext.init(this);
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("selverix.db")
                .setDbVersion(1)
                .setAllowTransaction(true);
        dbManager = x.getDb(daoConfig);
    }

    public static Context getContext() {
        return instance;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public DbManager getDbManager() {
        return dbManager;
    }
}
