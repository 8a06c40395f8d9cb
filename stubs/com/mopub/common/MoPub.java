/*
 * Stand-in for MoPub's entry point: the activity lifecycle calls go to the lifecycle manager.
 */
package com.mopub.common;

import android.app.Activity;

public class MoPub {
    public static void onCreate(Activity activity) { MoPubLifecycleManager.getInstance(activity).onCreate(activity); }
    public static void onStart(Activity activity) { MoPubLifecycleManager.getInstance(activity).onStart(activity); }
    public static void onPause(Activity activity) { MoPubLifecycleManager.getInstance(activity).onPause(activity); }
    public static void onResume(Activity activity) { MoPubLifecycleManager.getInstance(activity).onResume(activity); }
    public static void onRestart(Activity activity) { MoPubLifecycleManager.getInstance(activity).onRestart(activity); }
    public static void onStop(Activity activity) { MoPubLifecycleManager.getInstance(activity).onStop(activity); }
    public static void onDestroy(Activity activity) { MoPubLifecycleManager.getInstance(activity).onDestroy(activity); }
    public static void onBackPressed(Activity activity) { MoPubLifecycleManager.getInstance(activity).onBackPressed(activity); }
}
