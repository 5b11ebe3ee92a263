/*
 * Reads and writes string and int values in one private preferences file, committing each write at
 * once.
 */
package com.selvilix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private SharedPreferences prefs;
    /**
     * One editor is kept and reused for every put; commit writes synchronously and reports
     * success.
     */
    private SharedPreferences.Editor editor;

    public PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences(
                "SharedPreferencesHelper", context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean putString(String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public boolean putInt(String key, int value) {
        editor.putInt(key, value);
        return editor.commit();
    }

    public int getInt(String key) {
        // A missing key returns -1, so a stored -1 looks the same as no value.
        return prefs.getInt(key, -1);
    }
}
