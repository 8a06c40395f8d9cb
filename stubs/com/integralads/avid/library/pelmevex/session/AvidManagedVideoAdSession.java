/*
 * Stand-in for the AVID viewability SDK's managed (native) video session and its playback events.
 */
package com.integralads.avid.library.pelmevex.session;

public class AvidManagedVideoAdSession extends AvidAdSession {
    /**
     * Each playback event here only logs a line under "AVID"; AVID's listener reports the event to
     * its measurement session.
     */
    public class AvidVideoPlaybackListener {
        public void recordAdLoadedEvent() { record("recordAdLoadedEvent"); }
        public void recordAdStartedEvent() { record("recordAdStartedEvent"); }
        public void recordAdStoppedEvent() { record("recordAdStoppedEvent"); }
        public void recordAdUserCloseEvent() { record("recordAdUserCloseEvent"); }
        public void recordAdPlayingEvent() { record("recordAdPlayingEvent"); }
        public void recordAdPausedEvent() { record("recordAdPausedEvent"); }
        public void recordAdVideoStartEvent() { record("recordAdVideoStartEvent"); }
        public void recordAdClickThruEvent() { record("recordAdClickThruEvent"); }
        public void recordAdCompleteEvent() { record("recordAdCompleteEvent"); }
    }

    private final AvidVideoPlaybackListener mListener = new AvidVideoPlaybackListener();

    AvidManagedVideoAdSession(ExternalAvidAdSessionContext context) {
        super("managed", context);
    }

    public AvidVideoPlaybackListener getAvidVideoPlaybackListener() {
        return mListener;
    }
}
