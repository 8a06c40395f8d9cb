/*
 * Checks MagicUnityPlugin's init through MagicGame.start: Magic initializes, DarkMatter holds the
 * same activity, the token is kept, and the user id is written to the ".v2.playerprefs" shared
 * preferences that DarkMatter's and Magic's PlayerPrefs share. A delegate added to Magic's
 * manifest is then notified once when the plugin sets a new manifest. Values from that manifest
 * are readable right after it is set.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ralvidor.darkmatter.DarkMatter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicInitTest {

    @Test
    public void bridgedInitStoresTheUserAndTheHandedManifestReachesTheDelegates() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // MagicGame.start sets up the activity, calls init with "game", "user-1", "token" and
        // true, and sets this manifest.
        Activity activity = MagicGame.start("{\"analytics\":{\"enabled\":true}}");

        assertTrue(Magic.isInitialized());
        assertSame(activity, DarkMatter.getInstance().getActivity());
        assertEquals("token", Magic.getGameToken());
        assertEquals("user-1", activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                .getString(Magic.PREFSKEY_USERID, null));
        // A value written through DarkMatter's PlayerPrefs is read back through Magic's, so both
        // use the same store.
        com.ralvidor.darkmatter.PlayerPrefs.SetString("shared", "yes");
        assertEquals("yes", PlayerPrefs.GetString("shared"));

        // Only the completed handler records anything: the analytics URL it now sees, plus the
        // changed flag.
        Magic.getManifest().addDelegate(new ManifestDelegate() {
            @Override public void CheckInitiatedEventHandler(manifest gameManifest) { }
            @Override public void CheckCompletedEventHandler(manifest gameManifest, boolean error, String errorReason, boolean changed) {
                heard.add(gameManifest.getValue(String.class, null, "analytics", "analyticsurl") + " " + changed);
            }
        });
        // A manifest that differs from the current one reaches the delegate with changed set to
        // true.
        MagicUnityPlugin.externallySetManifest("{\"analytics\":{\"analyticsurl\":\"http://127.0.0.1:9/a\"},\"x\":1}");

        assertEquals(Integer.valueOf(1), Magic.getManifest().getValue(Integer.class, 0, "x"));
        assertEquals("[http://127.0.0.1:9/a true]", heard.toString());
    }
}
