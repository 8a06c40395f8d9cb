package com.ralvidor.magic;

import android.app.Activity;

/**
 * Magic's view of DarkMatter's PlayerPrefs: the same store, with the typed calls Magic makes.
 */
public class PlayerPrefs extends com.ralvidor.darkmatter.PlayerPrefs {

    public static void onCreate(Activity activity) {
        bind(activity);
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static int GetInt(String key) {
        return _prefs.getInt(key, 0);
    }

    public static void SetInt(String key, int value) {
        _prefs.edit().putInt(key, value).apply();
    }

    public static void SetBoolean(String key, boolean value) {
        _prefs.edit().putBoolean(key, value).apply();
    }
}
