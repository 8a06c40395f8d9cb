/*
 * Checks the retry policy for failed loads. A unit that gets no fill produces three failure
 * messages and then no further attempt within 2.5 seconds. Of all MoPubErrorCode values, exactly
 * INTERNAL_ERROR and UNSPECIFIED are excluded from retry.
 */
package com.ralvidor.darkmatter.ads;

import static org.junit.Assert.assertEquals;

import com.mopub.mobileads.MoPubErrorCode;
import com.ralvidor.GameRun;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsRetryTest {

    @Test
    public void aFailedLoadRetriesTwiceAtOnceThenWaits() throws Exception {
        AdsGame.start(AdsGame.manifest("", "\"mopub\":{\"adunitid\":\"no-such-unit\"}"));
        // Waits at most one second for exactly three failures, the first load plus two retries.
        GameRun.idleUntil(1, () -> AdsGame.messages("_onAdFailedToLoad").size() == 3);
        // Sleeping and then idling once gives any delayed retry time to fire. The count must still
        // be three afterwards.
        Thread.sleep(2500);
        GameRun.idleUntil(1, () -> true);

        assertEquals(3, AdsGame.messages("_onAdFailedToLoad {\"placement\":\"\",\"reason\":\"NETWORK_NO_FILL\"}").size());
    }

    @Test
    public void onlyTheUnknownAndInternalErrorsWaitBeforeTheNextLoad() {
        EnumSet<MoPubErrorCode> waiting = EnumSet.noneOf(MoPubErrorCode.class);
        for (MoPubErrorCode code : MoPubErrorCode.values()) {
            // Loops over every enum value, so an added error code is classified by this test too.
            if (!Ads.getInstance().shouldRetryBasedOnErrorCode(code)) {
                waiting.add(code);
            }
        }
        assertEquals(EnumSet.of(MoPubErrorCode.INTERNAL_ERROR, MoPubErrorCode.UNSPECIFIED), waiting);
    }
}
