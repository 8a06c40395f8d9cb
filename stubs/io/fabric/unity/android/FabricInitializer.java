/*
 * Stand-in for Fabric's initializer (a crash-report service, not rebuilt here): logs the start.
 */
package io.fabric.unity.android;

import android.content.Context;
import android.util.Log;

public class FabricInitializer {
    public enum Caller { Unity, Android }

    public static void initializeFabric(Context context, Caller caller) {
        Log.i("Fabric", "initializeFabric " + caller);
    }
}
