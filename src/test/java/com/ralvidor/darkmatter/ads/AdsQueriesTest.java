/*
 * Checks the Ads query methods after a start with AdsGame.pelmevex(false). Each answer must match
 * that manifest or a setting changed at run time. Both ad types are loaded first so the queries
 * see a fully started state.
 */
package com.ralvidor.darkmatter.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvidor.GameRun;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsQueriesTest {

    @Test
    public void queriesAnswerFromTheManifestAndTheSavedSetting() throws Exception {
        AdsGame.start(AdsGame.pelmevex(false));
        GameRun.idleUntil(5, () -> Ads.isAdReady() && Ads.isRewardedVideoAdReady());

        // "every3" has interval 3. It reports 0 before any show, and one showAd call makes it
        // report 2.
        assertEquals(0, Ads.remainingAttemptsForPlacement("every3"));
        Ads.showAd("every3");
        assertEquals(2, Ads.remainingAttemptsForPlacement("every3"));
        assertEquals("googleplay", Ads.getStoreName());
        assertEquals("Ads::4.1.0.0", Ads.getVersionName());
        Map<String, Boolean> networks = new HashMap<String, Boolean>();
        networks.put("mopub", false);
        networks.put("pelmevex", true);
        networks.put("tapjoy", false);
        // mopub is false even though its section has no enabled key; pelmevex and tapjoy follow
        // their manifest flags.
        assertEquals(networks, Ads.getNetworksList());
        assertEquals("app-1", Ads.getAdId(Ads.AdNetwork.Pelmevex, Ads.IdType.AppId));
        // The zone IDs come back as a String array in manifest order.
        assertArrayEquals(new String[] {"z1", "z2"}, Ads.getIdArray(Ads.AdNetwork.Tapjoy, Ads.IdType.ZoneIds));
        assertFalse(Ads.getDebugEnabled(Ads.AdNetwork.Pelmevex));
        assertFalse(Ads.getAnalyticsEnabled());

        assertFalse(Ads.getEnabled(Ads.AdNetwork.Tapjoy));
        // setAdNetworkEnabled overrides the manifest's false for tapjoy, and getEnabled reflects
        // the change immediately.
        Ads.setAdNetworkEnabled("tapjoy", true);
        assertTrue(Ads.getEnabled(Ads.AdNetwork.Tapjoy));
    }
}
