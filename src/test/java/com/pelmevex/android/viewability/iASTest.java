/*
 * Drives the iAS wrapper through a whole ad playback inside a real AdViewActivity and compares the
 * lines logged under the tag AVID. The native flag chooses between two sessions. The managed
 * session records each playback event; the video session registers views and records only
 * readiness. Passing false to startiASSession suppresses every line. The main looper is idled
 * between calls so that posted work runs, and the expected order reflects when that queued work
 * executes.
 */
package com.pelmevex.android.viewability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelmevex.android.core.AdViewActivity;
import com.ralvidor.GameRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class iASTest {

    /**
     * Sends each event once except the start, which is sent twice. It idles after the session
     * start, the pause and the stop so that deferred work runs before the next events arrive.
     */
    private static iAS playAll(boolean isNativeVideo, boolean enabled) {
        AdViewActivity activity = Robolectric.buildActivity(AdViewActivity.class).setup().get();
        iAS ias = new iAS(activity, isNativeVideo);
        ias.startiASSession(enabled);
        idle();
        // The start is sent twice, but no expected list holds a repeated line, so the second call
        // must add nothing.
        ias.iAsVideoStartedEvent();
        ias.iAsVideoStartedEvent();
        ias.iASPauseEvent();
        idle();
        ias.iASResumeEvent();
        ias.iASClickEvent();
        ias.iASCompletionEvent();
        ias.recordOptIn();
        ias.stopiASSession();
        idle();
        return ias;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeSessionRecordsPlaybackEventsButNoReadyEvent() {
        playAll(true, true);

        // The managed session logs loaded and started right after registering the WebView, then
        // one line per playback event. Stopping logs stopped and user-close before endSession.
        assertEquals(Arrays.asList(
                "managed start 1.8.2003 deferred",
                "managed registerAdView WebView",
                "managed recordAdLoadedEvent",
                "managed recordAdStartedEvent",
                "managed recordAdVideoStartEvent",
                "managed recordAdPausedEvent",
                "managed recordAdPlayingEvent",
                "managed recordAdClickThruEvent",
                "managed recordAdCompleteEvent",
                "managed recordAdStoppedEvent",
                "managed recordAdUserCloseEvent",
                "managed endSession"), GameRun.logged("AVID"));
    }

    @Test
    public void nonNativeSessionRegistersTheViewsAndRecordsOnlyTheReadyEvent() {
        playAll(false, true);

        // The video session registers the WebView and a RelativeLayout as a friendly obstruction
        // and records only the ready event. Pause, resume, click and completion leave no line.
        assertEquals(Arrays.asList(
                "video start 1.8.2003 deferred",
                "video registerAdView WebView",
                "video registerFriendlyObstruction RelativeLayout",
                "video recordReadyEvent",
                "video endSession"), GameRun.logged("AVID"));
    }

    @Test
    public void aResumeRightAfterTheNativeSessionStartIsRecordedAfterIt() {
        // The resume is sent before the looper idles, yet it is logged after the session's
        // deferred start lines rather than dropped.
        iAS ias = new iAS(Robolectric.buildActivity(AdViewActivity.class).setup().get(), true);
        ias.startiASSession(true);
        ias.iASResumeEvent();
        idle();

        assertEquals(Arrays.asList(
                "managed start 1.8.2003 deferred",
                "managed registerAdView WebView",
                "managed recordAdLoadedEvent",
                "managed recordAdStartedEvent",
                "managed recordAdPlayingEvent"), GameRun.logged("AVID"));
    }

    @Test
    public void nothingIsRecordedWhenNotEnabled() {
        playAll(true, false);

        // With enabled false, not even the session start is logged.
        assertEquals(Arrays.asList(), GameRun.logged("AVID"));
    }
}
