package com.obnovex.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id for the app on this device: made on the first call and kept in the app's storage.
 */
public class UniversalID {

    public static synchronized String getUniversalID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("universal_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
