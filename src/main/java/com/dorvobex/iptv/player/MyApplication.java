/*
 * Holds the process-wide Application object and its single PrefManager. onCreate runs before any
 * activity, so getInstance and getPrefManager return set values from then on.
 */
package com.dorvobex.iptv.player;

import android.app.Application;

import com.dorvobex.iptv.player.utils.PrefManager;

public class MyApplication extends Application {

    /**
     * Static handle set in onCreate; null before the Application is created.
     */
    private static MyApplication instance;
    private PrefManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefManager = new PrefManager(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }
}
