/*
 * Forwards the Firebase push token to a named Unity object. init stores the object name on the
 * shared instance and marks it ready, then fetches and sends the token only when the user allows
 * notifications; later refreshes from Firebase resend it. Each send wraps the token in JSON under
 * "token" and calls the object's _onTokenEvent.
 */
package com.ralvidor.darkmatter.push;

import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralvidor.darkmatter.DarkMatter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Objects the system creates for onTokenRefresh are separate from sInstance, so the readiness
 * check and the receiving object's name are read through instance().
 */
public class PushUnityPlugin extends FirebaseInstanceIdService {

    private static PushUnityPlugin sInstance = null;
    private static String TAG = "PushUnityPlugin";
    /**
     * An empty name blocks every send, even after init.
     */
    private String mObjectName = "";
    private String key_token = "token";
    private boolean initialized = false;



    public static PushUnityPlugin instance() {
        if(sInstance == null) {
            sInstance = new PushUnityPlugin();
        }
        return sInstance;
    }

    public static void init(String objectName) {
        PushUnityPlugin.instance().mObjectName = objectName;
        PushUnityPlugin.instance().initialized = true;
        if(NotificationManagerCompat.from(DarkMatter.getInstance().getActivity()).areNotificationsEnabled()) {
            PushUnityPlugin.instance().getAndSendToken();
            Log.v(TAG,"Init:Notifications enabled checking token.");
        } else {
            Log.v(TAG,"Init:Notifications disabled.");
        }
    }

    @Override
    public void onTokenRefresh() {
        getAndSendToken();
    }

    public void getAndSendToken() {
        // Both readiness and the name come from the shared instance, so a system-created object
        // sends only after init has run.
        if(PushUnityPlugin.instance().initialized && !TextUtils.isEmpty(PushUnityPlugin.instance().mObjectName)) {
            String token = FirebaseInstanceId.getInstance().getToken();

            JSONObject data = new JSONObject();
            // Starts as "{}", so if the put fails an empty object is still sent.
            String stringified = data.toString();
            try {
                // A null token is sent as an empty string, giving {"token":""}.
                data.put(key_token, (token != null) ? token : "");
                stringified = data.toString();
                // Only whether a token exists is logged, never its value.
                Log.v(TAG, "token: " + (token != null ? "received" : "none"));
            }catch(Exception ex) {
                Log.d(TAG, ex.getMessage(), ex);
            }

            UnityPlayer.UnitySendMessage(PushUnityPlugin.instance().mObjectName,"_onTokenEvent",stringified);
        }
    }
}
