package com.ralvidor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLog;

/**
 * What a run under Robolectric needs beside the game's calls: letting the main thread and the
 * plug-ins' worker threads make progress, and reading what the stand-ins logged.
 */
public final class GameRun {

    /**
     * Runs the main thread's queue until the condition holds; fails after the given seconds.
     */
    public static void idleUntil(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + seconds + " s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The lines a stand-in logged under the tag, in order.
     */
    public static List<String> logged(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * The messages sent to the game's scripts, as "object.method message".
     */
    public static List<String> unityMessages() {
        return logged("UnityPlayer");
    }

    public static boolean hasUnityMessage(String prefix) {
        for (String line : unityMessages()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private GameRun() {
    }
}
