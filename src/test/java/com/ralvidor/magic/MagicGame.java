package com.ralvidor.magic;

import com.ralvidor.darkmatter.JSONHelper;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Starts Magic as the game's scripts do, with a manifest whose analytics point at a given URL.
 */
public final class MagicGame {

    public static final String PENDING_EVENTS = "Ralvidor.Libraries.Magic.Analytics.PendingEvents";

    /**
     * The manifest with analytics.analyticsurl set and further analytics settings (each preceded
     * by a comma).
     */
    public static String manifest(String url, String analytics) {
        return "{\"analytics\":{\"analyticsurl\":\"" + url + "\"" + analytics + "},\"usertypes\":[\"player\"]}";
    }

    public static AdsUnityActivity start(String manifestJson) {
        AdsUnityActivity activity = Robolectric.buildActivity(AdsUnityActivity.class).setup().get();
        MagicUnityPlugin.init("game", "user-1", "token", true);
        MagicUnityPlugin.externallySetManifest(manifestJson);
        return activity;
    }

    /**
     * The names of the events in the batches, in order.
     */
    public static List<String> eventNames(List<JSONObject> batches) throws Exception {
        List<String> names = new ArrayList<String>();
        for (JSONObject batch : batches) {
            JSONArray events = batch.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                names.add(events.getJSONObject(i).getString("n"));
            }
        }
        return names;
    }

    /**
     * The first batch holding an event of that name.
     */
    public static JSONObject batchWith(List<JSONObject> batches, String name) throws Exception {
        for (JSONObject batch : batches) {
            if (batch.getJSONArray("events").toString().contains("\"n\":\"" + name + "\"")) {
                return batch;
            }
        }
        throw new AssertionError("no batch with " + name);
    }

    /**
     * The batch's event of that name as sorted "key=value" pairs, without its timestamp and time
     * in game.
     */
    public static String event(JSONObject batch, String name) throws Exception {
        JSONArray events = batch.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (name.equals(events.getJSONObject(i).getString("n"))) {
                Map<String, Object> event = new TreeMap<String, Object>(JSONHelper.MakeMap(Object.class, events.getJSONObject(i)));
                event.remove("ts");
                event.remove("tig");
                return event.toString();
            }
        }
        throw new AssertionError("no event " + name);
    }

    /**
     * The kept queue's events as "type name", from PlayerPrefs.
     */
    public static List<String> savedQueue() throws Exception {
        List<String> events = new ArrayList<String>();
        JSONArray saved = new JSONArray(PlayerPrefs.GetString(PENDING_EVENTS));
        for (int i = 0; i < saved.length(); i++) {
            JSONObject event = saved.getJSONObject(i);
            JSONObject props = event.optJSONObject("eventProps");
            events.add(event.getString("type") + (props == null ? "" : " " + props.getString("n")));
        }
        return events;
    }

    private MagicGame() {
    }
}
