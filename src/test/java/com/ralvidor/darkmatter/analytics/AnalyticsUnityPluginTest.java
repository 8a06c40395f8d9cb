/*
 * Checks that initializeFlurry builds the Flurry agent with the given key and with Flurry logging
 * off.
 */
package com.ralvidor.darkmatter.analytics;

import static org.junit.Assert.assertEquals;

import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUnityPluginTest {

    @Test
    public void initializeFlurryStartsFlurryWithTheKeyAndItsLogOff() {
        // The activity and DarkMatter.init must come first, because the Flurry start uses the
        // running app.
        Robolectric.buildActivity(AdsUnityActivity.class).setup();
        DarkMatterUnityPlugin.init("hearts-17", "token-17", true);

        AnalyticsUnityPlugin.initializeFlurry("flurry-key-dm");

        // Logging stays false even though DarkMatter was initialized with true as its last
        // argument.
        assertEquals(Arrays.asList("build flurry-key-dm log false"), GameRun.logged("FlurryAgent"));
    }
}
