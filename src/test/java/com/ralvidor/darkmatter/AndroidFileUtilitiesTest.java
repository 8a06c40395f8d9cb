/*
 * Tests the AndroidFileUtilities byte-file helpers against the app's cache directory and a path
 * under external storage. Results are checked both on disk with java.nio and through the helpers'
 * own readers. launch() runs first in each test: it grants both storage permissions, mounts the
 * card and gives DarkMatter the activity whose cache directory the checks use. The second test
 * fixes the size limit: 10 MiB minus one byte passes, while exactly 10 MiB is refused for writes
 * and also for files already on disk.
 */
package com.ralvidor.darkmatter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.ralvidor.darkmatter.ads.AdsUnityActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidFileUtilitiesTest {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the smallest size the helpers refuse.
     */
    private static final int TEN_MIB = 10 * 1024 * 1024;

    /**
     * The player has granted storage, the card is mounted, the app is launched and DarkMatter
     * holds its activity.
     */
    private static Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(AdsUnityActivity.class).setup().get();
        DarkMatter.getInstance().preInitialize(activity);
        return activity;
    }

    @Test
    public void cacheAndExternalFilesAreWrittenReadAndDeleted() throws Exception {
        Activity activity = launch();
        assertTrue(AndroidFileUtilities.isExternalStorageWritable());

        byte[] save = "{\"level\":12,\"hearts\":3}".getBytes(StandardCharsets.UTF_8);
        assertTrue(AndroidFileUtilities.writeBytesToCacheFile("save.json", save));
        // Reading with java.nio confirms the helper wrote exactly these bytes to save.json in the
        // activity's cache directory, independent of the helper's own reader.
        assertArrayEquals(save, Files.readAllBytes(new File(activity.getCacheDir(), "save.json").toPath()));
        assertArrayEquals(save, AndroidFileUtilities.getBytesFromCacheFile("save.json"));
        assertTrue(AndroidFileUtilities.deleteCacheFile("save.json"));
        // After deletion a read gives null. A second delete returns false because nothing is left.
        assertNull(AndroidFileUtilities.getBytesFromCacheFile("save.json"));
        assertFalse(AndroidFileUtilities.deleteCacheFile("save.json"));

        // The bytes include zero and negative values, so any text conversion along the way would
        // change them.
        byte[] replay = new byte[] {7, 0, -1, 42};
        // The directory argument has a leading and a trailing slash. The file ends up at
        // Hearts/replays/replay.bin under the external storage root, with the missing directories
        // created.
        assertTrue(AndroidFileUtilities.writeBytesToFile("replay.bin", "/Hearts/replays/", true, replay));
        File onCard = new File(Environment.getExternalStorageDirectory(), "Hearts/replays/replay.bin");
        assertArrayEquals(replay, Files.readAllBytes(onCard.toPath()));
        assertArrayEquals(replay, AndroidFileUtilities.getBytesFromFile("replay.bin", "/Hearts/replays/", true));
        assertNull(AndroidFileUtilities.getBytesFromFile("missing.bin", "/Hearts/replays/", true));
    }

    @Test
    public void filesOfTenMiBOrMoreAreNeitherWrittenNorRead() throws Exception {
        Activity activity = launch();

        // A refused write leaves no file at all, not even a partial one.
        assertFalse(AndroidFileUtilities.writeBytesToCacheFile("big.dat", new byte[TEN_MIB]));
        assertFalse(new File(activity.getCacheDir(), "big.dat").exists());
        assertFalse(AndroidFileUtilities.writeBytesToFile("big.bin", "/Hearts/", true, new byte[TEN_MIB]));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Hearts/big.bin").exists());

        // One byte under the limit is accepted and read back at full length.
        assertTrue(AndroidFileUtilities.writeBytesToCacheFile("big.dat", new byte[TEN_MIB - 1]));
        assertEquals(TEN_MIB - 1, AndroidFileUtilities.getBytesFromCacheFile("big.dat").length);
        assertTrue(AndroidFileUtilities.writeBytesToFile("big.bin", "/Hearts/", true, new byte[TEN_MIB - 1]));
        assertEquals(TEN_MIB - 1, AndroidFileUtilities.getBytesFromFile("big.bin", "/Hearts/", true).length);

        // Writing the oversized files directly bypasses the write check. This shows each reader
        // enforces the limit by itself and returns null.
        Files.write(new File(activity.getCacheDir(), "big.dat").toPath(), new byte[TEN_MIB]);
        assertNull(AndroidFileUtilities.getBytesFromCacheFile("big.dat"));
        Files.write(new File(Environment.getExternalStorageDirectory(), "Hearts/big.bin").toPath(), new byte[TEN_MIB]);
        assertNull(AndroidFileUtilities.getBytesFromFile("big.bin", "/Hearts/", true));
    }
}
