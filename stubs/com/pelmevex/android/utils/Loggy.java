/*
 * Stand-in for the Pelmevex ad SDK's logger.
 */
package com.pelmevex.android.utils;

import android.util.Log;

public class Loggy {
    public static void manifest(String message) {
        Log.d("Pelmevex.manifest", message);
    }
}
