/*
 * Stand-in for MoPub's rewarded video manager: an adapter's report, made by its class, reaches the
 * listener under the ad unit that the class serves.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;

/**
 * Every method here ignores thirdPartyId and reports to one ad unit only: the first entry in
 * MoPubRewardedVideos whose adapter has exactly this class. MoPub's manager matches both the class
 * and the network id, and reports to each ad unit that matches.
 */
public class MoPubRewardedVideoManager {
    public static void onRewardedVideoLoadSuccess(Class customEventClass, String thirdPartyId) {
        String adUnitId = MoPubRewardedVideos.adUnitFor(customEventClass);
        if (adUnitId != null) MoPubRewardedVideos.getListener().onRewardedVideoLoadSuccess(adUnitId);
    }

    public static void onRewardedVideoLoadFailure(Class customEventClass, String thirdPartyId, MoPubErrorCode errorCode) {
        String adUnitId = MoPubRewardedVideos.adUnitFor(customEventClass);
        if (adUnitId != null) MoPubRewardedVideos.getListener().onRewardedVideoLoadFailure(adUnitId, errorCode);
    }

    public static void onRewardedVideoStarted(Class customEventClass, String thirdPartyId) {
        String adUnitId = MoPubRewardedVideos.adUnitFor(customEventClass);
        if (adUnitId != null) MoPubRewardedVideos.getListener().onRewardedVideoStarted(adUnitId);
    }

    public static void onRewardedVideoPlaybackError(Class customEventClass, String thirdPartyId, MoPubErrorCode errorCode) {
        String adUnitId = MoPubRewardedVideos.adUnitFor(customEventClass);
        if (adUnitId != null) MoPubRewardedVideos.getListener().onRewardedVideoPlaybackError(adUnitId, errorCode);
    }

    public static void onRewardedVideoClicked(Class customEventClass, String thirdPartyId) {
        String adUnitId = MoPubRewardedVideos.adUnitFor(customEventClass);
        if (adUnitId != null) MoPubRewardedVideos.getListener().onRewardedVideoClicked(adUnitId);
    }

    public static void onRewardedVideoClosed(Class customEventClass, String thirdPartyId) {
        String adUnitId = MoPubRewardedVideos.adUnitFor(customEventClass);
        if (adUnitId != null) MoPubRewardedVideos.getListener().onRewardedVideoClosed(adUnitId);
    }

    public static void onRewardedVideoCompleted(Class customEventClass, String thirdPartyId, MoPubReward reward) {
        String adUnitId = MoPubRewardedVideos.adUnitFor(customEventClass);
        if (adUnitId != null) MoPubRewardedVideos.getListener().onRewardedVideoCompleted(Collections.singleton(adUnitId), reward);
    }
}
