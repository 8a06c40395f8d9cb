/*
 * Tests UnityAdsInterstitial in a game started by AdsGame with a unityads entry. It covers two
 * interstitials on one zone, and an interstitial served through Ads when the mopub ad unit names
 * this class.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.AdsGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsInterstitialTest {

    private final List<String> heard = new ArrayList<String>();

    @Test
    public void invalidatingASecondInterstitialForTheZoneKeepsTheFirstOnesCallbacks() throws Exception {
        // The gameid and zoneid configure the zone that both interstitials below share.
        Activity activity = AdsGame.start(AdsGame.manifest("", "\"unityads\":{\"gameid\":\"1000001\",\"zoneid\":\"video\"}"));
        GameRun.idleUntil(5, () -> Ads.getInstance().isInitialized());
        UnityAdsInterstitial first = new UnityAdsInterstitial();
        first.loadInterstitial(activity, AdsGame.recorder(heard, "first"), new HashMap<String, Object>(), new HashMap<String, String>());
        UnityAdsInterstitial second = new UnityAdsInterstitial();
        second.loadInterstitial(activity, AdsGame.recorder(heard, "second"), new HashMap<String, Object>(), new HashMap<String, String>());

        // Invalidating the second must not drop the first's callbacks: the expected record ends
        // with first shown and first dismissed and has no second shown.
        second.onInvalidate();
        first.showInterstitial();
        // Waits until four callbacks are recorded, which the expected record shows are both loads,
        // the show and the dismissal.
        GameRun.idleUntil(5, () -> heard.size() >= 4);
        // The zone and Ads are freed for the next test.
        first.onInvalidate();
        Ads.onDestroy(activity);

        assertEquals("[first loaded, second loaded, first shown, first dismissed]", heard.toString());
    }

    @Test
    public void unityAdsServesTheInterstitialThroughItsManager() throws Exception {
        AdsGame.start(AdsGame.manifest("", "\"mopub\":{\"adunitid\":\"com.mopub.mobileads.UnityAdsInterstitial\"},"
                + "\"unityads\":{\"gameid\":\"1000001\",\"zoneid\":\"video\"}"));
        GameRun.idleUntil(5, () -> Ads.isAdReady());

        Ads.showAd("main");
        GameRun.idleUntil(5, () -> AdsGame.messages("_onAd").size() >= 4);

        // The first load carries an empty placement, and after main is dismissed a new ad loads
        // for main.
        assertEquals(Arrays.asList(
                "_onAdLoaded {\"placement\":\"\"}",
                "_onAdShown {\"placement\":\"main\"}",
                "_onAdDismissed {\"placement\":\"main\"}",
                "_onAdLoaded {\"placement\":\"main\"}"),
                AdsGame.messages("_onAd"));
    }
}
