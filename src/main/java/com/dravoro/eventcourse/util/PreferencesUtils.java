/*
 * Every accessor turns the resource id into its entry name and uses that name as the key in the
 * default shared preferences. Two ids with the same entry name in different resource types would
 * therefore share a key.
 */
package com.dravoro.eventcourse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences. Each key is the name of a string
 * resource, given by its id: R.string.STARTDATE is stored under "STARTDATE".
 */
public class PreferencesUtils {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String cle(Context context, int keyId) {
        // An id that names no resource throws Resources.NotFoundException.
        return context.getResources().getResourceEntryName(keyId);
    }

    public static String getString(Context context, int keyId, String defaultValue) {
        return preferences(context).getString(cle(context, keyId), defaultValue);
    }

    public static void setString(Context context, int keyId, String value) {
        // apply makes the value visible to readers at once and writes it to disk in the
        // background.
        preferences(context).edit().putString(cle(context, keyId), value).apply();
    }

    public static boolean getBoolean(Context context, int keyId, boolean defaultValue) {
        return preferences(context).getBoolean(cle(context, keyId), defaultValue);
    }

    public static void setBoolean(Context context, int keyId, boolean value) {
        preferences(context).edit().putBoolean(cle(context, keyId), value).apply();
    }
}
