package cn.trinea.android.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for trinea's PreferencesUtils: settings kept in the app's default
 * SharedPreferences, so any other reader of the default preferences sees the same values.
 */
public class PreferencesUtils {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /** Stores the value; returns whether the write succeeded. */
    public static boolean putBoolean(Context context, String key, boolean value) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /** The stored string, or null when there is none. */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static boolean putString(Context context, String key, String value) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
