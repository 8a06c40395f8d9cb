/*
 * Checks that events queued while the analytics server cannot be reached survive a quit. They are
 * saved to PlayerPrefs, and a new AnalyticsAPI created later sends them once a server is listening
 * on the same port. The resent events keep the user id, their fields, and the Ralvidor id answered
 * by the new server.
 */
package com.ralvidor.magic.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvidor.GameRun;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.MagicGame;
import com.ralvidor.magic.server.AnalyticsServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

    @Test
    public void eventsQueuedWhileTheServerIsDownAreSentAfterTheNextLaunch() throws Exception {
        // Starting and then stopping a server yields a URL on a port where nothing listens, so
        // every send fails.
        AnalyticsServer down = AnalyticsServer.start();
        down.stop();
        MagicGame.start(MagicGame.manifest(down.getUrl(), ""));
        AnalyticsAPI.Instance().SendAnalyticsEvent("level", "start", null, null, "1", "x");
        // On quit, the unsent first-launch, session and level events are saved.
        AnalyticsAPI.Instance().OnApplicationQuit();
        assertTrue(MagicGame.savedQueue().containsAll(Arrays.asList("ANALYTIC fl", "ANALYTIC sess", "ANALYTIC level")));

        // The new server reuses the old port, so the URL in the manifest reaches it.
        AnalyticsServer back = AnalyticsServer.start(down.getPort());
        // A new AnalyticsAPI acts as the next launch and picks up the saved queue.
        Magic.setAnalytics(new AnalyticsAPI());
        GameRun.idleUntil(10, () -> MagicGame.eventNames(back.getBatches()).contains("level"));
        back.stop();

        JSONObject firstLaunch = MagicGame.batchWith(back.getBatches(), "fl");
        assertEquals("user-1", firstLaunch.getJSONObject("user").getString("uid"));
        // Null subtype arguments leave st2 and st3 out; "1" becomes v, and "x" goes into cp.
        assertEquals("{cp=[x], n=level, st1=start, v=1}", MagicGame.event(MagicGame.batchWith(back.getBatches(), "level"), "level"));
        assertEquals(Magic.getRalvidorID(), MagicGame.batchWith(back.getBatches(), "level").getJSONObject("user").getString("mid"));
    }
}
