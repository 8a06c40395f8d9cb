/*
 * Tracks one shared Tapjoy SDK connect attempt with a three-value state and queues callers'
 * connect listeners by placement id until that attempt resolves. Initialize starts the connect
 * only from the uninitialized state, only queues the listener while a connect is in progress, and
 * throws once connected. When the SDK reports back, onConnectResolve records the outcome, swaps
 * out the queue and notifies each queued listener. A failure returns the state to uninitialized,
 * so a later Initialize starts a fresh connect. The state and queue are static, so all callers
 * share them.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.Ads.AdLogType;
import com.ralvidor.darkmatter.ads.Ads.AdNetwork;
import com.ralvidor.darkmatter.ads.Ads.IdType;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Map;

import static com.ralvidor.darkmatter.ads.Ads.MFLog;

public class TapjoyManager {

    private enum SDKInitState {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED
    };

    private static SDKInitState state = SDKInitState.UNINITIALIZED;
    /**
     * Keyed by placement id, so a second registration under the same id replaces the first and
     * only the latest listener for that id is notified.
     */
    private static Map<String, TJConnectListener> connectListenerMap = new HashMap<>();

    public static Boolean getInitialized()
    {
        return state == SDKInitState.INITIALIZED;
    }

    public static void Initialize(Activity mainActivity, String placementId, TJConnectListener listener) throws Exception {
        if (state == SDKInitState.INITIALIZED){
            //already initialized, throw exception
            throw new Exception("Tapjoy already iniitalized");
        }else if (state == SDKInitState.INITIALIZING) {
            //already initializing, add listener
            AddInitListener(placementId, listener);
        } else {

            // The activity and app SDK id checks run before any state change, so an exception here
            // leaves the state UNINITIALIZED and nothing queued.
            if (mainActivity == null) {
                throw new Exception("Activity is null");
            }

            MFLog(Ads.LogLevel.Debug, AdNetwork.Tapjoy, AdLogType.System, "initialize");

            String tapjoyAppsdkId = Ads.getAdId(AdNetwork.Tapjoy, IdType.AppSdkId);
            // Make sure tapjoyAppsdkId is defined
            if (TextUtils.isEmpty(tapjoyAppsdkId)) {
                throw new Exception("appsdkid is missing or empty in the manifest.");
            }

            Tapjoy.setDebugEnabled(Ads.getDebugEnabled(AdNetwork.Tapjoy));

            // Set before connect so that calls arriving during the connect only queue their
            // listeners instead of starting a second connect.
            state = SDKInitState.INITIALIZING;
            AddInitListener(placementId, listener);

            // The SDK only ever sees this internal listener; callers' listeners are reached only
            // through the queue in onConnectResolve.
            Tapjoy.connect(mainActivity, tapjoyAppsdkId, null ,new TJConnectListener() {

                @Override
                public void onConnectSuccess() {
                    onConnectResolve(true);
                }

                @Override
                public void onConnectFailure() {
                    onConnectResolve(false);
                }
            });
        }
    }

    private static void AddInitListener(String placementId, TJConnectListener listener)
    {
        // An empty placement id or a null listener is dropped without error, so that caller never
        // receives a connect callback.
        if( !TextUtils.isEmpty(placementId) && listener != null ){
            connectListenerMap.put(placementId, listener);
        }
    }

    private static void onConnectResolve(boolean isSuccess)
    {
        state = isSuccess ? SDKInitState.INITIALIZED : SDKInitState.UNINITIALIZED;

        // Each queued listener fires once per connect attempt. The queue is swapped out first, so a
        // listener that calls Initialize again queues for the new attempt.
        Map<String, TJConnectListener> listeners = connectListenerMap;
        connectListenerMap = new HashMap<>();
        for (Map.Entry<String, TJConnectListener> entry : listeners.entrySet()) {

            if (isSuccess){
                entry.getValue().onConnectSuccess();
            }
            else{
                entry.getValue().onConnectFailure();
            }
        }
    }
}
