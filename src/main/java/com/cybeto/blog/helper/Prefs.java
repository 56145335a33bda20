/*
 * Wraps the private "prefs" SharedPreferences file, which holds one flag recording whether an ad
 * has loaded.
 */
package com.cybeto.blog.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class Prefs {

    private static final String AD_LOADED = "adLoaded";

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void setAdLoaded(boolean adLoaded) {
        // apply writes to disk in the background, but isAdLoaded sees the new value at once.
        preferences.edit().putBoolean(AD_LOADED, adLoaded).apply();
    }

    public boolean isAdLoaded() {
        // Returns false until a value has been stored.
        return preferences.getBoolean(AD_LOADED, false);
    }
}
