/*
 * Wraps the MoPub SDK so a game can load and show one interstitial and one rewarded video, reading
 * network ids, flags and placement rules from a shared manifest under MANIFEST_KEY. initialize()
 * waits until the manifest has been fetched, then reads the flags, builds the placements, creates
 * a two-thread scheduler and sets up both ad types, preloading them when the manifest allows. Each
 * ad type keeps a static MFAdState that load calls, SDK callbacks and one-second recheck timers
 * move between; failed loads retry at once for retryable error codes up to a count, and otherwise
 * after FAIL_RECHECK_DELAY seconds. Show calls consult placement impression limits, record each
 * attempt and report events to one registered listener. Activity lifecycle calls are forwarded to
 * MoPub, and onDestroy destroys the interstitial, cancels the pending load checks and clears the
 * initialized flag.
 */
package com.ralvidor.darkmatter.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls ads globally. Manages ad timing and loading ads.
 */
public class Ads
{
    // ---- TAGS ---- //
    private static final String LOG_TAG = "Ads";
    /**
     * Logged once at initialization, added to DarkMatter's SDK version list there, and returned by
     * getVersionName.
     */
    private static final String SDK_VERSION = "Ads::4.1.0.0";

    /**
     * Every manifest lookup starts at this key; for example getAdId(MoPub, AdUnitId) walks
     * MANIFEST_KEY, then NETWORKS_KEY, then "mopub", then "adunitid".
     */
    private static final String MANIFEST_KEY = "morefunadapi";
    private static final String NETWORKS_KEY = "networks";
    private static final String STORE_NAME_KEY = "storename";
    private static final String PLACEMENTS_KEY = "placements";
    private static final String ANALYTICS_ENABLED_KEY = "sendAnalytics";
    private static final String ENABLED_KEY = "enabled";
    private static final String DEBUG_ENABLED_KEY = "debug";

    /**
     * Read in initialize with a default of true; the preload keys decide whether ads are fetched
     * ahead of a show request.
     */
    private static final String PRELOAD_INTERSTITIAL_KEY = "preloadInterstitial";
    private static final String PRELOAD_REWARDVIDEO_KEY = "preloadRewardVideo";
    private static final String VERBOSE_KEY = "verbose";

    /**
     * Instance field reached through getInstance(); it is null until initializeMoPubInterstitial
     * creates it, again after uninitializeMoPubIntersitial, and whenever MoPub has no ad unit id,
     * which loadInterstitial checks for.
     */
    private MoPubInterstitial mMoPubInterstitial = null;
    /**
     * Most callbacks pass the placement tag last given to showAd(tag) or showRewardedVideoAd(tag),
     * or "" if none has been given since initialize, not the MoPub ad unit id.
     */
    public interface IAdListenerMoPub {
        void onAdLoadedMoPub(String placementTag);
        void onAdFailedMoPub(String placementTag, String errorCode);
        void onAdSkippedMoPub(String placementTag, AdSkipReason reason);
        void onAdShownMoPub(String placementTag);
        void onAdClickedMoPub(String placementTag);
        void onAdDismissedMoPub(String placementTag);
        /**
         * Receives the JSON array text built by sendAnalyticsEvent, and only while analytics is
         * enabled in the manifest.
         */
        void onAnalyticsEventsMoPub(String eventsJSON);

        void onRewardedVideoAdLoadedMoPub(String placementTag);
        void onRewardedVideoAdFailedToLoadMoPub(String placementTag, String errorCode);
        void onRewardedVideoAdFailedToPlayMoPub(String placementTag, String errorCode);
        void onRewardedVideoAdShownMoPub(String placementTag);
        void onRewardedVideoAdClickedMoPub(String placementTag);
        void onRewardedVideoAdSkippedMoPub(String placementTag, AdSkipReason reason);
        void onRewardedVideoAdDismissedMoPub(String placementTag);
        void onRewardedVideoAdWillLeaveApplicationMoPub(String placementTag);
        /**
         * Label and amount come from the MoPubReward handed to onRewardedVideoCompleted.
         */
        void onRewardedVideoAdShouldRewardMoPub(String placementTag, String label, int amount);
    }

    /**
     * Passed to the skipped callbacks when the placements object refuses a tag in canShow.
     */
    public enum AdSkipReason
    {
        AdSkipReasonImpressionsControl,
    }

    /**
     * Each key names a network's child object under NETWORKS_KEY and is also the SharedPreferences
     * key that getEnabled checks for an override.
     */
    public enum AdNetwork
    {
        MoPub("mopub"),
        AdColony("adcolony"),
        AppLovin("applovin"),
        Chartboost("chartboost"),
        Pelmevex("pelmevex"),
        Vungle("vungle"),
        UnityAds("unityads"),
        Tapjoy("tapjoy"),
        Facebook("facebook"),
        Aol("aol"),
        HyprMX("hyprmx"),
        AdMob("admob"),
        Undefined("undefined");
        private final String key; //key in manifest

        String getKey(){ return this.key; }
        AdNetwork(String key)
        {
            this.key = key;
        }
    }

    /**
     * Keys of the id entries inside one network's manifest object; getAdId reads one as a single
     * string, getIdArray reads one as a list.
     */
    public enum IdType
    {
        AdUnitId("adunitid"),
        VideoAdUnitId("videoadunitid"),
        AppId("appid"),
        AppSdkId("appsdkkey"),
        AppSig("appsig"),
        ZoneId("zoneid"),
        RewardZoneId("rewardzoneid"),
        ZoneIds("zoneids"),
        SDKKey("sdkkey"),
        GameId("gameid"),
        UnityRewardVideoAds("rewardVideoZoneId"),
        PlacementId("placementid"),
        RewardedPlacementId("rewardplacementid"),
        AdType("adtype"),
        RewardAdType("rewardadtype"),
        SiteId("siteid"),
        Url("url"),
        DistId("distid"),
        PropId("propid"),
        PlacementIds("placementids");
        private final String key; //key in manifest

        String getKey(){ return this.key; }
        IdType(String key)
        {
            this.key = key;
        }
    }

    /**
     * Used only by the four-argument MFLog, which prefixes the message; MFLog(Error, MoPub,
     * Interstitial, "x") logs "mopub::interstitial::x".
     */
    public enum AdLogType
    {
        System("system"),
        Interstitial("interstitial"),
        RewardVideo("rewardVideo");
        private final String key; //key used in log messages

        String getKey(){ return this.key; }
        AdLogType(String key)
        {
            this.key = key;
        }
    }


    /**
     * Gates Debug-level logging; it stays false until initialize reads the verbose flag, so Debug
     * messages before that are dropped.
     */
    private static boolean sVerbose = false;
    /**
     * When a preload flag is false, nothing is loaded ahead of time: a show request starts the
     * load, and the loaded callback shows the ad as soon as it arrives.
     */
    private static boolean sPreloadInterstitials = true;
    private static boolean sPreloadRewardVideo = true;
    /**
     * Seconds between load checks; FAIL_RECHECK_DELAY is the seconds to wait before a load after a
     * non-retryable error or too many quick retries.
     */
    private static final long LOAD_CHECK_TIME = 1;
    private static final int FAIL_RECHECK_DELAY = 30;

    /**
     * Returns whatever setUnityVersion stored; null until that is called.
     */
    @Nullable
    public static String getUnityVersion() {
        return mUnityVersion;
    }

    public static void setUnityVersion(String unityVersion) {
        Ads.mUnityVersion = unityVersion;
    }

    private static String mUnityVersion = null;

    /**
     * Version of the SDK
     */
    public static String getVersionName () {
        // Called for its side effect of creating the singleton; it does not initialize anything.
        Ads.getInstance ();
        return SDK_VERSION;
    }

    /**
     * Returns the number of remaining impressions for the Ad Placement tag, or -1 if Ads isn't
     * initialized or cannot find the tag in the placements list in the manifest.
     * Example:  remainingAttemptsForPlacement("postFeedback");
     * @param placement Placement tag
     * @return  Number of available impressions for Placement or -1 if failed to find tag or error.
     */
    public static int remainingAttemptsForPlacement(String placement) {
        return (mPlacements != null) ? mPlacements.remainingAttempts (placement) : -1;
    }

    /**
     * Returns the name of the store for the device -- For example: "googleplay"
     */
    public static String getStoreName () {
        // "" before initialize; initialize overwrites it from the manifest with a default of null.
        Ads.getInstance ();
        return sStoreName;
    }

    /**
     * Get array of string values for a key --- e.g.  "zoneIds" key has array of zoneId for given adnetwork
     * @param adNet was Adnetwork to get from
     * @param type array string type
     * @return Array of strings
     */
    public static String[] getIdArray(AdNetwork adNet, IdType type)
    {
        // Stays null when no manifest has been taken yet, with nothing logged in that case.
        String[] ids = null;
        if (Ads.mManifest != null) {
            // Reads the list stored under MANIFEST_KEY, then networks, then the network key, then
            // the id key.
            List<String> idList = Ads.mManifest.getValue(List.class, null,MANIFEST_KEY, NETWORKS_KEY, adNet.getKey(), type.getKey());
            if (idList != null) {
                ids = new String[idList.size()];
                ids = idList.toArray(ids);
            }

            // An empty list is turned into null so callers only test for null; the error text
            // names zone ids whatever the id type.
            if (ids == null || (ids != null && ids.length == 0)) {
                ids = null;
                Ads.MFLog(LogLevel.Error, "getIdArray: Failed to find Zone Ids for " + adNet.toString());
            }
        }
        return ids;
    }

    /**
     * @param adNet the ad network
     * @return True if enabled, false if disabled
     */
    public static boolean getEnabled(AdNetwork adNet)
    {
        // Resolution order for networks other than MoPub: a stored preference, then the manifest's
        // enabled flag (default true), then true if that lookup gave null.
        Boolean enabled = false;

        // MoPub counts as enabled whatever the preferences or manifest say, so setAdNetworkEnabled
        // on its key does not change this result.
        if (adNet.getKey() == AdNetwork.MoPub.getKey()) {
            // mopub should be enabled
            enabled = true;
        } else {
            Activity mainActivity = DarkMatter.getInstance().getActivity();
            // contains() tests only whether a value was saved, so a saved false overrides a
            // manifest true; values are saved by setAdNetworkEnabled under the same key.
            if (mainActivity != null && PreferenceManager.getDefaultSharedPreferences(mainActivity).contains(adNet.getKey())) {
                enabled = PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean(adNet.getKey(),false);
            } else {
                if(Ads.mManifest != null) {
                    enabled = Ads.mManifest.getValue(Boolean.class, true, MANIFEST_KEY, NETWORKS_KEY, adNet.getKey(), ENABLED_KEY);
                }

                // No manifest entry means the network is treated as enabled.
                if (enabled == null) {
                    enabled = true;
                }
            }
        }

        Ads.MFLog(LogLevel.Debug, "getEnabled - " + adNet.getKey() + " = " + enabled);
        return enabled;
    }

    /**
     * Saves the flag in the activity's default SharedPreferences with apply(), which writes in the
     * background; getEnabled sees it only when the key matches an AdNetwork key such as "vungle".
     * It returns true in every case.
     */
    public static boolean setAdNetworkEnabled(String adNetworkKey, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences (DarkMatter.getInstance ().getActivity ()).edit ().putBoolean (adNetworkKey, enabled).apply ();
        return true;
    }

    /**
     * Reads the network's debug flag from the manifest; a missing manifest or entry gives false.
     */
    public static boolean getDebugEnabled(AdNetwork adNet)
    {
        Ads.getInstance();

        // get enabled for testing
        Boolean enabled = false;
        if(Ads.mManifest != null) {
            enabled = Ads.mManifest.getValue(Boolean.class, false, MANIFEST_KEY, NETWORKS_KEY, adNet.getKey(), DEBUG_ENABLED_KEY);
        }

        if( enabled == null ) {
            Ads.MFLog (LogLevel.Debug, "getDebugEnabled() - default to false - " + adNet.toString());
            enabled = false;
        }

        return enabled;
    }

    public static String getAdId(AdNetwork adNet , IdType keyType)
    {
        Ads.getInstance();

        // Returns "" when no manifest has been taken and whatever the manifest lookup gives
        // otherwise, which may be null, so callers test with TextUtils.isEmpty to cover both.
        String adId = "";
        if(Ads.mManifest != null) {
            adId = Ads.mManifest.getValue(String.class, null, MANIFEST_KEY, NETWORKS_KEY, adNet.getKey(), keyType.getKey());

            if (adId == null || adId.isEmpty() == true) {
                if(adNet != null && keyType != null) {
                    Ads.MFLog(LogLevel.Error, "getAdId: Failed to find Id for: " + adNet.toString() + " of type: " + keyType.toString());
                } else {
                    Ads.MFLog(LogLevel.Error, "getAdId: No AdNetwork or IdType entered");
                }
            }
        }

        return adId;
    }

    /**
     * Gets the state of the Send Analytics setting for the current networks and placements.
     * <p/>
     * @return Returns the state of the Send Analytics setting for the current networks and placements.
     */
    public static boolean getAnalyticsEnabled()
    {
        // Top-level sendAnalytics flag, default false; sendAnalyticsEvent sends nothing while it
        // is false.
        boolean sendAnalytics = false;
        if(Ads.mManifest != null) {
            sendAnalytics = Ads.mManifest.getValue(Boolean.class, false, MANIFEST_KEY, ANALYTICS_ENABLED_KEY);
        }
        return sendAnalytics;
    }

    /**
     * @return List of all the ad networks, and their enable state.
     */
    public static Map<String,Boolean> getNetworksList()
    {
        // Create a map for the networks list
        Map<String,Boolean> networks = new HashMap<String, Boolean>();

        // Get the networks from the manifest
        if(Ads.mManifest != null) {
            // Lists every child of the networks object; it reads only the manifest, so preference
            // overrides and MoPub's always-enabled rule are not reflected.
            JSONObject networkObj = Ads.mManifest.getValue(JSONObject.class, null, MANIFEST_KEY, NETWORKS_KEY);
            if(networkObj != null) {
                Iterator<String> networkKeys = networkObj.keys();
                while(networkKeys.hasNext()){
                    String key = networkKeys.next();
                    JSONObject adNetworkObj = new JSONObject();
                    boolean isEnabled = false;
                    try
                    {
                        adNetworkObj = (JSONObject)networkObj.get(key);
                        // getBoolean throws JSONException when the enabled entry is missing or not
                        // a boolean; the catch below logs it and the network is listed as disabled
                        // rather than dropped.
                        isEnabled = adNetworkObj.getBoolean(ENABLED_KEY);
                    }
                    catch (JSONException e)
                    {
                        Ads.MFLog(LogLevel.Error, "getNetworksList: Failed to get enabled status of " + key + ".");
                    }
                    // Add the network, and enabled status to the list
                    networks.put(key, isEnabled);
                }

            }

            // A manifest with no networks gives null, while a missing manifest leaves the empty
            // map to be returned.
            if(networks == null || (networks != null && networks.size() == 0)) {
                networks = null;
                Ads.MFLog(LogLevel.Error, "getNetworksList: Failed to get list of networks.");
            }
        }

        return networks;
    }

    // ---- Init Ads Code --- //
    private static MFAdState sAdState = MFAdState.Init;
    /**
     * Init means nothing is loaded or in flight, Loading means a request is out, Ready means an ad
     * is cached, Failed means the last load failed; showing a Ready ad sets it back to Init.
     * sAdState tracks the interstitial and sVideoAdState the rewarded video.
     */
    private enum MFAdState {
        Init,
        Loading,
        Failed,
        Ready
    }

    /**
     * Debug is written at VERBOSE only when sVerbose is set, Public is always written at DEBUG,
     * and Error is always written at ERROR.
     */
    public enum LogLevel
    {
        Debug,
        Public,
        Error,
    };

    /**
     * One listener at a time, replaced by setListener; while it is null, ad events are dropped and
     * sendAnalyticsEvent sends nothing.
     */
    private static IAdListenerMoPub mAdListener = null;
    /**
     * Tags reported in the callbacks; both are reset to "" by initialize and set by the tagged
     * show methods.
     */
    private static String sIntersitialPlacementID = "";
    private static String sRewardedVideoPlacementID = "";

    /**
     * Read in initializeMoPubRewardVideo; while it is null or empty, the rewarded ready and show
     * calls refuse to act.
     */
    private static String videoAdUnitId = null;

    /**
     * Future of the pending one-second interstitial check, or null when none is pending; the check
     * itself reads it on the main thread to see whether it was cancelled.
     */
    private static ScheduledFuture<?> sNextLoadCheck = null;
    /**
     * A new executor is made on each successful initialize; until then it is null and every
     * schedule call throws into its catch.
     */
    private static ScheduledThreadPoolExecutor sScheduledThreadPoolExecutor = null;

    private static String sStoreName = "";
    /**
     * Count of consecutive failed loads; a successful load and a scheduled delayed retry both
     * reset it to 0.
     */
    private static int sLoadRetryCheckCount_Interstitial = 0;
    private static int sLoadRetryCheckCount_RewardVideo = 0;

    /**
     * With a retryable error the interstitial reloads at once after failures 1 and 2, and failure
     * 3 reaches the limit, so the next load waits FAIL_RECHECK_DELAY seconds and the count resets;
     * the rewarded limit of 2 allows one immediate reload.
     */
    private static int MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_INTERSTITIAL = 3;
    private static int MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_REWARDVIDEO = 2;

    /**
     * Inner class so it can reach the outer instance's shouldRetryBasedOnErrorCode; each
     * initializeMoPubInterstitial attaches a new one, and all its callbacks update the static
     * interstitial state.
     */
    private class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener{

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Ads.MFLog(LogLevel.Debug, "onInterstitialLoaded");

            // The state becomes Ready before the listener hears of it, so a listener that calls
            // isAdReady or showAd from the callback sees the ad as ready.
            sAdState = MFAdState.Ready;

            if(mAdListener != null){
                mAdListener.onAdLoadedMoPub(sIntersitialPlacementID);
            }
            sLoadRetryCheckCount_Interstitial = 0;
            // Ends the one-second check chain, which otherwise keeps rescheduling itself.
            cancelLoadCheck ();

            // Without preloading, this load came from a show request, so the ad is shown now.
            if(!sPreloadInterstitials) {
                    showAd();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Ads.MFLog(LogLevel.Debug, "onInterstitialFailed - errorCode : " + errorCode.toString());

            // The pending check is cancelled before the retry decision, so it cannot start a
            // second load alongside the retry below.
            cancelLoadCheck ();
            sAdState = MFAdState.Failed;
            if(mAdListener != null){
                mAdListener.onAdFailedMoPub(sIntersitialPlacementID, errorCode.toString());
            }

            if ( sPreloadInterstitials ) {
                sLoadRetryCheckCount_Interstitial++;
                // A non-retryable error goes straight to the delayed retry, the same as reaching
                // the retry limit; for example NETWORK_NO_FILL on the first failure reloads at
                // once, and an error outside the list waits.
                if ( ( shouldRetryBasedOnErrorCode (errorCode) ) &&
                     ( sLoadRetryCheckCount_Interstitial < MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_INTERSTITIAL ) ) {
                    Ads.MFLog (LogLevel.Debug, "onInterstitialFailed - retrying loadInterstitial");
                    loadInterstitial ();
                } else {
                    Ads.MFLog (LogLevel.Debug, "onInterstitialFailed - delaying loadInterstitial - retryFailCount:" + sLoadRetryCheckCount_Interstitial + " retry delayed for " + Ads.FAIL_RECHECK_DELAY + " seconds.");
                    scheduleRetryInterstitialLoad ();
                }
            } else {
                // Without preloading, the failure is only reported; the next show request starts a
                // new load.
                Ads.MFLog (LogLevel.Debug, "onInterstitialFailed - skipping retry becaues preloading is disabled.");
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            Ads.MFLog(LogLevel.Debug, "onInterstitialShown");

            if(mAdListener != null){
                mAdListener.onAdShownMoPub(sIntersitialPlacementID);
            }
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Ads.MFLog(LogLevel.Debug, "onInterstitialClicked");

            if(mAdListener != null){
                mAdListener.onAdClickedMoPub(sIntersitialPlacementID);
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Ads.MFLog(LogLevel.Debug, "onInterstitialDismissed");

            if(mAdListener != null){
                mAdListener.onAdDismissedMoPub(sIntersitialPlacementID);
            }

            // showAd set the state to Init before showing, so this call starts loading the next
            // ad.
            if ( sPreloadInterstitials ) {
                loadInterstitial ();
            }
        }
    }

    private static MFAdState sVideoAdState = MFAdState.Init;
    private static ScheduledFuture<?> sNextRewardedLoadCheck = null;

    /**
     * Registered with MoPubRewardedVideos in initializeMoPubRewardVideo, replacing any earlier
     * instance; the adUnitId arguments are used only by the SDK, and callbacks report
     * sRewardedVideoPlacementID.
     */
    private class AdsRewardedVideoListener implements MoPubRewardedVideoListener {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            Ads.MFLog(LogLevel.Debug, "onRewardedVideoLoadSuccess - " + sRewardedVideoPlacementID);
            // A pending check would otherwise see the new state and stop or reload on its own.
            cancelRewardedLoadCheck();
            sVideoAdState = MFAdState.Ready;
            sLoadRetryCheckCount_RewardVideo = 0;

            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdLoadedMoPub(sRewardedVideoPlacementID);
            }

            // Without preloading, this load came from a show request, so the video is shown now.
            if ( !sPreloadRewardVideo ) {
                showRewardedVideoAd();
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Ads.MFLog(LogLevel.Debug, "onRewardedVideoLoadFailure - unitID:" + sRewardedVideoPlacementID + " err:" + errorCode.toString());
            cancelRewardedLoadCheck();

            sVideoAdState = MFAdState.Failed;

            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdFailedToLoadMoPub(sRewardedVideoPlacementID, errorCode.toString());
            }

            // Same retry rule as the interstitial, with
            // MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_REWARDVIDEO as the limit; without preloading
            // nothing is retried.
            if (sPreloadRewardVideo) {
                sLoadRetryCheckCount_RewardVideo++;
                if ( ( shouldRetryBasedOnErrorCode (errorCode) ) &&
                        ( sLoadRetryCheckCount_RewardVideo < MAX_LOAD_CHECK_RETRYS_BEFORE_FAIL_REWARDVIDEO ) ) {
                    Ads.MFLog (LogLevel.Debug, "onRewardedVideoLoadFailure - retrying rewardVideoLoad for adUnityId:" + sRewardedVideoPlacementID);
                    loadRewardedVideo ();
                } else {
                    Ads.MFLog (LogLevel.Debug, "onRewardedVideoLoadFailure - delaying rewardVideoLoad fetch for adUnityId:" + sRewardedVideoPlacementID + " retryFailCount:" + sLoadRetryCheckCount_RewardVideo + " retry delayed for " + Ads.FAIL_RECHECK_DELAY + " seconds.");
                    scheduleRetryRewardedLoad ();
                }
            }
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            Ads.MFLog(LogLevel.Debug, "onRewardedVideoStarted - " + sRewardedVideoPlacementID);

            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdShownMoPub(sRewardedVideoPlacementID);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            Ads.MFLog(LogLevel.Debug, "onRewardedVideoPlaybackError - " + sRewardedVideoPlacementID + " : " + errorCode.toString());

            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdFailedToPlayMoPub(sRewardedVideoPlacementID, errorCode.toString());
            }
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            Ads.MFLog(LogLevel.Debug, "onRewardedVideoClosed - " + sRewardedVideoPlacementID);

            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdDismissedMoPub(sRewardedVideoPlacementID);
            }

            // Preload the next video.
            if ( sPreloadRewardVideo ) {
                // showRewardedVideoAd set the state to Init before showing, so this starts a new
                // load.
                loadRewardedVideo ();
            }
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            Ads.MFLog(LogLevel.Debug, "onRewardedVideoCompleted");

            if (mAdListener != null) {
                // The reward is reported against the last requested tag, not the ad unit ids the
                // SDK passes in.
                mAdListener.onRewardedVideoAdShouldRewardMoPub(sRewardedVideoPlacementID, reward.getLabel(), reward.getAmount());
            }
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            Ads.MFLog(LogLevel.Debug, "onRewardedVideoAdClicked");

            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdClickedMoPub(sRewardedVideoPlacementID);
            }
        }
    }

    /**
     * Built from the placements section in initialize; while it is null, the tagged show methods
     * log an error and do nothing.
     */
    private static Placements mPlacements = null;


    // ---- MAIN CODE ---- //
    //region MAIN CODE

    private static Ads _instance = null;
    /**
     * Set by initialize once the manifest is available, even when setup inside it threw, and
     * cleared by onDestroy; most public calls check it first.
     */
    public boolean _initialized = false;

    /**
     * Taken from manifest.getInstance on the first initialize and kept across later ones,
     * including after onDestroy.
     */
    private static manifest mManifest = null;

    /**
     * Created on first use by any static method that calls it; the instance only carries the
     * interstitial and the initialized flag.
     */
    public static Ads getInstance() {
        if (_instance == null) {
            Ads.MFLog(LogLevel.Public, "getInstance()");
            _instance = new Ads();
        }

        return _instance;
    }

    public boolean isInitialized() {
        return _initialized;
    }

    /**
     * Does nothing while there is no activity or the manifest has not been fetched, so it must be
     * called again later; after a successful run further calls do nothing until onDestroy clears
     * _initialized.
     */
    public void initialize() {
        Ads.MFLog(LogLevel.Public, "Initialize");

        Activity mainActivity = DarkMatter.getInstance().getActivity();
        if(mainActivity != null){

            if(Ads.mManifest == null) {
                Ads.MFLog (LogLevel.Debug, "Initialize - get manifest from darkmatter.");
                Ads.mManifest = manifest.getInstance ();
                if (Ads.mManifest != null) {
                    Ads.MFLog (LogLevel.Debug, "Initialize - waiting on manifest fetch.");
                }
            } else {
                Ads.MFLog (LogLevel.Debug, "Initialize - already have a manifest.");
            }

            // hasManifest() gates all setup, so a manifest object still being fetched leaves Ads
            // uninitialized.
            if(Ads.mManifest != null && Ads.mManifest.hasManifest()) {
                if(!_initialized) {

                    // Log Version Number
                    Ads.MFLog("version : " + SDK_VERSION);

                    // Add to the list of sdks on Darkmatter
                    DarkMatter.getInstance().addSDKVersion(SDK_VERSION);

                    // Any exception here is logged and setup stops at that point, but _initialized
                    // is still set below, so a partial setup counts as initialized.
                    try {
                        // Set if logs are verbose, or private
                        sVerbose = mManifest.getValue(Boolean.class, false, MANIFEST_KEY, VERBOSE_KEY);
                        // Preloading defaults to on for both ad types when the manifest omits the
                        // flags.
                        sPreloadInterstitials = mManifest.getValue(Boolean.class, true, MANIFEST_KEY, PRELOAD_INTERSTITIAL_KEY);
                        sPreloadRewardVideo = mManifest.getValue(Boolean.class, true, MANIFEST_KEY, PRELOAD_REWARDVIDEO_KEY);

                        // Get StoreName
                        sStoreName = mManifest.getValue(String.class, null, MANIFEST_KEY, STORE_NAME_KEY);

                        // Create placements
                        mPlacements = Placements.CreatePlacementFromJSONObject(Ads.mManifest.getValue(JSONObject.class, null, MANIFEST_KEY, PLACEMENTS_KEY));

                        // Tags from a previous session are cleared so callbacks do not report a
                        // stale placement.
                        sIntersitialPlacementID = "";
                        sRewardedVideoPlacementID = "";
                        // Two threads time the one-second checks and the delayed retries; their
                        // work and the state changes it makes are posted to the main thread. The
                        // executor of an earlier initialization is shut down.
                        if (sScheduledThreadPoolExecutor != null) {
                            // By the executor's default policy, delayed tasks already queued
                            // before shutdown still run.
                            sScheduledThreadPoolExecutor.shutdown();
                        }
                        sScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2);

                        // Init and preloading
                        initializeMoPubInterstitial();
                        // _initialized is still false at this point, which is what lets
                        // initializeMoPubRewardVideo call
                        // MoPubRewardedVideos.initializeRewardedVideo on this first pass.
                        initializeMoPubRewardVideo();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Ads.MFLog(LogLevel.Error, "initialize: Failed to initialize error:" + e.getMessage());
                    }

                    _initialized = true;
                }
            }
        } else {
            Ads.MFLog(LogLevel.Error, "Initialize - Failed to start: (null) Activity");
        }

    }

    /**
     * Also called from onCreate when already initialized, so the interstitial is rebuilt for the
     * new activity; it does nothing when MoPub is disabled or the ad unit id is empty.
     */
    public void initializeMoPubInterstitial(){

        // Don't do anything if the ad network is turned off
        if(Ads.getEnabled(AdNetwork.MoPub)) {

            // Get the ad unit id
            String adUnitId = Ads.getAdId(AdNetwork.MoPub, IdType.AdUnitId);

            if (TextUtils.isEmpty(adUnitId) == false) {

                Ads.MFLog (LogLevel.Public, "MoPub initializeMoPubInterstitial.");

                // Act get the activity
                Activity mainActivity = DarkMatter.getInstance ().getActivity ();

                // Create the interstitial
                uninitializeMoPubIntersitial ();
                // The interstitial is bound to the activity current at this call; any earlier one
                // was destroyed just above.
                mMoPubInterstitial = new MoPubInterstitial (mainActivity, adUnitId);
                mMoPubInterstitial.setInterstitialAdListener (new MoPubInterstitialListener ());

                // Don't forget to intialize
                sAdState = MFAdState.Init;
                // With preloading off the interstitial stays in Init until a show request loads
                // it.
                if (sPreloadInterstitials) {
                    loadInterstitial ();
                }
            }
            else
            {
                Ads.MFLog(LogLevel.Error, "initializeMoPubInterstitial - MoPub adunitid is null or empty in the manifest.");
            }

        }
        else
        {
            Ads.MFLog(LogLevel.Public, "initializeMoPubInterstitial - MoPub disabled.");
        }
    }

    /**
     * Destroys the SDK object and resets the state only when an interstitial exists; calling it
     * again does nothing.
     */
    public void uninitializeMoPubIntersitial(){
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy ();
            mMoPubInterstitial = null;
            sAdState = MFAdState.Init;
        }
    }

    /**
     * Re-registers the listener on each call and, when preloading, starts the one-second check
     * rather than loading directly: the state is Init, so the first check about one second later
     * sets Loading and requests the video.
     */
    public void initializeMoPubRewardVideo() {

        // Don't do anything if the ad network is turned off
        if(!Ads.getEnabled(AdNetwork.MoPub))
        {
            Ads.MFLog(LogLevel.Public, "initializeMoPubRewardVideo - MoPub disabled.");
            return;
        }

        // Get the video ad unit id
        videoAdUnitId = Ads.getAdId(AdNetwork.MoPub, IdType.VideoAdUnitId);
        if (TextUtils.isEmpty(videoAdUnitId) == true) {
            Ads.MFLog(LogLevel.Error, "initializeMoPubRewardVideo - videoadunitid is null or empty in the manifest.");
            return;
        }

        Ads.MFLog(LogLevel.Public, "MoPub initializeMoPubRewardVideo.");

        // The SDK's rewarded-video setup runs only during the first initialize; later calls from
        // onCreate happen with _initialized true and skip it.
        if (!getInstance()._initialized) {
            Activity mainActivity = DarkMatter.getInstance ().getActivity ();
            MoPubRewardedVideos.initializeRewardedVideo (mainActivity);
        }

        // Any earlier listener is replaced, so SDK callbacks go to one listener instance.
        MoPubRewardedVideos.setRewardedVideoListener(new AdsRewardedVideoListener());

        // Don't forget to intialize
        sVideoAdState = MFAdState.Init;
        if (sPreloadRewardVideo) {
            scheduleRewardedLoadCheck();
        }
    }

    /**
     * Set Ads listener to use callbacks with Ads and advertising networks
     * @param listener listener class that overrides Ads methods
     */
    public static void setListener(final IAdListenerMoPub listener)
    {
        Ads.MFLog(LogLevel.Debug, "setListener");

        mAdListener = listener;
        Ads.getInstance();
    }

    /**
     * With preloading off this returns true whenever Ads is initialized, meaning a show request
     * will load and then show, not that an ad is cached.
     */
    public static boolean isAdReady() {

        boolean isReady = false;

        // Get the instance
        Ads.getInstance();

        if(getInstance()._initialized == false)
        {
            Ads.MFLog(LogLevel.Debug, "isAdReady - DarkMatter.Ads is uninitialized.");
        } else if ( sPreloadInterstitials == false ) {
            Ads.MFLog (LogLevel.Debug, "isAdReady - no cached ad - true");
            isReady = true;
        } else if ( sAdState == MFAdState.Ready ) {
            Ads.MFLog (LogLevel.Debug, "isAdReady - cached ad - true");
            isReady = true;
        } else {
            Ads.MFLog (LogLevel.Debug, "isAdReady - false - state:" + sAdState.toString() );
        }

        return isReady;
    }

    /**
     * When preloading, readiness comes from the SDK's own cache for videoAdUnitId rather than from
     * sVideoAdState.
     */
    public static boolean isRewardedVideoAdReady(){

        boolean isReady = false;

        if(!getInstance()._initialized) {
            Ads.MFLog(LogLevel.Debug, "isRewardedVideoAdReady - DarkMatter.Ads is uninitialized.");
        } else if (TextUtils.isEmpty(videoAdUnitId)) {
            Ads.MFLog(LogLevel.Debug, "isRewardedVideoAdReady - videoadunitid in the manifest is missing or invalid.");
        } else {
            if ( sPreloadRewardVideo == false ) {
                Ads.MFLog (LogLevel.Debug, "isRewardedVideoAdReady - no cached ad - true");
                isReady = true;
            } else {
                isReady = MoPubRewardedVideos.hasRewardedVideo (videoAdUnitId);
                Ads.MFLog (LogLevel.Debug, "isRewardedVideoAdReady - cached ad - " + ( ( isReady ) ? "true" : "false" ));
            }
        }

        return isReady;
    }

    /**
     * show the ad if its loaded. Relies on ad load to return.
     */
    public static void showAd()
    {
        // Shows only from Ready; any other state starts a load, and with preloading off
        // onInterstitialLoaded calls back into this method once the ad arrives.
        if(getInstance()._initialized == false)
        {
            Ads.MFLog(LogLevel.Error, "showAd - initialize DarkMatter.Ads and check isAdReady.");
        } else {
            if(sAdState == MFAdState.Ready) {
                Ads ads = getInstance ();
                if ( ads.mMoPubInterstitial != null ) {
                    // Set to Init before show() so the dismiss callback's preload finds a state
                    // from which it can start a new load.
                    sAdState = MFAdState.Init;

                    Ads.MFLog (LogLevel.Debug, "showAd - attempting to show interstitial");
                    ads.mMoPubInterstitial.show();
                } else {
                    Ads.MFLog(LogLevel.Error, "showAd - fail - mMoPubInterstitial == null" );
                }
            } else {
                loadInterstitial();
                Ads.MFLog (LogLevel.Debug, "showAd - ad not ready begin loading - state:" + sAdState.toString());
            }
        }
    }

    /**
     * Checks the placement before anything else; when refused, the listener gets a skipped
     * callback and the stored tag is not changed. The attempt is recorded after the check in both
     * cases, so canShow never sees the current attempt.
     */
    public static void showAd(String placementTag)
    {
        if(getInstance()._initialized == false)
        {
            Ads.MFLog(LogLevel.Error, "showAd - initialize DarkMatter.Ads and check isAdReady.");
        } else if ( mPlacements == null ) {
            Ads.MFLog(LogLevel.Error, "showAd - the placements section of the manifest is missing or invalid.");
        } else {
            Ads.MFLog (LogLevel.Debug, "showAd - " + placementTag);

            getInstance ();
            if ( mPlacements.canShow (placementTag) ) {
                sIntersitialPlacementID = placementTag;

                // isAdReady is true with preloading off, so this branch also covers that case and
                // showAd() starts the load.
                if (isAdReady ()) {
                    showAd ();
                } else {
                    Ads.MFLog (LogLevel.Debug, "showAd - ad not ready - adState:" + sAdState.toString());
                    loadInterstitial ();
                }
            } else {
                if ( mAdListener != null ) {
                    mAdListener.onAdSkippedMoPub (placementTag, AdSkipReason.AdSkipReasonImpressionsControl);
                }
            }

            mPlacements.triedShowingPlacement (placementTag);
        }
    }

    /**
     * Same flow as the untagged showAd but driven by sVideoAdState; with preloading off,
     * onRewardedVideoLoadSuccess calls back into this method.
     */
    public static void showRewardedVideoAd() {

        if(!getInstance()._initialized) {
            Ads.MFLog(LogLevel.Error, "showRewardedVideoAd - initialize DarkMatter.Ads and check isRewardedVideoAdReady.");
        } else if (TextUtils.isEmpty(videoAdUnitId)) {
            Ads.MFLog(LogLevel.Debug, "showRewardedVideoAd - videoadunitid in the manifest is missing or invalid.");
        } else {

            if(sVideoAdState == MFAdState.Ready) {
                Ads.MFLog(LogLevel.Debug, "showRewardedVideoAd - attempting to show reward video");
                // Reset before showing so the closed callback's preload can start the next load.
                sVideoAdState = MFAdState.Init;
                MoPubRewardedVideos.showRewardedVideo(videoAdUnitId);
            } else {
                loadRewardedVideo();
                Ads.MFLog (LogLevel.Debug, "showRewardedVideoAd  - reward video not ready begin loading - state:" + sVideoAdState.toString());
            }
        }
    }

    /**
     * Unlike the interstitial version, the tag is stored before the placement check, so even a
     * refused request changes the tag used by later callbacks.
     */
    public static void showRewardedVideoAd(String placementTag) {
        if(!getInstance()._initialized) {
            Ads.MFLog(LogLevel.Error, "showRewardedVideoAd - initialize DarkMatter.Ads and check isRewardedVideoAdReady.");
        } else if ( mPlacements == null) {
            Ads.MFLog(LogLevel.Error, "showRewardedVideoAd - the placements section of the manifest is missing or invalid.");
        } else {
            Ads.MFLog(LogLevel.Debug, "showRewardedVideoAd; placementTag = " + placementTag);

            getInstance ();
            sRewardedVideoPlacementID = placementTag;

            if ( mPlacements.canShow (placementTag) ) {
                if(isRewardedVideoAdReady()) {
                    showRewardedVideoAd();
                } else {
                    Ads.MFLog (LogLevel.Debug, "showRewardedVideoAd - ad not ready - adState:" + sAdState.toString());
                    loadRewardedVideo();
                }
            } else {
                if ( mAdListener != null ) {
                    mAdListener.onRewardedVideoAdSkippedMoPub (placementTag, AdSkipReason.AdSkipReasonImpressionsControl);
                }
            }

            mPlacements.triedShowingPlacement (placementTag);
        }
    }

    /**
     * An uninitialized Ads is only logged here; the activity, network and interstitial checks
     * below still decide whether a load starts.
     */
    private static void loadInterstitial()
    {
        if(getInstance()._initialized == false) {
            Ads.MFLog(LogLevel.Error, "loadInterstitial - DarkMatter.Ads is uninitialized.");
        }

        Activity mainActivity = DarkMatter.getInstance().getActivity();
        if(mainActivity == null) {
            Ads.MFLog (LogLevel.Error, "loadInterstitial - Error : Main activity is null.");
        } else if (isNetworkConnected (mainActivity) == false) {
            Ads.MFLog (LogLevel.Error, "loadInterstitial - Error : There is no network connection");
        } else {

            // Init or Failed starts a load plus the check chain, Loading does nothing so only one
            // request is in flight, and Ready repeats the loaded callback without fetching.
            switch (sAdState)
            {
                case Init:
                case Failed:
                    // The interstitial is missing when MoPub is disabled or has no ad unit id
                    if (getInstance().mMoPubInterstitial == null) {
                        Ads.MFLog(LogLevel.Error, "loadInterstitial - Error : interstitial is not initialized.");
                        break;
                    }
                    sAdState = MFAdState.Loading;
                    getInstance().mMoPubInterstitial.load();
                    // Starts the one-second chain, which stays alive until a load callback, a
                    // delayed retry or onDestroy cancels it.
                    scheduleLoadCheck();

                    Ads.MFLog(LogLevel.Debug, "loadInterstitial - start loading interstitial.");
                    break;
                case Loading:
                    Ads.MFLog(LogLevel.Debug, "loadInterstitial - already loading interstitial.");
                    break;
                case Ready:
                    if (mAdListener != null) {
                        mAdListener.onAdLoadedMoPub(sIntersitialPlacementID);
                    }
                    Ads.MFLog(LogLevel.Debug, "loadInterstitial - already loaded.");
                    break;
            }
        }
    }

    /**
     * Schedules a single check one second ahead; each check reschedules itself, so while a load is
     * out it runs every second and only reloads when the state has fallen back to Init or Failed.
     */
    private static void scheduleLoadCheck()
    {
        Ads.MFLog(LogLevel.Public, "scheduleLoadCheck - Load Check: Start schedule");

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // A check cancelled after it was posted to the main thread does nothing.
                if (sNextLoadCheck == null) {
                    return;
                }
                Ads.MFLog("scheduleLoadCheck - Load Check: Run Load Check from schedule");

                // Loading means a request is already out and Ready means an ad is cached; only
                // Init and Failed need a new load.
                if(sAdState != MFAdState.Ready && sAdState != MFAdState.Loading)
                {
                    Activity mainActivity = DarkMatter.getInstance().getActivity();
                    if(mainActivity != null && getInstance().mMoPubInterstitial != null && isNetworkConnected(mainActivity) == true)
                    {
                        sAdState = MFAdState.Loading;
                        getInstance().mMoPubInterstitial.load();
                        Ads.MFLog("Load Check: Reload");
                    }
                    else
                    {
                        Ads.MFLog(LogLevel.Error, "scheduleLoadCheck - Load Check: Reload from schedule failed: No Internet Connection");
                    }
                }
                // Rescheduling goes through scheduleLoadCheck, which drops the reference to this
                // check's finished future before the next future is stored.
                Ads.scheduleLoadCheck();
            }
        };
        // Cancelling first keeps at most one pending check and drops the future of the check that
        // is running now.
        cancelLoadCheck();

        try
        {
            // When initialize has not created the executor, or it has been shut down, scheduling
            // throws and only the log below records it.
            sNextLoadCheck = sScheduledThreadPoolExecutor.schedule(onMainThread(runnable), Ads.LOAD_CHECK_TIME, TimeUnit.SECONDS);
        }
        catch(Exception e)
        {
            Ads.MFLog(LogLevel.Error, "Load Check: Failed to schedule");
        }
    }

    /**
     * cancel(false) does not interrupt a running task; because the task only posts to the main
     * thread, clearing the field is what stops a check already posted.
     */
    private static void cancelLoadCheck() {
        if(sNextLoadCheck != null){
            Ads.MFLog(LogLevel.Debug, "Load Check: Cancel schedule");
            sNextLoadCheck.cancel(false);
            sNextLoadCheck = null;
        }
    }

    /**
     * Replaces the one-second chain with one load attempt after FAIL_RECHECK_DELAY seconds and
     * resets the quick-retry count, so a later failure again gets its full set of immediate
     * retries.
     */
    private static void scheduleRetryInterstitialLoad() {

        Ads.MFLog(LogLevel.Debug, "scheduleRetryInterstitialLoad()");

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                Ads.MFLog(LogLevel.Debug, "scheduleRetryInterstitialLoad() - runnable triggered.");
                // The state is still Failed when this runs, so loadInterstitial starts a fresh
                // load unless something else has loaded meanwhile.
                loadInterstitial();
            }
        };

        try {
            cancelLoadCheck();
            sLoadRetryCheckCount_Interstitial = 0;
            // The returned future is not kept, so cancelLoadCheck and onDestroy do not affect this
            // retry.
            sScheduledThreadPoolExecutor.schedule(onMainThread(runnable), Ads.FAIL_RECHECK_DELAY, TimeUnit.SECONDS);
        } catch (Exception e) {
            Ads.MFLog(LogLevel.Error, "scheduleRetryInterstitialLoad - failed - err:" + e.getMessage());
        }
    }

    /**
     * Unlike loadInterstitial, an uninitialized Ads returns at once here.
     */
    private static void loadRewardedVideo(){

        if(getInstance()._initialized == false)
        {
            Ads.MFLog(LogLevel.Error, "loadRewardedVideo - DarkMatter.Ads is uninitialized.");
            return;
        }

        Activity mainActivity = DarkMatter.getInstance().getActivity();
        if(mainActivity == null) {
            Ads.MFLog (LogLevel.Error, "loadRewardedVideo - Error : Main activity is null.");
        } else if (isNetworkConnected(mainActivity) == false) {
            Ads.MFLog(LogLevel.Error, "loadRewardedVideo - Error - No network conneciton.");
        } else {
            // Same state rules as the interstitial: Init or Failed starts a request and the check
            // chain, Loading does nothing, Ready repeats the loaded callback.
            switch (sVideoAdState)
            {
                case Init:
                case Failed:
                    sVideoAdState = MFAdState.Loading;
                    MoPubRewardedVideos.loadRewardedVideo (videoAdUnitId);
                    scheduleRewardedLoadCheck();

                    Ads.MFLog(LogLevel.Debug, "loadRewardedVideo - start loading reward video.");
                    break;
                case Loading:
                    Ads.MFLog(LogLevel.Debug, "loadRewardedVideo - already loading reward video.");
                    break;
                case Ready:
                    if(mAdListener != null)
                    {
                        mAdListener.onRewardedVideoAdLoadedMoPub(sRewardedVideoPlacementID);
                    }

                    Ads.MFLog(LogLevel.Debug, "loadRewardedVideo - already loaded.");
                    break;
            }
        }
    }

    /**
     * Unlike the interstitial chain, this one reschedules only after starting a load: a run that
     * finds no activity, no network, Ready or Loading ends the chain. From Init, the check at one
     * second sets Loading and requests a load, and the check at two seconds sees Loading and
     * stops.
     */
    private static void scheduleRewardedLoadCheck(){

        Ads.MFLog(LogLevel.Debug, "Rewarded Video Check: Start schedule");

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // A check cancelled after it was posted to the main thread does nothing.
                if (sNextRewardedLoadCheck == null) {
                    return;
                }
                Activity mainActivity = DarkMatter.getInstance().getActivity();
                if(mainActivity == null) {
                    Ads.MFLog(LogLevel.Error, "scheduleRewardedLoadCheck: Cancel - Main Activity is null.");
                } else if (isNetworkConnected(mainActivity) == false) {
                    Ads.MFLog(LogLevel.Debug, "scheduleRewardedLoadCheck: Cancel - No Internet Connection");
                } else if(sVideoAdState == MFAdState.Ready) {
                    Ads.MFLog(LogLevel.Debug, "scheduleRewardedLoadCheck: Cancel - video is loaded.");
                } else if(sVideoAdState != MFAdState.Loading){
                    sVideoAdState = MFAdState.Loading;
                    MoPubRewardedVideos.loadRewardedVideo (videoAdUnitId);

                    Ads.MFLog("scheduleRewardedLoadCheck: Reloading");
                    scheduleRewardedLoadCheck();
                }
            }
        };

        // Keeps at most one rewarded check pending; a check already posted sees the cleared field
        // and returns.
        cancelRewardedLoadCheck();
        try
        {
            // Throws into the catch when the executor is missing or shut down.
            sNextRewardedLoadCheck = sScheduledThreadPoolExecutor.schedule(onMainThread(runnable), Ads.LOAD_CHECK_TIME, TimeUnit.SECONDS);
        }
        catch(Exception e)
        {
            Ads.MFLog(LogLevel.Error, "Rewarded Video Check: Failed to schedule");
        }
    }

    private static void cancelRewardedLoadCheck() {
        if(sNextRewardedLoadCheck != null){
            Ads.MFLog(LogLevel.Debug, "Rewarded Video Check: Cancel schedule");
            sNextRewardedLoadCheck.cancel(false);
            sNextRewardedLoadCheck = null;
        }
    }

    /**
     * The executor's threads only time the checks and retries; each runs on the main thread, where
     * the SDK is called and the load callbacks change the same state.
     */
    private static Runnable onMainThread(final Runnable runnable) {
        // The executor thread only posts the task and returns, so its future completes when
        // posting finishes, before the work runs; that is why the checks test their future fields
        // again on the main thread.
        return new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        };
    }

    /**
     * Same as the interstitial retry: stops the check chain, resets the quick-retry count and
     * schedules one load after FAIL_RECHECK_DELAY seconds without keeping the future.
     */
    private static void scheduleRetryRewardedLoad() {

        Ads.MFLog(LogLevel.Debug, "scheduleRetryRewardedLoad()");

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                Ads.MFLog(LogLevel.Debug, "scheduleRetryRewardedLoad() - runnable triggered.");
                // After onDestroy, _initialized is false, so this returns without loading unless
                // initialize has run again.
                loadRewardedVideo();
            }
        };

        try {
            cancelRewardedLoadCheck();
            sLoadRetryCheckCount_RewardVideo = 0;
            sScheduledThreadPoolExecutor.schedule(onMainThread(runnable), Ads.FAIL_RECHECK_DELAY, TimeUnit.SECONDS);
        } catch (Exception e) {
            Ads.MFLog(LogLevel.Error, "scheduleRetryRewardedLoad - failed - err:" + e.getMessage());
        }
    }

    //endregion

    // ---- Ad activity forwarding code ---- //
    //region Ad activity forwarding code

    public static void onStart(Activity act) {
        // These lifecycle methods only pass the activity on to the matching MoPub call.
        MoPub.onStart(act);
    }
    public static void onRestart(Activity act) {
        MoPub.onRestart(act);
    }
    public static void onStop(Activity act) {
        MoPub.onStop(act);
    }
    public static void onBackPressed(Activity act) { MoPub.onBackPressed(act); }

    /**
     * MoPub gets onCreate first; after that, if Ads is already initialized, the interstitial is
     * rebuilt for this activity and the rewarded listener is registered again. Before initialize,
     * only the forward happens.
     */
    public static void onCreate(Activity act) {
        Ads.MFLog(LogLevel.Debug, "onCreate");

        MoPub.onCreate(act);
        if (getInstance()._initialized) {
            getInstance ().initializeMoPubInterstitial ();
            getInstance ().initializeMoPubRewardVideo ();
        }
    }

    public static void onPause(Activity act) {
        Ads.MFLog(LogLevel.Debug, "onPause");

        MoPub.onPause(act);
    }
    public static void onResume(Activity act) {
        Ads.MFLog(LogLevel.Debug, "onResume");

        MoPub.onResume(act);
    }
    public static void onDestroy(Activity act) {
        Ads.MFLog(LogLevel.Debug, "onDestroy");

        // Destroying the interstitial leaves it null and its state Init, so a delayed retry firing
        // later stops at the null check in loadInterstitial.
        getInstance().uninitializeMoPubIntersitial();
        cancelLoadCheck ();
        cancelRewardedLoadCheck();

        // Cleared so the next initialize runs the full setup again, reusing the manifest it
        // already has.
        getInstance()._initialized = false;

        MoPub.onDestroy(act);
    }
    //endregion

    /**
     *
     * @param eventName  Name of the analytics event (e.g. "adLoaded")
     * @param category  Name of the category (e.g. "ads")
     * @param subcategory1  First subcategory (specific to the event) (e.g. "fullyLoaded")
     * @param subcategory2  Second subcategory (specific to the event) (e.g. "mopub")
     * @param value Value of the analytics event (e.g. "1.0")
     * @param custom Array of strings that is put under the cp analytics tag.
     */
    public static void sendAnalyticsEvent(String eventName, String category, String subcategory1, String subcategory2, String value, String... custom) {
        // ---- SEND ANALYTICS ---- //
        //region SEND ANALYTICS
        if (Ads.getAnalyticsEnabled() && mAdListener != null) {

            // Sends nothing unless analytics is enabled and a listener is set; the payload is an
            // array holding one event object.
            JSONArray events = new JSONArray();

            // Analytic event keys
            String key_name = "n";
            String key_category = "st1";
            String key_subcat1 = "st2";
            String key_subcat2 = "st3";
            String key_value = "v";
            String key_customParams = "cp";

            //adds params to JSON then to the events array.  Only adds to JSON if the param isn't nil or empty
            JSONObject event = new JSONObject();
            // Only non-empty arguments become keys; sendAnalyticsEvent("adLoaded", "ads", null,
            // "", "1.0") gives one object with n, st1 and v, and no cp because the varargs array
            // is empty.
            try {
                if (eventName != null && eventName.isEmpty() == false) {
                    event.put(key_name, eventName);
                }

                if (category != null && category.isEmpty() == false) {
                    event.put(key_category, category);
                }
                if (subcategory1 != null && subcategory1.isEmpty() == false) {
                    event.put(key_subcat1, subcategory1);
                }

                if (subcategory2 != null && subcategory2.isEmpty() == false) {
                    event.put(key_subcat2, subcategory2);
                }

                if (value != null && value.isEmpty() == false) {
                    event.put(key_value, value);
                }

                //if the strings array isn't nil or empty, add it to the event.
                if (custom != null && custom.length > 0) {
                    event.put(key_customParams, new JSONArray(custom));
                }

                // If anything above throws, events becomes null in the catch and nothing is sent.
                events.put(event);
            } catch (Exception e) {
                Ads.MFLog(LogLevel.Error, "sendAnalyticsEvent - error:" + e.getMessage());
                events = null;
            }

            // send the events to the ad listenner
            if (events != null) {
                mAdListener.onAnalyticsEventsMoPub(events.toString());
            }
        }
        //endregion
    }

    /**
     * True only for the listed codes; any other code does not stop retrying, it sends the failed
     * load to the delayed retry instead of an immediate one.
     */
    public boolean shouldRetryBasedOnErrorCode(MoPubErrorCode errorCode) {
        boolean shouldRetry = false;
        switch (errorCode) {
            // errors that allow another load attempt
            case CANCELLED:
            case VIDEO_NOT_AVAILABLE:
            case EXPIRED:
            case NETWORK_TIMEOUT:
            case NETWORK_NO_FILL:
            case REWARD_NOT_SELECTED:
            case REWARDED_CURRENCIES_PARSING_ERROR:
            case NETWORK_INVALID_STATE:
            case VIDEO_PLAYBACK_ERROR:
            case VIDEO_DOWNLOAD_ERROR:
            case MRAID_LOAD_ERROR:
            case VIDEO_CACHE_ERROR:
            case ADAPTER_NOT_FOUND:
            case ADAPTER_CONFIGURATION_ERROR:
                shouldRetry = true;
                break;

            default:
                shouldRetry = false;
                break;
        }

        return shouldRetry;
    }

    /**
     * Connected means an active network exists and reports isConnected; both load paths and both
     * check chains give up for that attempt when this is false.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // ---- LOGGING --- //
    //region LOGGING

    public static void MFLog(LogLevel level,AdNetwork adNet, AdLogType adType, String message)
    {
        // The network and log-type keys are joined in front of the message with "::" and logged at
        // the given level.
        MFLog( level , adNet.getKey() + "::" + adType.getKey() + "::" + message );
    }

    public static void MFLog(LogLevel level, String message)
    {
        switch (level)
        {
            case Debug:
                if(sVerbose) {
                    // Debug messages reach the log only after initialize has read a true verbose
                    // flag.
                    DarkMatter.Log(Log.VERBOSE,Ads.LOG_TAG, message, null);
                }
                break;
            case Public:
                 DarkMatter.Log(Log.DEBUG,Ads.LOG_TAG, message, null);
                break;
            case Error:
                DarkMatter.Log(Log.ERROR,Ads.LOG_TAG, message, null);
                break;
        }
    }

    /**
     * Messages without a level are logged as Public, so they are always written.
     */
    private static void MFLog(String message)
    {
        Ads.MFLog(LogLevel.Public, message);
    }
    //endregion

}
