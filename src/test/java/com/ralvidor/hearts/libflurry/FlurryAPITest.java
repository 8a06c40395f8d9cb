/*
 * Checks that FlurryAPI turns debug on, builds Flurry with its key, starts a session and forwards
 * plain events and events with parameters. It also writes matching debug lines to the Unity log.
 */
package com.ralvidor.hearts.libflurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlurryAPITest {

    @Test
    public void initStartsASessionAndEventsReachFlurryWithDebugLines() {
        Robolectric.buildActivity(AdsUnityActivity.class).setup();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("level", "12");

        // EnableDebug must come before Init, because the build line records the log flag at build
        // time; here it shows true.
        FlurryAPI.EnableDebug(true);
        FlurryAPI.Init("flurry-key-hearts");
        FlurryAPI.LogEvent("level_start");
        FlurryAPI.LogEventParam("level_end", params);

        // The order is build, then session start, then events in call order, with the parameter
        // map printed after the event name.
        assertEquals(Arrays.asList("build flurry-key-hearts log true", "onStartSession",
                "logEvent level_start", "logEvent level_end {level=12}"), GameRun.logged("FlurryAgent"));
        // containsAll ignores order and any other Unity lines. Each parameter gets its own key and
        // value line.
        assertTrue(GameRun.logged("Unity").containsAll(Arrays.asList("FlurryAPI-Init with API flurry-key-hearts",
                "FlurryAPI-Log event : level_start", "FlurryAPI -- Key: level --- Value: 12")));
    }
}
