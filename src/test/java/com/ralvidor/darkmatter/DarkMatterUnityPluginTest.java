/*
 * Exercises the static DarkMatterUnityPlugin entry points that the game's scripts call, all after
 * one start. That start is a German-locale launch followed by init, waited on until DarkMatter
 * reports initialized and a device ID exists. started() performs it only while sActivity is null
 * and otherwise returns the stored activity. The tests cover init's fields and its one-time
 * behaviour, manifest merging, and device queries: emulator detection, bundle version, country,
 * hashed advertising ID and proxy URI.
 */
package com.ralvidor.darkmatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;
import com.ralvidor.darkmatter.gameservice.manifest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DarkMatterUnityPluginTest {

    /**
     * Holds the activity from the first started() call. A non-null value means launch and init
     * have already run.
     */
    private static Activity sActivity;

    /**
     * The game's start, run once for the class: a German device launches the app and the game
     * inits DarkMatter.
     */
    private static Activity started() throws Exception {
        if (sActivity == null) {
            // The locale is Germany, which getCountryCode later reports as "DE".
            RuntimeEnvironment.setQualifiers("de-rDE");
            sActivity = Robolectric.buildActivity(AdsUnityActivity.class).setup().get();
            DarkMatterUnityPlugin.init("hearts-7", "token-7", true);
            // Init's work is not finished when init returns. The main looper is therefore pumped
            // for up to 10 seconds until the initialized flag is set and the device ID is
            // non-empty.
            GameRun.idleUntil(10, () -> DarkMatter.getInstance().isInitialized() && !NativeUtilities.getDeviceID().isEmpty());
        }
        return sActivity;
    }

    @Test
    public void initSetsUpDarkMatterOnceAndBindsPlayerPrefs() throws Exception {
        Activity activity = started();
        DarkMatter dm = DarkMatter.getInstance();

        assertSame(activity, dm.getActivity());
        assertEquals("hearts-7", dm.getGameID());
        assertEquals("token-7", dm.getGameToken());
        assertTrue(dm.isDebugBuild());
        assertEquals("1.0", dm.getGameVersion());
        // Right after init, DarkMatter's own SDK version is the only entry.
        assertEquals(Collections.singletonList(DarkMatter.SDK_VERSION), dm.getSDKVersions());

        PlayerPrefs.SetString("Hearts.Level", "12");
        // PlayerPrefs writes into the SharedPreferences file named after the package plus
        // ".v2.playerprefs", read here directly from Android.
        String prefsName = activity.getPackageName() + ".v2.playerprefs";
        assertEquals("12", activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("Hearts.Level", null));

        // A second init with other values changes nothing: the game ID, the debug flag and the
        // single SDK version entry all keep what the first call set.
        DarkMatterUnityPlugin.init("other-game", "other-token", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hearts-7", dm.getGameID());
        assertTrue(dm.isDebugBuild());
        assertEquals(1, dm.getSDKVersions().size());
    }

    @Test
    public void handedOverManifestsMergeByTopLevelKeyAndBadJsonChangesNothing() throws Exception {
        started();
        // The first two manifests have different top-level keys and both survive. The third is cut
        // off mid-object and must leave usertypes as the second one set it.
        DarkMatterUnityPlugin.externallySetManifest("{\"morefunadapi\":{\"networks\":{"
                + "\"tapjoy\":{\"appsdkkey\":\"tj-7\"},\"applovin\":{\"sdkkey\":\"al-7\"}}}}");
        DarkMatterUnityPlugin.externallySetManifest("{\"usertypes\":[\"payer\",\"veteran\"]}");
        DarkMatterUnityPlugin.externallySetManifest("{\"usertypes\":[\"lost\"],");
        // Idling lets the queued manifest handling run before the values are read.
        shadowOf(Looper.getMainLooper()).idle();

        manifest man = manifest.getInstance();
        assertEquals("tj-7", man.getValue(String.class, null, "morefunadapi", "networks", "tapjoy", "appsdkkey"));
        assertEquals("al-7", man.getValue(String.class, null, "morefunadapi", "networks", "applovin", "sdkkey"));
        assertEquals(Arrays.asList("payer", "veteran"), man.getUsertypes());
    }

    @Test
    public void deviceAnswers() throws Exception {
        Activity activity = started();

        assertFalse(DarkMatterUnityPlugin.isSimulator());
        // Setting an emulator product name flips isSimulator from false to true.
        ShadowBuild.setProduct("sdk_gphone64_x86_64");
        assertTrue(DarkMatterUnityPlugin.isSimulator());

        assertEquals("1", DarkMatterUnityPlugin.getBundleVersion());
        assertEquals("DE", DarkMatterUnityPlugin.getCountryCode());

        // The device ID is the MD5 of the UTF-8 advertising ID, written as 32 lowercase hex digits
        // padded with zeros on the left.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        byte[] md5 = MessageDigest.getInstance("MD5").digest(adId.getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), DarkMatterUnityPlugin.getDeviceID());

        try {
            assertNull(DarkMatterUnityPlugin.getDeviceProxyUri());
            System.setProperty("http.proxyHost", "10.0.2.2");
            assertNull(DarkMatterUnityPlugin.getDeviceProxyUri());
            System.setProperty("http.proxyPort", "8888");
            assertEquals("http://10.0.2.2:8888", DarkMatterUnityPlugin.getDeviceProxyUri());
        } finally {
            // System properties outlive the test, so they are cleared even when an assertion
            // fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
