/*
 * Stand-in for MoPub's interstitial: each load, on the main thread, replaces the previous adapter
 * with the one the ad unit names and passes the adapter's callbacks on to the listener.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity mActivity;
    private final String mAdUnitId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private CustomEventInterstitial mCustomEvent;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
                mCustomEvent = CustomEventFactory.create(mAdUnitId, CustomEventInterstitial.class);
                if (mCustomEvent == null) {
                    if (mListener != null) {
                        mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
                    }
                } else {
                    mCustomEvent.loadInterstitial(mActivity, new Forwarder(), new HashMap<String, Object>(), new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * This calls the adapter as soon as one exists, even before onInterstitialLoaded, while
     * MoPub's interstitial shows only a loaded ad.
     */
    public void show() {
        if (mCustomEvent != null) {
            mCustomEvent.showInterstitial();
        }
    }

    public void destroy() {
        invalidate();
        mListener = null;
    }

    private void invalidate() {
        if (mCustomEvent != null) {
            mCustomEvent.onInvalidate();
            mCustomEvent = null;
        }
    }

    private class Forwarder implements CustomEventInterstitial.CustomEventInterstitialListener {
        @Override public void onInterstitialLoaded() { if (mListener != null) mListener.onInterstitialLoaded(MoPubInterstitial.this); }
        @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { if (mListener != null) mListener.onInterstitialFailed(MoPubInterstitial.this, errorCode); }
        @Override public void onInterstitialShown() { if (mListener != null) mListener.onInterstitialShown(MoPubInterstitial.this); }
        @Override public void onInterstitialClicked() { if (mListener != null) mListener.onInterstitialClicked(MoPubInterstitial.this); }
        @Override public void onLeaveApplication() { }
        @Override public void onInterstitialDismissed() { if (mListener != null) mListener.onInterstitialDismissed(MoPubInterstitial.this); }
    }
}
