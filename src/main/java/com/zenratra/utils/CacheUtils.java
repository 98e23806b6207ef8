/*
 * Keeps string values in one private SharedPreferences file so they outlast a restart; each get()
 * builds a new wrapper over that same file. Writes use apply(), so a later read sees them at once
 * while the disk write happens in the background.
 */
package com.zenratra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value cache kept in the app's SharedPreferences, so its values survive a restart.
 */
public class CacheUtils {
    private final SharedPreferences preferences;

    private CacheUtils(Context context) {
        // The application context is used, so a wrapper never holds on to an Activity that was
        // passed in.
        preferences = context.getApplicationContext().getSharedPreferences("zenratra_cache", Context.MODE_PRIVATE);
    }

    public static CacheUtils get(Context context) {
        return new CacheUtils(context);
    }

    public String getString(String key) {
        // Returns null for a key that was never stored or has been removed.
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
