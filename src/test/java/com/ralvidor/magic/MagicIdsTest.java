/*
 * Checks how Magic keeps its ids. A plain Android onCreate takes the game token chosen by the last
 * flag and saves the user id. Later setters write the Ralvidor id and user id both in memory and
 * in PlayerPrefs, and NativeUtilities reads the same Ralvidor id. The device id is produced in the
 * background, so the test waits for it. Debug manifest info is stored in PlayerPrefs, and clearing
 * it removes the production URL, token and version keys.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.ralvidor.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagicIdsTest {

    @Test
    public void plainAndroidInitTakesTheTokenOfTheBuildType() {
        // A plain Activity is used, showing that Magic starts without the Unity activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With the last argument false, the second token, "prod", is the one kept.
        Magic.onCreate(activity, "game-2", "user-2", "dev", "prod", false);

        assertTrue(Magic.getManifest().IsInitialized());
        assertEquals("game-2", Magic.getGameID());
        assertEquals("prod", Magic.getGameToken());
        assertEquals("user-2", PlayerPrefs.GetString(Magic.PREFSKEY_USERID));
    }

    @Test
    public void idsAreKeptInPlayerPrefsAndTheLocalRecordAndDebugPrefsCanBeCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Storage permissions and mounted external storage let the device id record be written
        // outside the app.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Magic.onCreate(activity, "game", "user-1", "dev", "prod", true);

        Magic.setRalvidorID("mid-1");
        Magic.setUserID("user-3");
        // The device id is created asynchronously, so the asserts wait until it has its full 32
        // characters.
        GameRun.idleUntil(5, () -> Magic.getDeviceID().length() == 32);

        assertEquals("mid-1", Magic.getRalvidorID());
        assertEquals("mid-1", PlayerPrefs.GetString(Magic.PREFSKEY_MAGMICID));
        // NativeUtilities returns the same id that setRalvidorID stored.
        assertEquals("mid-1", NativeUtilities.getRalvidorID());
        assertEquals("user-3", PlayerPrefs.GetString(Magic.PREFSKEY_USERID));
        assertEquals("user-3", Magic.getUserID());

        // The token passed here is written under the manifest game-token key in PlayerPrefs.
        Magic.setDebugManifestInfo(true, "debug-token", "9.9");
        assertEquals("debug-token", PlayerPrefs.GetString(Magic.PREFSKEY_MANIFEST_GAME_TOKEN));
        Magic.clearDebugManifestInfo();
        // Clearing removes all three debug keys, not only the token that was set.
        assertFalse(PlayerPrefs.HasKey(Magic.PREFSKEY_MANIFEST_PRODUCTION_URL));
        assertFalse(PlayerPrefs.HasKey(Magic.PREFSKEY_MANIFEST_GAME_TOKEN));
        assertFalse(PlayerPrefs.HasKey(Magic.PREFSKEY_MANIFEST_GAME_VERSION));
    }
}
