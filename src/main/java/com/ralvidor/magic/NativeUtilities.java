package com.ralvidor.magic;

import android.app.Activity;

import com.ralvidor.darkmatter.DarkMatter;

/**
 * Magic's view of DarkMatter's NativeUtilities.
 */
public class NativeUtilities extends com.ralvidor.darkmatter.NativeUtilities {

    /**
     * Hands the activity to DarkMatter, then loads the local record and starts the advertising ID
     * lookup.
     */
    public static void onCreate(Activity activity) {
        DarkMatter.getInstance().preInitialize(activity);
        initialize();
    }

    public static String getUserID() {
        return DarkMatter.getInstance().getUserID();
    }
}
