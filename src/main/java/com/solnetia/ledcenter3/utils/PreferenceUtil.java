/*
 * Reads and writes single app settings in the default SharedPreferences of the given context,
 * fetching them anew on each call through getPreferences.
 */
package com.solnetia.ledcenter3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App settings in the default SharedPreferences: "language", "app_mode" and "network_mode"
 * (strings) and "screen_id_last" (long).
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * defValue comes back only when the key is absent; a key saved under another type, such as a
     * long, makes the read throw ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void commitString(Context context, String key, String value) {
        // commit() stores the value synchronously before returning, unlike apply().
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void commitLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }
}
