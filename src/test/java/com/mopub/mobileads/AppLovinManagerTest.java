/*
 * Checks that AppLovinManager builds its SDK only once a context is given and reads the key from
 * the manifest's applovin entry. After that it keeps the same instance even when the manifest
 * changes.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;
import com.ralvidor.darkmatter.ads.AdsUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinManagerTest {

    @Test
    public void sdkIsMadeOnceWithTheManifestsKey() {
        Activity activity = Robolectric.buildActivity(AdsUnityActivity.class).setup().get();
        DarkMatterUnityPlugin.init("hearts-16", "token-16", true);
        DarkMatterUnityPlugin.externallySetManifest("{\"morefunadapi\":{\"networks\":{"
                + "\"tapjoy\":{\"appsdkkey\":\"tj-key-16\"},\"applovin\":{\"sdkkey\":\"al-key-16\"}}}}");
        AdsUnityPlugin.init("AdsListener", "2019.4");

        // A null context before any SDK exists yields null and leaves the manager uninitialized.
        assertNull(AppLovinManager.getSDKInstance(null));
        assertFalse(AppLovinManager.getInitialized());

        AppLovinSdk sdk = AppLovinManager.getSDKInstance(activity);
        assertEquals("al-key-16", sdk.getSdkKey());
        assertTrue(AppLovinManager.getInitialized());

        // A new key in the manifest does not rebuild the SDK: the application context gets the
        // first instance, and a null context now returns it too.
        DarkMatterUnityPlugin.externallySetManifest("{\"morefunadapi\":{\"networks\":{\"applovin\":{\"sdkkey\":\"al-key-other\"}}}}");
        assertSame(sdk, AppLovinManager.getSDKInstance(activity.getApplicationContext()));
        assertEquals("al-key-16", AppLovinManager.getSDKInstance(null).getSdkKey());
    }
}
