/*
 * Runs the game under Robolectric against a local AnalyticsServer, pauses and resumes it, and
 * checks the event names and fields that arrived in the server's batches. The session length
 * preset in PlayerPrefs must show up in the first esess, and the resume must end the session with
 * a new esess and then open a sess marked RESUME.
 */
package com.ralvidor.magic.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvidor.GameRun;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.MagicGame;
import com.ralvidor.magic.PlayerPrefs;
import com.ralvidor.magic.server.AnalyticsServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicSessionTest {

    @Test
    public void sessionEndsCarryTheirLengthAndResumeStartsANewSession() throws Exception {
        AnalyticsServer server = AnalyticsServer.start();
        MagicGame.start(MagicGame.manifest(server.getUrl(), ""));
        PlayerPrefs.SetInt(EventProperties.PREFSKEY_SESSION_LENGTH, 42);

        AnalyticsAPI.Instance();
        GameRun.idleUntil(10, () -> MagicGame.eventNames(server.getBatches()).contains("sess"));
        // Sleeping past one second lets the length carried by the second esess pass the at-least-1
        // check below.
        Thread.sleep(1100);
        Magic.onPause();
        Magic.onResume();
        // Five events are expected: esess, fl and sess from startup, then esess and sess after the
        // pause and resume.
        GameRun.idleUntil(10, () -> MagicGame.eventNames(server.getBatches()).size() == 5);
        AnalyticsAPI.Instance().OnApplicationQuit();

        assertEquals(Arrays.asList("esess", "fl", "sess", "esess", "sess"), MagicGame.eventNames(server.getBatches()));
        assertEquals("{n=esess, v=42}", MagicGame.event(server.getBatches().get(0), "esess"));
        // The regex keeps only the digits after v=, so {n=esess, v=1} gives 1.
        assertTrue(Integer.parseInt(MagicGame.event(server.getBatches().get(3), "esess").replaceAll(".*v=(\\d+).*", "$1")) >= 1);
        assertEquals("{n=sess, st1=RESUME}", MagicGame.event(server.getBatches().get(4), "sess"));
        assertEquals("3.0.0.0", PlayerPrefs.GetString(MagicGame.PENDING_EVENTS + ".Version"));
        server.stop();
    }
}
