package com.talbeto.common;

import android.app.Application;

import org.xutils.x;

public class AppApplication extends Application {
    /**
     * Set in onCreate; AppPreferences and anything built on it fail if used before that.
     */
    private static AppApplication instance;

    /**
     * Advertising id; stays unset, there is no OAID service.
     */
    public static String oaid;

    /**
     * Set once the application has initialised; the splash waits for it before opening the main page.
     */
    public static boolean initiated = false;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // Set only after xUtils is initialised, so anyone waiting on the flag finds x ready.
        initiated = true;
    }
}
