/*
 * Checks where Ads gets a network's enabled flag: before any manifest, MoPub reads as enabled and
 * Vungle as disabled; a manifest then sets both listed networks; and a later call to
 * setAdNetworkEnabled by lowercase network name wins over the manifest value.
 */
package com.ralvidor.darkmatter.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvidor.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsSettingsTest {

    @Test
    public void getEnabledTakesTheSavedSettingThenTheManifest() throws Exception {
        assertTrue(Ads.getEnabled(Ads.AdNetwork.MoPub));
        assertFalse(Ads.getEnabled(Ads.AdNetwork.Vungle));

        // Vungle is listed with an empty object and reads back as enabled, while AdColony carries
        // "enabled":false and reads back as disabled.
        AdsGame.start(AdsGame.manifest("", "\"vungle\":{},\"adcolony\":{\"enabled\":false}"));
        // The manifest is applied asynchronously, so the checks below wait for Ads to report that
        // it is initialized.
        GameRun.idleUntil(5, () -> Ads.getInstance().isInitialized());

        assertTrue(Ads.getEnabled(Ads.AdNetwork.Vungle));
        assertFalse(Ads.getEnabled(Ads.AdNetwork.AdColony));
        // These calls reverse both manifest values, so the asserts below show that the saved
        // setting takes precedence.
        Ads.setAdNetworkEnabled("vungle", false);
        Ads.setAdNetworkEnabled("adcolony", true);
        assertFalse(Ads.getEnabled(Ads.AdNetwork.Vungle));
        assertTrue(Ads.getEnabled(Ads.AdNetwork.AdColony));
    }
}
