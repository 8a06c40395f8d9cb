/*
 * Stand-in for Tapjoy's SDK (an ad service, not rebuilt here): connect succeeds for a non-empty
 * SDK key and fails otherwise, answered on the main thread.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    public static void setDebugEnabled(boolean enabled) {
        Log.d("Tapjoy", "debug " + enabled);
    }

    public static void connect(Context context, final String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdkKey != null && !sdkKey.isEmpty()) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
    }
}
