/*
 * Tests PelmevexShared and PelmevexInterstitial in a game started by AdsGame with a pelmevex
 * network entry. It covers which manifest URL the SDK starts with, that the SDK starts once while
 * each placement keeps at most one listener, and that a rejected second interstitial leaves the
 * first working.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelmevex.android.api.IAdEventsListener;
import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;
import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.AdsGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelmevexSharedTest {

    private final List<String> heard = new ArrayList<String>();

    @Test
    public void manifestUrlBeatsTheTestUrlWhichBeatsProduction() throws Exception {
        Activity activity = AdsGame.start(pelmevex(""));
        GameRun.idleUntil(5, () -> Ads.getInstance().isInitialized());

        // With no debug flag the production URL is used, and debug switches to the test URL. A url
        // value of the text null counts as absent, and any other url wins over both.
        assertEquals("https://mobile.pelmevex.com/v2/manifest/", initUrl(activity, ""));
        assertEquals("https://test-mobile.pelmevex.com/v2/manifest/", initUrl(activity, ",\"debug\":true"));
        assertEquals("https://test-mobile.pelmevex.com/v2/manifest/", initUrl(activity, ",\"debug\":true,\"url\":\"null\""));
        assertEquals("http://127.0.0.1:9/manifest/", initUrl(activity, ",\"debug\":true,\"url\":\"http://127.0.0.1:9/manifest/\""));
    }

    @Test
    public void theSdkStartsOnceAndEachPlacementHasOneListener() throws Exception {
        Activity activity = AdsGame.start(pelmevex(""));
        GameRun.idleUntil(5, () -> Ads.getInstance().isInitialized());
        PelmevexShared shared = new PelmevexShared();

        Recorder first = new Recorder("first");
        assertTrue(shared.initMedaibrix(activity, "a", first));
        // A second init call does not start the SDK again and returns false, yet its listener
        // still gets the started callback, as the expected record shows.
        assertFalse(shared.initMedaibrix(activity, "b", new Recorder("second")));
        // Placement a already has a listener, so adding another is refused until the first is
        // removed.
        assertFalse(shared.addListener("a", new Recorder("third")));
        GameRun.idleUntil(5, () -> shared.getInitialized());
        shared.onAdReady("a");
        assertTrue(shared.removeListener("a", first));
        assertTrue(shared.addListener("a", new Recorder("third")));
        shared.onAdReady("a");
        shared.onAdReady("unknown");

        // One logged line under PelmevexAPI means the SDK was started once despite two init calls.
        assertEquals(1, GameRun.logged("PelmevexAPI").size());
        assertEquals("[first started, second started, first ready a, third ready a]", heard.toString());
    }

    /** Runs after theSdkStarts..., as JUnit orders by name hash: the SDK's lifecycle listener outlives it. */
    @Test
    public void aRejectedSecondInterstitialDoesNotRemoveTheFirst() throws Exception {
        Activity activity = AdsGame.start(pelmevex(",\"adtype\":\"flex\""));
        GameRun.idleUntil(5, () -> Ads.getInstance().isInitialized());
        PelmevexInterstitial first = new PelmevexInterstitial();
        first.loadInterstitial(activity, AdsGame.recorder(heard, "first"), new HashMap<String, Object>(), new HashMap<String, String>());
        GameRun.idleUntil(5, () -> heard.contains("first loaded"));
        PelmevexInterstitial second = new PelmevexInterstitial();
        second.loadInterstitial(activity, AdsGame.recorder(heard, "second"), new HashMap<String, Object>(), new HashMap<String, String>());

        second.onInvalidate();
        first.showInterstitial();
        GameRun.idleUntil(5, () -> heard.contains("first dismissed"));

        // No entry comes from the second recorder, and first loaded appears twice: invalidating
        // the rejected second interstitial leaves the first's listener in place for show and
        // dismiss.
        assertEquals("[first loaded, first loaded, first shown, first dismissed]", heard.toString());
    }

    /**
     * Builds a manifest whose pelmevex entry has appid app-1 plus the given extra JSON fields,
     * which must start with a comma.
     */
    private static String pelmevex(String extra) {
        return AdsGame.manifest("", "\"pelmevex\":{\"appid\":\"app-1\"" + extra + "}");
    }

    /**
     * Hands the manifest in and starts a fresh PelmevexShared. It returns the URL from the last
     * PelmevexAPI log line: the text after the first " at ", with any " (debug)" marker removed.
     */
    private String initUrl(Activity activity, String extra) throws Exception {
        DarkMatterUnityPlugin.externallySetManifest(pelmevex(extra));
        new PelmevexShared().initMedaibrix(activity, "key", new Recorder("any"));
        List<String> lines = GameRun.logged("PelmevexAPI");
        String line = lines.get(lines.size() - 1);
        return line.substring(line.indexOf(" at ") + 4).replace(" (debug)", "");
    }

    private class Recorder implements IAdEventsListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override public void onStarted(String message) { heard.add(name + " started"); }
        @Override public void onAdReady(String placement) { heard.add(name + " ready " + placement); }
        @Override public void onAdShown(String placement) { }
        @Override public void onAdUnavailable(String placement) { }
        @Override public void onAdRewardConfirmation(String placement) { }
        @Override public void onAdClosed(String placement) { }
        @Override public void onAdClicked(String placement) { }
    }
}
