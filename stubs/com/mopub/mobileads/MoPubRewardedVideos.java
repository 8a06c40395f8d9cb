/*
 * Stand-in for MoPub's rewarded videos: each load, on the main thread, replaces the ad unit's
 * adapter with the one the ad unit names, initializes it and loads it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubLifecycleManager;

import java.util.HashMap;
import java.util.Map;

public class MoPubRewardedVideos {
    private static final Map<String, CustomEventRewardedVideo> sCustomEvents = new HashMap<String, CustomEventRewardedVideo>();
    private static Activity sActivity;
    private static MoPubRewardedVideoListener sListener;

    public static void initializeRewardedVideo(Activity activity) {
        sActivity = activity;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CustomEventRewardedVideo previous = sCustomEvents.remove(adUnitId);
                if (previous != null) {
                    previous.onInvalidate();
                }
                CustomEventRewardedVideo customEvent = CustomEventFactory.create(adUnitId, CustomEventRewardedVideo.class);
                if (customEvent == null) {
                    sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
                    return;
                }
                sCustomEvents.put(adUnitId, customEvent);
                MoPubLifecycleManager.getInstance(sActivity).addLifecycleListener(customEvent.getLifecycleListener());
                try {
                    customEvent.checkAndInitializeSdk(sActivity, new HashMap<String, Object>(), new HashMap<String, String>());
                    customEvent.loadWithSdkInitialized(sActivity, new HashMap<String, Object>(), new HashMap<String, String>());
                } catch (Exception e) {
                    sCustomEvents.remove(adUnitId);
                    sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        CustomEventRewardedVideo customEvent = sCustomEvents.get(adUnitId);
        return customEvent != null && customEvent.hasVideoAvailable();
    }

    /**
     * This calls showVideo without first asking hasVideoAvailable, and does nothing when the ad
     * unit has no adapter; MoPub's own call checks that a video is available before showing it.
     */
    public static void showRewardedVideo(String adUnitId) {
        CustomEventRewardedVideo customEvent = sCustomEvents.get(adUnitId);
        if (customEvent != null) {
            customEvent.showVideo();
        }
    }

    /**
     * The ad unit whose current adapter is of this class, or null.
     */
    static String adUnitFor(Class<?> customEventClass) {
        for (Map.Entry<String, CustomEventRewardedVideo> entry : sCustomEvents.entrySet()) {
            if (entry.getValue().getClass() == customEventClass) {
                return entry.getKey();
            }
        }
        return null;
    }

    static MoPubRewardedVideoListener getListener() {
        return sListener;
    }
}
