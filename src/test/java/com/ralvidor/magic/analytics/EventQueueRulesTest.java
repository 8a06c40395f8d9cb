/*
 * Checks how the analytics queue is shaped before it is saved on quit, with sending turned off so
 * nothing leaves the queue. Excluded event names are dropped, and a maximum queue size is set. A
 * later manifest that filters old events removes queued events whose names are now excluded. With
 * analytics disabled, nothing is saved and the PlayerPrefs key is removed.
 */
package com.ralvidor.magic.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvidor.magic.MagicGame;
import com.ralvidor.magic.MagicUnityPlugin;
import com.ralvidor.magic.PlayerPrefs;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventQueueRulesTest {

    private static final String URL = "http://127.0.0.1:9/a";

    @Test
    public void excludesFullQueueAndTrackingOffShapeTheQueue() throws Exception {
        // canSendEvents false keeps every event in the queue, maxqueuesize is 5, and "skip" is an
        // excluded name.
        MagicGame.start(MagicGame.manifest(URL, ",\"canSendEvents\":false,\"maxqueuesize\":5,\"eventfilters\":{\"excludes\":[\"skip\"]}"));
        AnalyticsAPI analytics = AnalyticsAPI.Instance();
        analytics.SendAnalyticsEvent("skip", null, null, null, null);
        analytics.SendAnalyticsEvent("a", null, null, null, null);
        analytics.SendPurchaseEvent("gem", 0.99f, "1700", "T1", "c1");
        analytics.SendAnalyticsEvent("b", null, null, null, null);
        quit();

        assertFalse(analytics.getCanSendEvents());
        // "skip" never enters the queue. The first-launch event and a break marker come before the
        // sent events, and the purchase is stored as an "iap" event.
        assertEquals(Arrays.asList("ANALYTIC fl", "BREAK_MARKER", "ANALYTIC a", "ANALYTIC iap", "ANALYTIC b"), MagicGame.savedQueue());
        // Index 3 is the purchase. Its cp holds the last three purchase arguments, in call order.
        JSONArray purchase = new JSONArray(PlayerPrefs.GetString(MagicGame.PENDING_EVENTS)).getJSONObject(3).getJSONObject("eventProps").getJSONArray("cp");
        assertEquals("[\"1700\",\"T1\",\"c1\"]", purchase.toString());

        // filteroldevents applies the new excludes to events already queued, so the saved "a" is
        // removed while "c" is added.
        MagicUnityPlugin.externallySetManifest(MagicGame.manifest(URL,
                ",\"canSendEvents\":false,\"eventfilters\":{\"excludes\":[\"a\"],\"filteroldevents\":true}"));
        analytics.SendAnalyticsEvent("c", null, null, null, null);
        quit();
        assertEquals(Arrays.asList("ANALYTIC fl", "BREAK_MARKER", "ANALYTIC iap", "ANALYTIC b", "ANALYTIC c"), MagicGame.savedQueue());

        // With analytics disabled, quitting drops the saved queue instead of writing it.
        MagicUnityPlugin.externallySetManifest(MagicGame.manifest(URL, ",\"enabled\":false"));
        analytics.SendAnalyticsEvent("d", null, null, null, null);
        quit();
        assertFalse(PlayerPrefs.HasKey(MagicGame.PENDING_EVENTS));
    }

    /**
     * Saves the queue as quitting does; the session is kept at zero so no session end is added.
     */
    private static void quit() {
        // sessionLength is static, so it is reset before every quit to keep a session end out of
        // the saved queue.
        EventProperties.sessionLength = 0;
        AnalyticsAPI.Instance().OnApplicationQuit();
    }
}
