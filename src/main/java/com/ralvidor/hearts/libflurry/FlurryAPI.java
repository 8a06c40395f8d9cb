/*
 * Forwards analytics calls from Unity to the Flurry SDK. EnableDebug sets a shared flag that Init
 * reads when it builds the agent and starts a session on the Unity activity's application context.
 * The logging methods check the same flag before writing their own logcat lines under the tag
 * Unity.
 */
package com.ralvidor.hearts.libflurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class FlurryAPI {

    private static boolean _enableFlurryDebug = false;

    private static FlurryAgent.Builder _flurry;

    /**
     * Call this before Init so the flag reaches the Flurry builder. Later calls only switch this
     * class's own log lines.
     */
    public static void EnableDebug(boolean enable)
    {
        _enableFlurryDebug = enable;
    }

    public static void Init(String apiKey) {

        if (_enableFlurryDebug)
            Log("Init with API " + apiKey);

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        _flurry = new FlurryAgent.Builder();
        _flurry.withLogEnabled(_enableFlurryDebug);
        // The agent is built with the key and context first, and only then is the session started.
        _flurry.build(context, apiKey);

        FlurryAgent.onStartSession(context);
    }
    
    public static void LogEvent(String eventId)
    {
        if (_enableFlurryDebug)
            Log("Log event : " + eventId);

        FlurryAgent.logEvent(eventId);
    }


    public static void LogEventParam(String eventId, HashMap<String, String> param)
    {
        FlurryAgent.logEvent(eventId, param);
        if (_enableFlurryDebug)
        {
            Log("Log event params : " + eventId + " with size: " + param.size());
            for (Map.Entry<String, String> entry : param.entrySet())
            {
                Log.d("Unity", "FlurryAPI -- Key: " + entry.getKey() + " --- Value: "+ entry.getValue());
            }
        }
    }

    public static void Log(String msg)
    {
        Log.d("Unity", "FlurryAPI-" + msg);
    }
}
