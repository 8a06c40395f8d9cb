/*
 * Launches AdsUnityActivity through Robolectric and checks what startup sets up: the
 * UnityPlayerApplication, a single Fabric log line, the current Unity activity, the app label and
 * the shared network security resource. It then initializes DarkMatter, hands it a Pelmevex
 * manifest and starts the Ads plugin. Once an ad is ready, it pauses and resumes the activity.
 * Both a MoPub lifecycle listener and the PelmevexAPI log must see the pause and the resume, in
 * that order.
 */
package com.ralvidor.darkmatter.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.MoPubLifecycleManager;
import com.ralvidor.GameRun;
import com.ralvidor.android.adventurehearts.R;
import com.ralvidor.android.adventurehearts.UnityPlayerApplication;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchStartsTheAppAndLifecycleReachesAdsMoPubAndPelmevex() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // setup() drives the activity through create, start and resume, which is what runs the
        // application and Unity startup checked below.
        ActivityController<AdsUnityActivity> controller = Robolectric.buildActivity(AdsUnityActivity.class).setup();
        AdsUnityActivity activity = controller.get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityPlayerApplication);
        // Exactly one Fabric line means startup initialized it once and not once per activity.
        assertEquals(1, GameRun.logged("Fabric").size());
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("Adventure Hearts", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        // The id from the resources package and the app's own R must match, so the app uses the
        // merged resource.
        assertEquals(com.ralvidor.android.adventurehearts.resources.R.xml.network_security_config, R.xml.network_security_config);

        // The listener records only pause and resume, so heard holds nothing before
        // controller.pause() runs.
        MoPubLifecycleManager.getInstance(activity).addLifecycleListener(new BaseLifecycleListener() {
            @Override public void onPause(Activity a) { heard.add("pause"); }
            @Override public void onResume(Activity a) { heard.add("resume"); }
        });
        // The order matters: DarkMatter is initialized, then given its manifest, then the Ads
        // plugin starts. Waiting for a ready ad ensures the lifecycle calls reach a fully started
        // ad stack.
        DarkMatterUnityPlugin.init("game", "token", true);
        DarkMatterUnityPlugin.externallySetManifest(AdsGame.pelmevex(false));
        AdsUnityPlugin.init("AdsListener", "1");
        GameRun.idleUntil(5, () -> Ads.isAdReady());

        controller.pause().resume();

        assertEquals("[pause, resume]", heard.toString());
        List<String> pelmevex = GameRun.logged("PelmevexAPI");
        // Startup may log other PelmevexAPI lines, so only the last two are compared.
        assertEquals("[onPause, onResume]", pelmevex.subList(pelmevex.size() - 2, pelmevex.size()).toString());
    }
}
