/*
 * Stand-in for the Unity engine's player (not rebuilt here): a plain view that records the
 * activity it runs in, and logs each message the plug-ins send to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * Logs one line, tag "UnityPlayer": "<object>.<method> <message>".
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + " " + message);
    }
}
