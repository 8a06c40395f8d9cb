/*
 * Forwards ad SDK callbacks to a Unity game object through one lazily created shared instance.
 * `init` stores the target object name and passes the version to `Ads` on the calling thread. It
 * then posts a task to the UI thread that registers the shared instance as the `Ads` listener and
 * calls `initialize`, so callbacks can only arrive after that task runs. Most MoPub handlers put
 * their arguments into a `JSONObject`, replacing null strings with empty strings, and always send
 * a message even if building the JSON fails. Skip events are reported through the matching failure
 * handlers, and analytics data is passed on unchanged.
 */
package com.ralvidor.darkmatter.ads;

import android.util.Log;

import com.pelmevex.android.api.IAdEventsListener;
import com.mopub.mobileads.PelmevexShared;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Bridges ad SDK callbacks to Unity. Each MoPub-style event becomes a UnitySendMessage with a JSON
 * string, sent to the game object named in init. Pelmevex events are handed to PelmevexShared
 * instead.
 */
public class AdsUnityPlugin implements Ads.IAdListenerMoPub, IAdEventsListener {
    /**
     * Created on first use by `instance()`; `init` and the UI-thread registration both use this
     * object, so the name set in `init` is the one the callbacks see.
     */
    private static AdsUnityPlugin sInstance;
    /**
     * Target Unity object for every `UnitySendMessage`; stays empty until `init` sets it.
     */
    private String mObjectName;

    private static String AD_BRIDEG_LOG_TAG = "MoPubBridge";
    /**
     * JSON field names in the payloads; Unity-side parsing depends on these exact strings.
     */
    private static String key_placement = "placement";
    private static String key_reason = "reason";
    private static String key_rewardLabel = "rewardLabel";
    private static String key_quantity = "quantity";

    public AdsUnityPlugin(){
        // Starts empty rather than null, so messages sent before `init` still get a non-null
        // object name.
        mObjectName = "";
    }

    /**
     * Not synchronized; the first caller creates the instance and later callers get the same one.
     */
    public static AdsUnityPlugin instance() {
        if(sInstance == null) {
            sInstance = new AdsUnityPlugin();
        }
        return sInstance;
    }

    /**
     * The name is assigned before the UI task is posted, so callbacks fired during `initialize`
     * already target the right object.
     */
    public static void init(String objectName, String version){
        instance().mObjectName = objectName;
        Ads.setUnityVersion(version);
        // `runOnUiThread` may queue the task, so `init` can return before the listener is set and
        // the SDK is initialized.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The listener must be set before `initialize`, or events raised during
                // initialization would have no receiver.
                Ads.getInstance().setListener(instance());
                Ads.getInstance().initialize();
            }
        });
    }

    @Override
    public void onAdLoadedMoPub(String placement) {
        String eventName = "_onAdLoaded";
        JSONObject j = new JSONObject();
        // Starts as the empty object "{}", which is what Unity receives if a `put` throws below.
        String sendMsg = j.toString();
        try {
            // A null placement becomes "", so the key is always present; e.g. null gives
            // {"placement":""} and "main" gives {"placement":"main"}.
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            // Failure is only logged at debug level; the message below is still sent with the
            // fallback payload.
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        // Sent in every case, so Unity gets one call per SDK event.
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onAdFailedMoPub(String placement, String reason) {
        // Failure payload carries two fields, both null-safe; e.g. placement "main" with a null
        // reason gives placement "main" and reason "".
        String eventName = "_onAdFailedToLoad";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            if(reason != null)
                j.put(key_reason, reason);
            else
                j.put(key_reason, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onAdShownMoPub(String placement) {
        String eventName = "_onAdShown";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onAdClickedMoPub(String placement) {
        String eventName = "_onAdClicked";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onAdDismissedMoPub(String placement) {
        String eventName = "_onAdDismissed";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onAdSkippedMoPub(String placement, Ads.AdSkipReason reason){
        onAdFailedMoPub(placement, reason.toString());
    }

    @Override
    public void onRewardedVideoAdLoadedMoPub(String placement) {
        String eventName = "_onRewardedVideoAdLoaded";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onRewardedVideoAdFailedToLoadMoPub(String placement, String reason) {
        String eventName = "_onRewardedVideoAdFailedToLoad";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            if(reason != null)
                j.put(key_reason, reason);
            else
                j.put(key_reason, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onRewardedVideoAdFailedToPlayMoPub(String placement, String reason) {
        String eventName = "_onRewardedVideoAdFailedToPlay";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            if(reason != null)
                j.put(key_reason, reason);
            else
                j.put(key_reason, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onRewardedVideoAdShownMoPub(String placement) {
        String eventName = "_onRewardedVideoAdShown";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onRewardedVideoAdDismissedMoPub(String placement) {
        String eventName = "_onRewardedVideoAdDismissed";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onRewardedVideoAdShouldRewardMoPub(String placement, String rewardLabel, int quantity) {
        String eventName = "_onRewardedVideoAdShouldReward";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            if(rewardLabel != null)
                j.put(key_rewardLabel, rewardLabel);
            else
                j.put(key_rewardLabel, "");

            // `Integer.toString` never fails, so only the earlier puts can leave the payload at
            // "{}".
            j.put(key_quantity, Integer.toString(quantity));
            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onRewardedVideoAdSkippedMoPub(String placement, Ads.AdSkipReason reason){
        onRewardedVideoAdFailedToLoadMoPub(placement, reason.toString());
    }

    @Override
    public void onRewardedVideoAdClickedMoPub(String placement) {
        String eventName = "_onRewardedVideoAdClicked";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    @Override
    public void onAnalyticsEventsMoPub(String eventData)    {

        String eventName = "_onAnalyticEvent";
        UnityPlayer.UnitySendMessage(mObjectName, eventName, eventData);
    }

    @Override
    public void onRewardedVideoAdWillLeaveApplicationMoPub(String placement) {
        String eventName = "_onRewardedVideoAdWillLeaveApplication";
        JSONObject j = new JSONObject();
        String sendMsg = j.toString();
        try {
            if(placement != null)
                j.put(key_placement, placement);
            else
                j.put(key_placement, "");

            sendMsg = j.toString();
        } catch (Exception e) {
            Log.d(AD_BRIDEG_LOG_TAG, e.getMessage(), e);
        }
        UnityPlayer.UnitySendMessage(mObjectName, eventName, sendMsg);
    }

    /**
     * These Pelmevex callbacks go only to PelmevexShared; none of them send anything to Unity
     * from here.
     */
    @Override
    public void onStarted(String message) { PelmevexShared.Instance().onStarted(message); }

    /**
     * These pass their strings through unchanged, with none of the null-to-empty replacement used
     * by the MoPub handlers.
     */
    @Override
    public void onAdReady(String placement) { PelmevexShared.Instance().onAdReady(placement); }

    @Override
    public void onAdShown(String placement) { PelmevexShared.Instance().onAdShown(placement); }

    @Override
    public void onAdUnavailable(String message) { PelmevexShared.Instance().onAdUnavailable(message); }

    @Override
    public void onAdRewardConfirmation(String placement) { PelmevexShared.Instance().onAdRewardConfirmation(placement); }

    @Override
    public void onAdClosed(String placement) { PelmevexShared.Instance().onAdClosed(placement); }

    @Override
    public void onAdClicked(String placement) { PelmevexShared.Instance().onAdClicked(placement); }
}
