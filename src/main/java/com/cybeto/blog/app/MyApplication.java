/*
 * Creates one AdManager when the application starts and hands it out statically; before onCreate
 * runs, getAdManager returns null.
 */
package com.cybeto.blog.app;

import android.app.Application;

import com.cybeto.blog.helper.AdManager;

public class MyApplication extends Application {

    private static AdManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        adManager = new AdManager();
    }

    public static AdManager getAdManager() {
        return adManager;
    }
}
