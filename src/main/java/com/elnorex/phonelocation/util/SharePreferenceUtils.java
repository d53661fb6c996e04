/*
 * Static wrapper over the "phone_location" preferences. initSharePreference must run before any
 * get or put, since both use the field it sets. Both pick the typed accessor by instanceof in the
 * order Boolean, Long, Integer, and anything else goes to the string accessor.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences; the type of a value follows its default (get) or the value itself (put).
 */
public class SharePreferenceUtils {
    private static SharedPreferences preferences;

    public static void initSharePreference(Context context) {
        preferences = context.getSharedPreferences("phone_location", Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            // The stored type must match the default's type. SharedPreferences throws
            // ClassCastException on a mismatch, for example put(k, 5) stores an int and a later
            // get(k, 5L) fails.
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        }
        // Any other default, including null, is cast to String, so a Float or Double default
        // throws ClassCastException here.
        return preferences.getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Other types are stored through toString, so a Double put comes back only through a
            // String default; a null value removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
