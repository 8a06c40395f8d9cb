/*
 * Checks how DarkMatter keeps the player's ralvidor and user IDs. Both IDs are mirrored into
 * PlayerPrefs. The ralvidor ID is also kept in a JSON record at a fixed path on external storage,
 * holding fileVersion and userInfo.ralvidorID. writeRecord plants a record before initialization
 * and readRecord reads back what the code wrote. The second test fixes the version rules: a record
 * is read only when its version lies strictly between 0.0.0 and 2.0.0. A record at 1.2.0, newer
 * than the 1.0.1 this code writes, is left untouched by a save.
 */
package com.ralvidor.darkmatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.ralvidor.darkmatter.ads.AdsUnityActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerIdsTest {

    /**
     * The player has granted storage, the card is mounted and the app is launched.
     */
    private static Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(AdsUnityActivity.class).setup().get();
    }

    /**
     * The local record that the company's games share on external storage.
     */
    private static File record() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ralvidor.darkmatter/files/LocalRecord.dat");
    }

    private static void writeRecord(String version, String ralvidorId) throws Exception {
        record().getParentFile().mkdirs();
        // The JSON is built by hand, so the values passed in must not contain quotes.
        String json = "{\"fileVersion\":\"" + version + "\",\"userInfo\":{\"ralvidorID\":\"" + ralvidorId + "\"}}";
        Files.write(record().toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject readRecord() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(record().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void idsGoThroughPlayerPrefsAndTheSharedRecordAndTheTokenFollowsTheBuild() throws Exception {
        Activity activity = launch();
        // The record is written before preInitialize and initialize so that they pick up the ID
        // another game left there.
        writeRecord("1.0.0", "mid-from-another-game");
        DarkMatter dm = DarkMatter.getInstance();
        dm.preInitialize(activity);

        // With the debug flag true the development token is used. The final call with false
        // switches to the production token.
        dm.initialize("hearts-5", "dev-5", "prod-5", true);
        assertEquals("dev-5", dm.getGameToken());
        assertEquals("mid-from-another-game", dm.getRalvidorID());
        // The ID read from the record is copied into PlayerPrefs under PREFSKEY_MAGMICID.
        assertEquals("mid-from-another-game", PlayerPrefs.GetString(DarkMatter.PREFSKEY_MAGMICID));

        dm.setRalvidorID("mid-55");
        assertEquals("mid-55", dm.getRalvidorID());
        assertEquals("mid-55", PlayerPrefs.GetString(DarkMatter.PREFSKEY_MAGMICID));
        // Saving rewrites the record with fileVersion 1.0.1 and the new ID.
        assertEquals("1.0.1", readRecord().getString("fileVersion"));
        assertEquals("mid-55", readRecord().getJSONObject("userInfo").getString("ralvidorID"));

        // getUserID reads PlayerPrefs, so a value the game's scripts set there is returned.
        // setUserID writes back to the same key.
        PlayerPrefs.SetString(DarkMatter.PREFSKEY_USERID, "user-from-unity");
        assertEquals("user-from-unity", dm.getUserID());
        dm.setUserID("user-66");
        assertEquals("user-66", dm.getUserID());
        assertEquals("user-66", PlayerPrefs.GetString(DarkMatter.PREFSKEY_USERID));

        dm.initialize("hearts-5", "dev-5", "prod-5", false);
        assertEquals("prod-5", dm.getGameToken());
    }

    @Test
    public void recordIsReadOnlyStrictlyBetweenTheBoundsAndANewerOneIsKept() throws Exception {
        DarkMatter.getInstance().preInitialize(launch());

        // 0.0.0 is the lower bound itself, so the record is ignored and no ID comes back.
        writeRecord("0.0.0", "mid-at-min");
        NativeUtilities.initialize();
        assertNull(NativeUtilities.getRalvidorID());

        // The upper bound 2.0.0 is excluded in the same way.
        writeRecord("2.0.0", "mid-at-max");
        NativeUtilities.initialize();
        assertNull(NativeUtilities.getRalvidorID());

        writeRecord("1.2.0", "mid-newer");
        NativeUtilities.initialize();
        // The save has no effect because the record on disk has a newer version. Both the returned
        // ID and the file stay at mid-newer.
        NativeUtilities.saveRalvidorID("mid-older-library");
        assertEquals("mid-newer", NativeUtilities.getRalvidorID());
        assertEquals("1.2.0", readRecord().getString("fileVersion"));
        assertEquals("mid-newer", readRecord().getJSONObject("userInfo").getString("ralvidorID"));
    }
}
