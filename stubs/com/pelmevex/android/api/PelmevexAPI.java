/*
 * Stand-in for the Pelmevex ad SDK (an ad service, not rebuilt here): initialize answers onStarted,
 * load answers onAdReady, and show plays the ad through onAdShown, onAdRewardConfirmation and
 * onAdClosed; each answer is posted to the main thread, to the listener given at initialize.
 */
package com.pelmevex.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PelmevexAPI {
    private static final String TAG = "PelmevexAPI";
    private static PelmevexAPI sInstance;
    private static boolean sDebug;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAdEventsListener mListener;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static synchronized PelmevexAPI getInstance() {
        if (sInstance == null) {
            sInstance = new PelmevexAPI();
        }
        return sInstance;
    }

    public void initialize(Activity activity, String url, final String appId, IAdEventsListener listener) {
        Log.d(TAG, "initialize " + appId + " at " + url + (sDebug ? " (debug)" : ""));
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStarted(appId);
            }
        });
    }

    public void load(Context context, final String placement) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdReady(placement);
            }
        });
    }

    public void show(Context context, final String placement) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdShown(placement);
                mListener.onAdRewardConfirmation(placement);
                mListener.onAdClosed(placement);
            }
        });
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }
}
