/*
 * Process-wide holder that starts the Pelmevex SDK once and fans its callbacks out to adapters.
 * Adapters register under their placement id in listenerMap; per-ad events arrive with that id as
 * the message and are forwarded only to the listener stored under it, while onStarted goes to
 * every registered listener. A three-state machine (Uninitialized, Initializing, Ready) decides
 * whether initMedaibrix starts the SDK, parks the caller until start, or notifies it at once.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvidor.darkmatter.ads.Ads;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubLifecycleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for the Pelmevex SDK. It initializes the SDK once and routes callbacks to
 * adapters by placement id.
 */
public class PelmevexShared implements IAdEventsListener {

    /**
     * Created lazily by Instance() and shared by the interstitial and rewarded adapters.
     */
    private static PelmevexShared _instance = null;

    /**
     * Moves to Initializing when initMedaibrix starts the SDK and to Ready when the SDK calls
     * onStarted; no code here moves it back.
     */
    private PelmevexSharedState _state = PelmevexSharedState.Uninitialized;

    private String BASE_URL = "https://mobile.pelmevex.com/v2/manifest/";

    private String DEBUG_URL = "https://test-mobile.pelmevex.com/v2/manifest/";

    /**
     * Manifest URL handed to the SDK; initMedaibrix picks the debug or base value, and a
     * configured Url overrides both.
     */
    private String url = BASE_URL;

    /**
     * Maps a placement id to the single adapter that receives that id's events; the first
     * registration for an id wins.
     */
    private Map<String, IAdEventsListener> listenerMap = null;

    public static PelmevexShared Instance() {
        if (_instance == null) {
            Ads.MFLog(Ads.LogLevel.Public, Ads.AdNetwork.Pelmevex, Ads.AdLogType.System, "Shared instance created.");
            _instance = new PelmevexShared();
        }

        return _instance;
    }

    public boolean getInitialized() {
        return _state == PelmevexSharedState.Ready;
    }

    public PelmevexShared() {
        listenerMap = new HashMap<String, IAdEventsListener>();
    }

    public boolean addListener(String key, IAdEventsListener listener) {
        // Empty keys, null listeners and keys already taken are rejected, so a second adapter for
        // the same id gets false and the existing one keeps receiving events.
        if (TextUtils.isEmpty(key) || listener == null || listenerMap.containsKey(key)) {
            return false;
        }
        listenerMap.put(key, listener);

        return true;
    }

    public boolean removeListener(String key, IAdEventsListener listener) {
        // Removal happens only when the stored listener is this same object, so an adapter that
        // never won the key cannot unregister the one that did.
        if (TextUtils.isEmpty(key) || listener == null || listenerMap.get(key) != listener) {
            return false;
        }
        return listenerMap.remove(key) != null;
    }

    public boolean initMedaibrix(Activity registrationActivity, String key, IAdEventsListener listener) throws Exception{
        // Ready: register, then call onStarted on the caller so it loads now. Initializing:
        // register only, and the SDK's onStarted broadcast reaches it later. Both return false,
        // meaning no new start was begun.
        if (_state == PelmevexSharedState.Ready) {
            addListener(key, listener);
            listener.onStarted(key);
            return false;
        } else if (_state == PelmevexSharedState.Initializing) {
            addListener(key, listener);
            return false;
        }

        // Each check below throws before the state changes, so a failed attempt leaves the holder
        // Uninitialized and the next caller tries the whole start again.
        if (registrationActivity == null) {
            throw new Exception("Activity is null");
        }

        // The registration activity itself must implement IAdEventsListener; the listener argument
        // alone does not satisfy this check.
        if (!(registrationActivity instanceof IAdEventsListener)) {
            throw new Exception("Activity is not an instance of IAdEventsListener");
        }

        if (!Ads.getEnabled(Ads.AdNetwork.Pelmevex)) {
            throw new Exception( "diabled in the manifest");
        }

        String appId = Ads.getAdId(Ads.AdNetwork.Pelmevex, Ads.IdType.AppId);
        if (TextUtils.isEmpty(appId)) {
            throw new Exception( "diabled in the manifest");
        }

        final boolean debugEnabled = Ads.getDebugEnabled(Ads.AdNetwork.Pelmevex);
        if (debugEnabled) {
            url = DEBUG_URL;
        } else {
            url = BASE_URL;
        }

        PelmevexAPI.setDebug(debugEnabled);

        String manifestUrl = Ads.getAdId(Ads.AdNetwork.Pelmevex, Ads.IdType.Url);
        // A configured Url wins over the debug choice unless it is empty or the literal text null;
        // for example, with debug on and a configured Url, the configured one is used.
        if (!(TextUtils.isEmpty(manifestUrl) || "null".equals(manifestUrl))) {
            url = manifestUrl;
        }

        // State and listener are set before initialize runs, so an onStarted delivered during that
        // call sets Ready without being overwritten and its broadcast already includes this
        // caller.
        _state = PelmevexSharedState.Initializing;
        addListener(key, listener);
        // Registered only on the path that actually starts the SDK, so the lifecycle forwarding is
        // added once per successful start.
        MoPubLifecycleManager.getInstance(registrationActivity).addLifecycleListener(sLifecycleListener);
        PelmevexAPI.getInstance().initialize(registrationActivity, url, appId, this);
        return true;
    }

    public void loadAd(Context context, String adId) {
        PelmevexAPI.getInstance().load(context, adId);
    }

    public void showAd(Context context, String adId) {
        PelmevexAPI.getInstance().show(context, adId);
    }

    @Override
    public void onStarted(String message) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.System, "onStarted");
        _state = PelmevexSharedState.Ready;
        // Broadcast regardless of key, so each adapter waiting on startup issues its own load for
        // its own placement id.
        for (Map.Entry<String, IAdEventsListener> entry : listenerMap.entrySet()) {
            entry.getValue().onStarted(message);
        }
    }

    @Override
    public void onAdReady(String message) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.System, "onAdReady: " + message);
        // An event for a placement id with no registered listener is only logged and then dropped.
        if (listenerMap.containsKey(message)) {
            listenerMap.get(message).onAdReady(message);
        }
    }

    @Override
    public void onAdUnavailable(String message) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.System, "onAdUnavailable: " + message);
        if (listenerMap.containsKey(message)) {
            listenerMap.get(message).onAdUnavailable(message);
        }
    }

    @Override
    public void onAdRewardConfirmation(String message) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.System, "onAdRewardConfirmation: " + message);
        if (listenerMap.containsKey(message)) {
            listenerMap.get(message).onAdRewardConfirmation(message);
        }
    }

    @Override
    public void onAdClosed(String message) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.System, "onAdClosed: " + message);
        if (listenerMap.containsKey(message)) {
            listenerMap.get(message).onAdClosed(message);
        }
    }

    @Override
    public void onAdShown(String message) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.System, "onAdShown: " + message);
        if (listenerMap.containsKey(message)) {
            listenerMap.get(message).onAdShown(message);
        }
    }

    @Override
    public void onAdClicked(String message) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.System, "onAdClicked: " + message);
        if (listenerMap.containsKey(message)) {
            listenerMap.get(message).onAdClicked(message);
        }
    }

    /**
     * Forwards activity start and resume to the SDK's onResume, and pause to its onPause; a start
     * is treated the same as a resume.
     */
    private static final LifecycleListener sLifecycleListener =  new BaseLifecycleListener() {

        @Override
        public void onStart(@NonNull Activity activity) {
            super.onStart(activity);
            PelmevexAPI.getInstance().onResume(activity);
        }

        @Override
        public void onPause(@NonNull Activity activity) {
            super.onPause(activity);
            PelmevexAPI.getInstance().onPause(activity);
        }

        @Override
        public void onResume(@NonNull Activity activity) {
            super.onResume(activity);
            PelmevexAPI.getInstance().onResume(activity);
        }

    };

    public enum PelmevexSharedState {
        Uninitialized("uninitialized"), Initializing("initializing"), Ready("ready");

        private final String key;

        PelmevexSharedState(String key) {
            this.key = key;
        }

        String getKey()
        {
            return key;
        }
    }
}
