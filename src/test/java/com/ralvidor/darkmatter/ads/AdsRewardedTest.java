/*
 * Plays a rewarded video through the placement "reward" and checks AdsListener's messages in
 * order: the first load, the show, the reward, the dismissal and the reload. A one-second load
 * check must not reload while the main looper is not being idled.
 */
package com.ralvidor.darkmatter.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvidor.GameRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsRewardedTest {

    @Test
    public void rewardedVideoByPlacementIsShownRewardedAndDismissed() throws Exception {
        AdsGame.start(AdsGame.pelmevex(false));
        // The one-second load check has fired by now, but it loads on the main thread, which waits.
        Thread.sleep(1500);
        assertFalse(GameRun.logged("DarkMatter.native.Ads").contains("scheduleRewardedLoadCheck: Reloading"));
        GameRun.idleUntil(5, () -> Ads.isRewardedVideoAdReady());

        Ads.showRewardedVideoAd("reward");
        // Waits for five rewarded messages, since the reload after dismissal is the last one
        // expected.
        GameRun.idleUntil(5, () -> AdsGame.messages("_onRewarded").size() >= 5);

        assertEquals(Arrays.asList(
                "_onRewardedVideoAdLoaded {\"placement\":\"\"}",
                "_onRewardedVideoAdShown {\"placement\":\"reward\"}",
                "_onRewardedVideoAdShouldReward {\"placement\":\"reward\",\"rewardLabel\":\"\",\"quantity\":\"-123\"}",
                "_onRewardedVideoAdDismissed {\"placement\":\"reward\"}",
                "_onRewardedVideoAdLoaded {\"placement\":\"reward\"}"),
                AdsGame.messages("_onRewarded"));
    }
}
