/*
 * Tests how UnityAdsManager.initUnityAds fails. A disabled entry or a null context ends in
 * InitializationFailed, while an empty gameid leaves the manager Uninitialized, so the same object
 * can succeed once the manifest gives a gameid.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;
import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.AdsGame;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsManagerTest {

    @Test
    public void disabledOrMissingGameIdLeavesTheManagerUninitializedWithAnError() throws Exception {
        Activity activity = AdsGame.start(AdsGame.manifest("", "\"unityads\":{\"enabled\":false,\"gameid\":\"1000001\"}"));
        GameRun.idleUntil(5, () -> Ads.getInstance().isInitialized());

        UnityAdsManager disabled = new UnityAdsManager();
        // enabled false is refused even though a gameid is present, with a network invalid state
        // error.
        assertFalse(disabled.initUnityAds(activity, new HashMap<String, Object>(), new HashMap<String, String>()));
        assertEquals(UnityAdsManager.UnityAdManagerState.InitializationFailed, disabled.getState());
        assertEquals(MoPubErrorCode.NETWORK_INVALID_STATE, disabled.getError());

        UnityAdsManager noContext = new UnityAdsManager();
        // A null context with null maps reaches the same failed state as the disabled case, but
        // with a configuration error.
        assertFalse(noContext.initUnityAds(null, null, null));
        assertEquals(UnityAdsManager.UnityAdManagerState.InitializationFailed, noContext.getState());
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, noContext.getError());

        DarkMatterUnityPlugin.externallySetManifest(AdsGame.manifest("", "\"unityads\":{\"gameid\":\"\"}"));
        UnityAdsManager noGameId = new UnityAdsManager();
        assertFalse(noGameId.initUnityAds(activity, new HashMap<String, Object>(), new HashMap<String, String>()));
        assertEquals(UnityAdsManager.UnityAdManagerState.Uninitialized, noGameId.getState());
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, noGameId.getError());

        DarkMatterUnityPlugin.externallySetManifest(AdsGame.manifest("", "\"unityads\":{\"gameid\":\"1000001\"}"));
        // The manager that failed on the empty gameid is reused: after the new manifest its init
        // returns true and it reports initialized.
        assertTrue(noGameId.initUnityAds(activity, new HashMap<String, Object>(), new HashMap<String, String>()));
        assertTrue(noGameId.isInitialized());
    }
}
