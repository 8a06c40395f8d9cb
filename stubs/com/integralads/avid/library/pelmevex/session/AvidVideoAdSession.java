/*
 * Stand-in for the AVID viewability SDK's deferred video session.
 */
package com.integralads.avid.library.pelmevex.session;

import android.view.View;

public class AvidVideoAdSession extends AvidAdSession {
    public class AvidDeferredAdSessionListener {
        public void recordReadyEvent() { record("recordReadyEvent"); }
    }

    private final AvidDeferredAdSessionListener mListener = new AvidDeferredAdSessionListener();

    AvidVideoAdSession(ExternalAvidAdSessionContext context) {
        super("video", context);
    }

    /**
     * This only logs; AVID leaves a friendly obstruction out of its viewability measurement.
     */
    public void registerFriendlyObstruction(View view) {
        record("registerFriendlyObstruction " + view.getClass().getSimpleName());
    }

    public AvidDeferredAdSessionListener getAvidDeferredAdSessionListener() {
        return mListener;
    }
}
