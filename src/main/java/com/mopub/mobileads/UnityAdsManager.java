package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.Ads.AdLogType;
import com.ralvidor.darkmatter.ads.Ads.AdNetwork;
import com.ralvidor.darkmatter.ads.Ads.IdType;
import com.ralvidor.darkmatter.ads.Ads.LogLevel;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import static com.ralvidor.darkmatter.ads.Ads.MFLog;

/**
 * The single app-wide Unity Ads listener. SDK callbacks that carry a placement id go to the one
 * listener registered under that id.
 */
public class UnityAdsManager implements IUnityAdsListener {

    private static final int LOAD_TIME = 3;
    private static final String APP_ID_KEY = "appId";
    private static final String ZONE_ID_KEY = "zoneId";

    public enum UnityAdManagerState {
        Uninitialized("uninitialized"),
        Initialized("initialized"),
        InitializationFailed("initializationFailed");

        /**
         * The internal key string of this state.
         */
        private final String key;

        /**
         * @return The internal key associated with this state.
         */
        String getKey() {
            return key;
        }

        UnityAdManagerState(String key) {
            this.key = key;
        }
    }

    private static UnityAdsManager _instance = null;
    private static final LifecycleListener sLifecycleListener = new UnityLifecycleListener();
    private static ScheduledThreadPoolExecutor sScheduledThreadPoolExecutor = null;

    private Map<String, IUnityAdsListener> listenerMap = null;

    private UnityAdManagerState _state = UnityAdManagerState.Uninitialized;
    private MoPubErrorCode _error = MoPubErrorCode.UNSPECIFIED;

    /**
     * Created on first call. All adapters share this instance and its state and error.
     */
    public static UnityAdsManager Instance(){
        if(_instance == null) {
            MFLog(LogLevel.Public, AdNetwork.UnityAds, AdLogType.System, "Manager getInstance created.");
            _instance = new UnityAdsManager();
        }
        return _instance;
    }

    /**
     * Retrieves the lifecycle listener for the UnityAdsManager.
     *
     * @return A LifecycleListener for the UnityAdsManager.
     */
    public static final LifecycleListener getLifecycleListener() {
        return sLifecycleListener;
    }

    public UnityAdsManager(){
        listenerMap = new HashMap<String, IUnityAdsListener>();
    }

    public UnityAdManagerState getState(){
        return _state;
    }

    public boolean isInitialized(){
        return _state == UnityAdManagerState.Initialized;
    }

    public MoPubErrorCode getError(){
        return _error;
    }

    /**
     * Returns false and keeps the existing entry if the key is already registered. Null or empty
     * keys and null listeners are also rejected.
     */
    public boolean addListener(String key, IUnityAdsListener listener){
        boolean result = false;

        if(key != null && !key.isEmpty() && listener != null && !listenerMap.containsKey(key)){
            listenerMap.put(key, listener);
            result = true;
        }

        return result;
    }

    /**
     * Returns false if the key is null, empty or not registered to this listener.
     */
    public boolean removeListener(String key, IUnityAdsListener listener){
        boolean result = false;

        if(key != null && !key.isEmpty() && listener != null && listenerMap.get(key) == listener){
            listenerMap.remove(key);
            result = true;
        }

        return result;
    }

    /**
     * Initializes the Unity Ads SDK and records the resulting state and error.
     *
     * @return true if the SDK was initialized by this call.
     */
    protected boolean initUnityAds(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        boolean result = false;

        // With no context, the state is set to failed with a configuration error.
        if(context == null){
            _state = UnityAdManagerState.InitializationFailed;
            _error = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
        }
        else {
            // The context must be an Activity, otherwise this cast throws ClassCastException.
            Activity activity = (Activity)context;

            // Already initialized means no new initialize call and a false result. Only the error
            // is cleared, so callers see success.
            if(_state == UnityAdManagerState.Initialized){
                _error = MoPubErrorCode.UNSPECIFIED;
            }
            // if it is disabled then do not continue.
            else if(!Ads.getEnabled(AdNetwork.UnityAds)){
                // Only Initialized short-circuits, so a failed state is retried on the next call.
                _state = UnityAdManagerState.InitializationFailed;
                _error = MoPubErrorCode.NETWORK_INVALID_STATE;
            }
            else {
                // the game id must be set to initialize.
                final String appId = Ads.getAdId(AdNetwork.UnityAds, IdType.GameId);
                // An empty game id sets a configuration error but leaves the state unchanged, so a
                // later call with an id can still initialize.
                if (!appId.isEmpty()) {
                    result = true;
                    UnityAds.initialize(activity, appId, this, Ads.getDebugEnabled(AdNetwork.UnityAds));
                    UnityAds.setListener(this);
                    // Marked Initialized as soon as initialize returns, without waiting for any
                    // SDK callback. An error left by an earlier failed call is cleared.
                    _state = UnityAdManagerState.Initialized;
                    _error = MoPubErrorCode.UNSPECIFIED;
                }
                else {
                    // if not set then failed to init.
                    _error = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
                }
            }
        }

        return result;
    }

    public void showAd(String zoneId, Activity activity){
        // A null zone is ignored. A zone that isn't ready shows nothing and triggers no callback.
        if(zoneId == null) return;

        // make sure unity ads has the requested ad loaded
        if(UnityAds.isReady(zoneId)){
            UnityAds.show(activity, zoneId);
        }
    }

    // implement IUnityAdsListener
    @Override
    public void onUnityAdsReady(String placementId) {
        // Callbacks for placements with no registered listener are only logged.
        if(listenerMap.containsKey(placementId)){
            listenerMap.get(placementId).onUnityAdsReady(placementId);
        }else{
            MFLog(LogLevel.Error, AdNetwork.UnityAds, AdLogType.System, "onUnityAdsReady - placement id " + placementId + " doesn't exist.");
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if(listenerMap.containsKey(placementId)){
            listenerMap.get(placementId).onUnityAdsStart(placementId);
        }else{
            MFLog(LogLevel.Error, AdNetwork.UnityAds, AdLogType.System, "onUnityAdsStart - placement id " + placementId + " doesn't exist.");
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if(listenerMap.containsKey(placementId)){
            listenerMap.get(placementId).onUnityAdsFinish(placementId, finishState);
        }else{
            MFLog(LogLevel.Error, AdNetwork.UnityAds, AdLogType.System, "onUnityAdsFinish - placement id " + placementId + " doesn't exist.");
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        MFLog(LogLevel.Error, AdNetwork.UnityAds, AdLogType.System, "onUnityAdsError - " + message);

        // for error we will notify all the current attached listeners.
        for (Map.Entry<String, IUnityAdsListener> entry : listenerMap.entrySet()) {
            entry.getValue().onUnityAdsError(unityAdsError, message);
        }
    }

    /**
     * A lifecycle listener for the UnityAdsManager class.
     */
    private static final class UnityLifecycleListener extends BaseLifecycleListener {
        @Override
        public void onCreate(@NonNull Activity activity) {
            super.onCreate(activity);
        }

        @Override
        public void onResume(@NonNull Activity activity) {
            super.onResume(activity);
        }
    }
}
