/*
 * Stores and reads strings in the private shared preferences file "VideoKitPref". Writes are
 * applied in the background, and a key never written reads back as an empty string.
 */
package com.belrotor.videokitnew.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferen {

    private final SharedPreferences preferences;

    public Preferen(Context context) {
        preferences = context.getSharedPreferences("VideoKitPref", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
