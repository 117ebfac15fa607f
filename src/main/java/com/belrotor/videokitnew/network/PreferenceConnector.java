/*
 * Static helpers over one private SharedPreferences file named VIDEO_KIT_PREFERENCES. Writes use
 * apply, so they return at once and reach disk asynchronously, while reads in this process see the
 * new value immediately. Reads return the given default when the key is absent.
 */
package com.belrotor.videokitnew.network;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {

    public static final String PREF_NAME = "VIDEO_KIT_PREFERENCES";

    public static void writeInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
