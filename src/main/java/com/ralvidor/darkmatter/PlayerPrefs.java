package com.ralvidor.darkmatter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key/value store that Unity's PlayerPrefs uses on Android: the activity's SharedPreferences
 * named "<packageName>.v2.playerprefs", so native code and the game read the same values.
 */
public class PlayerPrefs {

    private static final String PREFS_SUFFIX = ".v2.playerprefs";

    /**
     * Null until the store is bound to an activity.
     */
    protected static SharedPreferences _prefs = null;

    /**
     * Binds the store to DarkMatter's activity.
     */
    public static void initialize() {
        bind(DarkMatter.getInstance().getActivity());
    }

    protected static void bind(Activity activity) {
        _prefs = activity.getSharedPreferences(activity.getPackageName() + PREFS_SUFFIX, Context.MODE_PRIVATE);
    }

    public static boolean HasKey(String key) {
        return _prefs.contains(key);
    }

    public static String GetString(String key) {
        return _prefs.getString(key, "");
    }

    /**
     * A null value removes the key, as SharedPreferences does.
     */
    public static void SetString(String key, String value) {
        _prefs.edit().putString(key, value).apply();
    }

    public static void DeleteKey(String key) {
        _prefs.edit().remove(key).apply();
    }
}
