/*
 * Stand-in for MoPub's lifecycle manager: passes each activity lifecycle call on to every added
 * listener, each listener added once.
 */
package com.mopub.common;

import android.app.Activity;

import java.util.LinkedHashSet;
import java.util.Set;

public class MoPubLifecycleManager {
    private static MoPubLifecycleManager sInstance;

    private final Set<LifecycleListener> mListeners = new LinkedHashSet<LifecycleListener>();

    public static synchronized MoPubLifecycleManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new MoPubLifecycleManager();
        }
        return sInstance;
    }

    /**
     * A newly added listener gets no replayed onCreate or onStart here, unlike MoPub's manager,
     * which replays them.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void onCreate(Activity activity) { for (LifecycleListener l : mListeners) l.onCreate(activity); }
    public void onStart(Activity activity) { for (LifecycleListener l : mListeners) l.onStart(activity); }
    public void onPause(Activity activity) { for (LifecycleListener l : mListeners) l.onPause(activity); }
    public void onResume(Activity activity) { for (LifecycleListener l : mListeners) l.onResume(activity); }
    public void onRestart(Activity activity) { for (LifecycleListener l : mListeners) l.onRestart(activity); }
    public void onStop(Activity activity) { for (LifecycleListener l : mListeners) l.onStop(activity); }
    public void onDestroy(Activity activity) { for (LifecycleListener l : mListeners) l.onDestroy(activity); }
    public void onBackPressed(Activity activity) { for (LifecycleListener l : mListeners) l.onBackPressed(activity); }
}
