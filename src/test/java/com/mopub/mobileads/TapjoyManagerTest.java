/*
 * Tests TapjoyManager's connect queue. Initialize checks the activity and the manifest's tapjoy
 * key and queues each placement's listener, and one connect answer tells every queued listener. A
 * failure leaves the manager retryable. A listener may call Initialize again from its failure
 * callback and still hear the next answer.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;
import com.ralvidor.darkmatter.ads.AdsUnityPlugin;
import com.tapjoy.TJConnectListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapjoyManagerTest {

    private final List<String> heard = new ArrayList<String>();

    /**
     * Makes a listener that records the placement followed by connected or failed in heard.
     */
    private TJConnectListener listener(final String placement) {
        return new TJConnectListener() {
            @Override public void onConnectSuccess() { heard.add(placement + " connected"); }
            @Override public void onConnectFailure() { heard.add(placement + " failed"); }
        };
    }

    /**
     * Returns the message of the exception Initialize throws, and fails the test if Initialize
     * returns normally.
     */
    private static String errorOf(Activity activity, String placement, TJConnectListener listener) {
        try {
            TapjoyManager.Initialize(activity, placement, listener);
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("Initialize did not throw");
        return null;
    }

    @Test
    public void aListenerRetryingFromTheFailureHearsTheRetry() throws Exception {
        final Activity activity = Robolectric.buildActivity(AdsUnityActivity.class).setup().get();
        DarkMatterUnityPlugin.init("hearts-15", "token-15", true);
        DarkMatterUnityPlugin.externallySetManifest("{\"morefunadapi\":{\"networks\":{\"tapjoy\":{\"appsdkkey\":\"tj-key-15\"}}}}");
        // The stand-in's connect never fails, so its failure answer is given here.
        Method connectFailed = TapjoyManager.class.getDeclaredMethod("onConnectResolve", boolean.class);
        connectFailed.setAccessible(true);
        // A failure answer with no listener queued reaches nobody, as the final record holds only
        // the two entries below.
        connectFailed.invoke(null, false);

        TapjoyManager.Initialize(activity, "level_end", new TJConnectListener() {
            @Override public void onConnectSuccess() { }
            @Override public void onConnectFailure() {
                heard.add("level_end failed");
                try {
                    TapjoyManager.Initialize(activity, "shop", listener("shop"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The first failure tells level_end, whose handler queues shop. The second failure reaches
        // shop alone, so level_end appears just once.
        connectFailed.invoke(null, false);
        connectFailed.invoke(null, false);

        assertEquals(Arrays.asList("level_end failed", "shop failed"), heard);
    }

    @Test
    public void oneConnectTellsEveryQueuedListenerAndErrorsLeaveItRetryable() throws Exception {
        Activity activity = Robolectric.buildActivity(AdsUnityActivity.class).setup().get();
        DarkMatterUnityPlugin.init("hearts-15", "token-15", true);
        DarkMatterUnityPlugin.externallySetManifest("{\"morefunadapi\":{\"networks\":{\"tapjoy\":{\"debug\":true}}}}");
        AdsUnityPlugin.init("AdsListener", "2019.4");

        // The activity is checked before the manifest, which here has a tapjoy entry without
        // appsdkkey.
        assertEquals("Activity is null", errorOf(null, "level_end", listener("level_end")));
        assertEquals("appsdkid is missing or empty in the manifest.", errorOf(activity, "level_end", listener("level_end")));
        // Both rejections leave the manager uninitialized, so a later call can still connect.
        assertFalse(TapjoyManager.getInitialized());

        DarkMatterUnityPlugin.externallySetManifest("{\"morefunadapi\":{\"networks\":{"
                + "\"tapjoy\":{\"appsdkkey\":\"tj-key-15\",\"debug\":true},\"applovin\":{\"sdkkey\":\"al-key-15\"}}}}");
        // The two calls share one connect. The manager stays uninitialized until the idle loop
        // delivers the answer, which then reaches both listeners.
        TapjoyManager.Initialize(activity, "level_end", listener("level_end"));
        TapjoyManager.Initialize(activity, "shop", listener("shop"));
        assertFalse(TapjoyManager.getInitialized());
        GameRun.idleUntil(5, () -> TapjoyManager.getInitialized());

        // Sorting removes any dependence on which listener is told first.
        heard.sort(null);
        assertEquals(Arrays.asList("level_end connected", "shop connected"), heard);
        // The debug flag is logged once, so the second Initialize did not start another connect.
        assertEquals(Arrays.asList("debug true"), GameRun.logged("Tapjoy"));
        // Once connected, a further Initialize throws instead of queuing.
        assertEquals("Tapjoy already iniitalized", errorOf(activity, "shop", listener("shop")));
        assertTrue(TapjoyManager.getInitialized());
    }
}
