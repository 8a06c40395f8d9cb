/*
 * Checks that PushUnityPlugin sends the current Firebase token to the Unity game object named at
 * init. It is sent once when init runs and again when a separately created service instance is
 * told the token was refreshed.
 */
package com.ralvidor.darkmatter.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushUnityPluginTest {

    /**
     * Keeps only the Unity messages for _onTokenEvent. The trailing space excludes method names
     * that merely begin with it.
     */
    private static List<String> tokenEvents() {
        List<String> events = new ArrayList<String>();
        for (String line : GameRun.unityMessages()) {
            if (line.contains("._onTokenEvent ")) {
                events.add(line);
            }
        }
        return events;
    }

    @Test
    public void tokenReachesTheGameObjectAtInitAndWhenTheSystemRefreshesIt() {
        Robolectric.buildActivity(AdsUnityActivity.class).setup();
        DarkMatterUnityPlugin.init("hearts-18", "token-18", true);
        // Each message is the object name, the method and a JSON body holding the current Firebase
        // token.
        String sent = "PushReceiver._onTokenEvent {\"token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\"}";

        PushUnityPlugin.init("PushReceiver");
        assertEquals(Arrays.asList(sent), tokenEvents());

        // Robolectric builds a second service, as the system would. The assert below shows it is
        // not the plugin's own instance, yet its refresh still reaches PushReceiver.
        PushUnityPlugin service = Robolectric.buildService(PushUnityPlugin.class).create().get();
        assertNotSame(PushUnityPlugin.instance(), service);
        service.onTokenRefresh();
        // The refresh sends the identical message again, so two equal entries are expected.
        assertEquals(Arrays.asList(sent, sent), tokenEvents());
    }
}
