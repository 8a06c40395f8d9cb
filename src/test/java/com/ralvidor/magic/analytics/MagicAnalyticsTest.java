/*
 * Checks the whole analytics path against a local server. Events are posted in batches once two
 * are queued, starting with first launch and session start. The Ralvidor id answered by the server
 * is saved and attached to later batches. Event fields, the AB group and the manifest's user types
 * are sent, and the Flurry start is logged.
 */
package com.ralvidor.magic.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvidor.GameRun;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.MagicGame;
import com.ralvidor.magic.PlayerPrefs;
import com.ralvidor.magic.server.AnalyticsServer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicAnalyticsTest {

    @Test
    public void eventsArePostedInBatchesAndTheAnsweredIdIsKept() throws Exception {
        AnalyticsServer server = AnalyticsServer.start();
        // numeventstriggerflush 2 makes the queue post once two events are waiting.
        MagicGame.start(MagicGame.manifest(server.getUrl(), ",\"numeventstriggerflush\":2"));

        AnalyticsUnityPlugin.initializeFlurry("flurry-key");
        // The AB group is sent in each batch's user object as the string "7".
        AnalyticsAPI.Instance().SetABGroup(7);
        // The arguments are name, three subtypes, value and then custom parameters, which the
        // asserts map to st1 to st3, v and cp.
        AnalyticsAPI.Instance().SendAnalyticsEvent("level", "start", "a", "b", "1", "x", "y");
        AnalyticsAPI.Instance().SendFacebookUserInfoEvent("fb-1", null);
        // All four events are awaited, even if they arrive across several batches.
        GameRun.idleUntil(10, () -> MagicGame.eventNames(server.getBatches()).size() >= 4);
        server.stop();

        List<JSONObject> batches = server.getBatches();
        assertEquals(Arrays.asList("fl", "sess", "level", "fbuser"), MagicGame.eventNames(batches));
        assertEquals("token", batches.get(0).getString("token"));
        assertEquals("user-1", batches.get(0).getJSONObject("user").getString("uid"));
        // The first batch goes out before any id is answered, so it has no mid. The next batch
        // carries the answered id.
        assertFalse(batches.get(0).getJSONObject("user").has("mid"));
        String answeredId = Magic.getRalvidorID();
        assertEquals(answeredId, PlayerPrefs.GetString(Magic.PREFSKEY_MAGMICID));
        assertEquals(answeredId, batches.get(1).getJSONObject("user").getString("mid"));
        JSONObject levelBatch = MagicGame.batchWith(batches, "level");
        assertEquals("{cp=[x, y], n=level, st1=start, st2=a, st3=b, v=1}", MagicGame.event(levelBatch, "level"));
        assertEquals("7", levelBatch.getJSONObject("user").getString("ab"));
        // The manifest's usertypes list is sent as ut.
        assertEquals("[\"player\"]", levelBatch.getJSONObject("user").getJSONArray("ut").toString());
        // Flurry is built with logging off, as in the DarkMatter analytics plugin.
        assertEquals("build flurry-key log false", GameRun.logged("FlurryAgent").get(0));
    }
}
