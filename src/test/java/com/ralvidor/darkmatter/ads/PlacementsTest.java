/*
 * Checks the Control gate that decides whether an ad attempt may run, and Placements, which keeps
 * one gate per named placement and refuses any name it cannot resolve to a control.
 */
package com.ralvidor.darkmatter.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {

    @Test
    public void controlPassesEveryIntervalthAttemptUnlessDisabled() throws Exception {
        // With interval 3 counted in impressions, attempts 1, 4 and 7 pass: after each pass, two
        // refusals follow before the next pass.
        assertEquals("TFFTFFT", attempts("{\"interval_type\":\"Impressions\",\"interval\":3}", 7));
        // An empty control has no interval, so every attempt passes.
        assertEquals("TTT", attempts("{}", 3));
        // An "enabled" value that is a string rather than a boolean leaves the gate refusing every
        // attempt.
        assertEquals("FF", attempts("{\"enabled\":\"yes\"}", 2));
    }

    @Test
    public void unknownPlacementsAreRefused() throws Exception {
        // "main" has a control, "nocontrol" is an object without one, and "text" is not an object
        // at all.
        Placements placements = Placements.CreatePlacementFromJSONObject(new JSONObject(
                "{\"main\":{\"control\":{}},\"nocontrol\":{},\"text\":\"x\"}"));

        assertFalse(placements.canShow("other"));
        assertFalse(placements.canShow("nocontrol"));
        assertEquals(-1, placements.remainingAttempts("text"));
        // Recording an attempt on an unknown name is ignored and does not change the count for
        // "main".
        placements.triedShowingPlacement("other");
        assertEquals(0, placements.remainingAttempts("main"));
    }

    /**
     * Reads canRun before each run(), so run() advances the gate's count whether or not that
     * attempt passed. The result is one letter per attempt.
     */
    private static String attempts(String control, int count) throws Exception {
        Control gate = Control.CreateControlFromJSONObject(new JSONObject(control));
        StringBuilder passes = new StringBuilder();
        for (int i = 0; i < count; i++) {
            passes.append(gate.canRun() ? 'T' : 'F');
            gate.run();
        }
        return passes.toString();
    }
}
