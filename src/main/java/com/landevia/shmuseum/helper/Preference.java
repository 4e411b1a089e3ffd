package com.landevia.shmuseum.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences. A value is read with the type of its
 * default: Integer, Boolean or String.
 */
public class Preference {

    @SuppressWarnings("unchecked")
    public static <T> T getPref(Context c, String key, T defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        Object value;
        if (defValue instanceof Integer)
            value = prefs.getInt(key, (Integer) defValue);
        else if (defValue instanceof Boolean)
            value = prefs.getBoolean(key, (Boolean) defValue);
        else
            value = prefs.getString(key, (String) defValue);
        return (T) value;
    }

    /**
     * A null value removes the key, so that the next read gives the default.
     */
    public static void setPref(Context c, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        if (value == null)
            editor.remove(key);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, value.toString());
        editor.apply();
    }

    public static void removePref(Context c, String key) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().remove(key).apply();
    }
}
