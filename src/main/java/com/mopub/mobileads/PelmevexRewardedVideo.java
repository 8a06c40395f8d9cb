/*
 * Rewarded-video adapter that loads and shows Pelmevex ads through the shared PelmevexShared
 * holder. loadWithSdkInitialized resolves the reward placement id, then either starts the shared
 * SDK, with the load issued later from onStarted, or registers under that id and loads
 * immediately. The ready flag links the SDK's onAdReady to hasVideoAvailable and showVideo, and
 * each SDK callback routed back by placement id is forwarded to the matching rewarded-video event
 * of the base class.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.AdsCustomEventRewardedVideo;
import com.pelmevex.android.api.IAdEventsListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

public class PelmevexRewardedVideo extends AdsCustomEventRewardedVideo implements IAdEventsListener {
    public static final String AD_TARGET_REWARD = "Android_Rewards";

    private static final String APP_ID_KEY = "appId";

    private boolean mAdIsReady = false;

    private Context mMainContext = null;

    public PelmevexRewardedVideo() {
        super(Ads.AdNetwork.Pelmevex);
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // No listener is returned here; activity lifecycle events reach the SDK through the
        // listener PelmevexShared registers when it starts the SDK.
        return  null;
    }

    @Override
    public boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        super.checkAndInitializeSdk(launcherActivity, localExtras, serverExtras);
        // No SDK setup happens in this step; the shared SDK is started on demand in
        // loadWithSdkInitialized.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        super.loadWithSdkInitialized(activity, localExtras, serverExtras);

        // A missing or empty reward id ends the load with a configuration failure before any
        // registration, so no SDK callbacks follow.
        if(!setRewardVideoId(Ads.getAdId(Ads.AdNetwork.Pelmevex, Ads.IdType.RewardAdType))){
            super.onRewardedVideoLoadFailure(PelmevexRewardedVideo.class,"",MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, "The rewardadtype node is missing or empty in the manifest.");
            return;
        }
        mMainContext = activity;

        // Same two paths as the interstitial adapter: first use starts the SDK and defers the load
        // to onStarted, otherwise register and load now.
        if(!PelmevexShared.Instance().getInitialized()) {
            try {
                PelmevexShared.Instance().initMedaibrix((Activity) mMainContext, rewardId, this);
            } catch (Exception e) {
                super.onRewardedVideoLoadFailure(PelmevexRewardedVideo.class, rewardId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, e.getMessage());

            }
        }else{
            PelmevexShared.Instance().addListener(rewardId, this);
            PelmevexShared.Instance().loadAd(mMainContext, rewardId);
        }
    }

    @Override
    public boolean hasVideoAvailable() {
        super.hasVideoAvailable();
        // The base result is ignored; availability comes only from mAdIsReady, which onAdReady
        // sets and showVideo clears.
        return mAdIsReady;
    }

    @Override
    public void showVideo() {
        if (!hasVideoAvailable() || mMainContext == null) {
            Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.RewardVideo, "showVideo - Attempted to show rewarded video before it was available.");
            return;
        }
        super.showVideo();
        // Cleared before showing, so a second showVideo call fails the availability check until
        // the SDK reports another ready ad.
        mAdIsReady = false;
        PelmevexShared.Instance().showAd(mMainContext, rewardId);
    }

    @Override
    protected void onInvalidate() {
        super.onInvalidate();
        // Releases the rewardId key, if this adapter holds it, so another adapter instance can
        // register it.
        PelmevexShared.Instance().removeListener(rewardId, this);
    }

    @Override
    public void onStarted(String message) {
        // Runs once the shared SDK has started, whether reached by broadcast or called directly by
        // initMedaibrix, and requests the ad for rewardId.
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.RewardVideo, "onServiceStarted:" + message + " : " + rewardId);

        //Load the video for shows to be used.
        PelmevexShared.Instance().loadAd(mMainContext, rewardId);
    }

    @Override
    public void onAdReady(String message) {
        mAdIsReady = true;
        // The message is the placement id PelmevexShared routed on, and it is passed on as the ad
        // id of the load success.
        super.onRewardedVideoLoadSuccess(PelmevexRewardedVideo.class, message);
    }

    @Override
    public void onAdUnavailable(String message) {
        super.onRewardedVideoLoadFailure(PelmevexRewardedVideo.class, message, MoPubErrorCode.NETWORK_NO_FILL, "");
    }

    @Override
    public void onAdRewardConfirmation(String message) {
        // The reward sent with completion is built from the fixed label and amount written here;
        // nothing from the SDK message goes into it.
        super.onRewardedVideoCompleted(PelmevexRewardedVideo.class, message, MoPubReward.success("", -123));
    }

    @Override
    public void onAdClosed(String message) {
        super.onRewardedVideoClosed(PelmevexRewardedVideo.class, message);
    }

    @Override
    public void onAdShown(String message) {
        super.onRewardedVideoStarted(PelmevexRewardedVideo.class, message);
    }

    @Override
    public void onAdClicked(String message) {
        super.onRewardedVideoClicked(PelmevexRewardedVideo.class, message);
    }

}
