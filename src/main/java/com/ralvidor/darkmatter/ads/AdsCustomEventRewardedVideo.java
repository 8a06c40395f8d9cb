/*
 * Base MoPub custom event for rewarded video that gates on a per-network enabled flag. It mirrors
 * each rewarded-video callback into a log line, an analytics event and the matching static
 * MoPubRewardedVideoManager notification. A disabled network throws from checkAndInitializeSdk; an
 * enabled one returns false, and its loadWithSdkInitialized step only logs. Events carry the "_dm"
 * prefix, the network key and the type "reward".
 */
package com.ralvidor.darkmatter.ads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

public class AdsCustomEventRewardedVideo extends CustomEventRewardedVideo {
    protected Ads.AdNetwork adNetworkName = Ads.AdNetwork.Undefined;
    protected Boolean       networkEnabled = false;
    /**
     * Returned to MoPub by getAdNetworkId. It stays "UNDEFINED" until setRewardVideoId accepts a
     * non-empty id.
     */
    protected String        rewardId = "UNDEFINED";

    public AdsCustomEventRewardedVideo(Ads.AdNetwork network){
        adNetworkName = network;
        networkEnabled = Ads.getEnabled(adNetworkName);

        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"instance created.");
    }

    /**
     * No lifecycle hooks are registered with MoPub for this event.
     */
    @Override
    @Nullable
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // "_dmloads" is recorded before the enabled check, so a disabled network logs both a start
        // and a "_dmloadf" with CANCELLED.
        sendAnalyticEvent("loads",null,null);
        if(networkEnabled == false){
            Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"Init - skipped because it's disabled in the manifest");
            sendAnalyticEvent("loadf",null,MoPubErrorCode.CANCELLED.toString(),"Disabled in the manifest");
            // The disabled case ends in an exception rather than a return value. The message is
            // the network key followed by the reason.
            throw new IllegalStateException(adNetworkName.getKey() +" disabled in the manifest");
        }
        else {
            Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"Init");
            // Returns false for every enabled network; this base performs no SDK initialization.
            return false;
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Issues no ad request; it only writes a log line.
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"Load");
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return rewardId;
    }

    @Override
    protected void onInvalidate() {
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"Invalid");
        sendAnalyticEvent("inv",null,null);
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Always reports a video as available, whatever has loaded, and logs each check.
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"Ready");
        return true;
    }

    @Override
    protected void showVideo() {
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"Show");
        sendAnalyticEvent("show",null,null);
    }

    /**
     * Rejects null or empty ids by logging an error and returning false, leaving rewardId
     * unchanged.
     */
    protected boolean setRewardVideoId(String id){
        boolean isSet=false;
        if (TextUtils.isEmpty(id)) {
            Ads.MFLog(Ads.LogLevel.Error,adNetworkName, Ads.AdLogType.RewardVideo,"Using a null or empty identifier in the manifest.");
        }
        else{
            rewardId = id;
            isSet=true;
        }
        return isSet;
    }

    /**
     * Each callback from here on records analytics first, then forwards the same class and id to
     * MoPubRewardedVideoManager. This is the opposite order from the interstitial base, so the
     * event is already sent if the manager throws.
     */
    public void onRewardedVideoLoadSuccess(@NonNull Class customEventClass, @NonNull String thirdPartyId){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"onRewardedVideoLoadSuccess - " + thirdPartyId );
        sendAnalyticEvent("loadc",null,null);
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(customEventClass, thirdPartyId);
    }

    public void onRewardedVideoLoadFailure(@NonNull Class customEventClass, String thirdPartyId, MoPubErrorCode errorCode,String verbose){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"onRewardedVideoLoadFailure - " + thirdPartyId+ " - error: "+errorCode.toString()  +" - verbose: "+verbose );
        // The error code's string is the analytics value and verbose an extra field, but only the
        // code is passed on to MoPub.
        sendAnalyticEvent("loadf",null,errorCode.toString(),verbose);
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(customEventClass, thirdPartyId, errorCode);
    }

    public void onRewardedVideoStarted(@NonNull Class customEventClass, String thirdPartyId){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"onRewardedVideoStarted - " + thirdPartyId);
        sendAnalyticEvent("play",null,null);
        MoPubRewardedVideoManager.onRewardedVideoStarted(customEventClass, thirdPartyId);
    }

    public void onRewardedVideoPlaybackError(@NonNull Class customEventClass, String thirdPartyId, MoPubErrorCode errorCode){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"onRewardedVideoPlaybackError - " + thirdPartyId+ " - error:"+errorCode.toString());
        // Playback errors send the code as the value with no extra fields, under "_dmplayf".
        sendAnalyticEvent("playf",null,errorCode.toString());
        MoPubRewardedVideoManager.onRewardedVideoPlaybackError(customEventClass, thirdPartyId, errorCode);
    }

    public void onRewardedVideoClicked(@NonNull Class customEventClass, String thirdPartyId){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"onRewardedVideoClicked - " + thirdPartyId);
        sendAnalyticEvent("click",null,null);
        MoPubRewardedVideoManager.onRewardedVideoClicked(customEventClass, thirdPartyId);
    }

    public void onRewardedVideoClosed(@NonNull Class customEventClass, String thirdPartyId){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"onRewardedVideoClosed - " + thirdPartyId);
        sendAnalyticEvent("dis",null,null);
        MoPubRewardedVideoManager.onRewardedVideoClosed(customEventClass, thirdPartyId);
    }

    public void onRewardedVideoCompleted(@NonNull Class customEventClass, String thirdPartyId, @NonNull MoPubReward moPubReward) {
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.RewardVideo,"onRewardedVideoCompleted - " + thirdPartyId);
        // Completion is recorded as "_dmreward" before the reward object goes to MoPub.
        sendAnalyticEvent("reward",null,null);
        MoPubRewardedVideoManager.onRewardedVideoCompleted(customEventClass, thirdPartyId, moPubReward);
    }

    /**
     * Uses the same naming as the interstitial base, so "dis" becomes "_dmdis", but is tagged
     * "reward" in place of "int".
     */
    private void sendAnalyticEvent(String name,String subcategory,String value,String ... custom){
        String eventName = "_dm"+name;
        Ads.sendAnalyticsEvent(eventName,adNetworkName.getKey(),"reward",subcategory,value,custom);
    }
}
