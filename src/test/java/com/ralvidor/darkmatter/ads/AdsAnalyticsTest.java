/*
 * Checks that an adapter's load start and load failure reach the game's "AdsListener" as
 * _onAnalyticEvent messages when sendAnalytics is true. The pelmevex section has an appid but no
 * adtype, so its interstitial load fails with a configuration error naming the missing adType.
 */
package com.ralvidor.darkmatter.ads;

import static org.junit.Assert.assertEquals;

import com.ralvidor.GameRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    @Test
    public void adapterEventsReachTheGameWhenSendAnalyticsIsOn() throws Exception {
        AdsGame.start(AdsGame.manifest("\"sendAnalytics\":true,",
                "\"mopub\":{\"adunitid\":\"com.mopub.mobileads.PelmevexInterstitial\"},\"pelmevex\":{\"appid\":\"app-1\"}"));
        // Waits up to five seconds for two messages. Only the first two are compared, so any later
        // events do not matter.
        GameRun.idleUntil(5, () -> AdsGame.messages("_onAnalyticEvent").size() >= 2);

        assertEquals(Arrays.asList(
                "_onAnalyticEvent [{\"n\":\"_dmloads\",\"st1\":\"pelmevex\",\"st2\":\"int\"}]",
                "_onAnalyticEvent [{\"n\":\"_dmloadf\",\"st1\":\"pelmevex\",\"st2\":\"int\",\"v\":\"ADAPTER_CONFIGURATION_ERROR\","
                        + "\"cp\":[\"The adType in the manifest is missing or empty.\"]}]"),
                AdsGame.messages("_onAnalyticEvent").subList(0, 2));
    }
}
