/*
 * Shows one interstitial through the placement "main" and checks the exact order of AdsListener
 * messages. That order includes the preload after dismissal and the immediate refusal of a
 * disabled placement.
 */
package com.ralvidor.darkmatter.ads;

import static org.junit.Assert.assertEquals;

import com.ralvidor.GameRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsInterstitialTest {

    @Test
    public void interstitialByPlacementIsShownDismissedAndTheNextPreloaded() throws Exception {
        AdsGame.start(AdsGame.pelmevex(false));
        // The first load is reported with an empty placement because no placement has been
        // requested yet.
        GameRun.idleUntil(5, () -> Ads.isAdReady());

        Ads.showAd("main");
        GameRun.idleUntil(5, () -> AdsGame.messages("_onAd").size() >= 4);
        // "off" has enabled false in its control, so it fails at once with the impressions-control
        // reason and nothing is shown.
        Ads.showAd("off");

        assertEquals(Arrays.asList(
                "_onAdLoaded {\"placement\":\"\"}",
                "_onAdShown {\"placement\":\"main\"}",
                "_onAdDismissed {\"placement\":\"main\"}",
                "_onAdLoaded {\"placement\":\"main\"}",
                "_onAdFailedToLoad {\"placement\":\"off\",\"reason\":\"AdSkipReasonImpressionsControl\"}"),
                AdsGame.messages("_onAd"));
    }
}
