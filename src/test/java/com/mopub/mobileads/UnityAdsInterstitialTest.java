package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.AdsGame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsInterstitialTest {

    @Test
    public void unityAdsServesTheInterstitialThroughItsManager() throws Exception {
        AdsGame.start(AdsGame.manifest("", "\"mopub\":{\"adunitid\":\"com.mopub.mobileads.UnityAdsInterstitial\"},"
                + "\"unityads\":{\"gameid\":\"1000001\",\"zoneid\":\"video\"}"));
        GameRun.idleUntil(5, () -> Ads.isAdReady());

        Ads.showAd("main");
        GameRun.idleUntil(5, () -> AdsGame.messages("_onAd").size() >= 4);

        assertEquals(Arrays.asList(
                "_onAdLoaded {\"placement\":\"\"}",
                "_onAdShown {\"placement\":\"main\"}",
                "_onAdDismissed {\"placement\":\"main\"}",
                "_onAdLoaded {\"placement\":\"main\"}"),
                AdsGame.messages("_onAd"));
    }
}
