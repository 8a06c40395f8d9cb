/*
 * Stand-in for the AVID viewability SDK's session (measurement is not rebuilt here): each
 * register, record and end call logs one line, tag "AVID".
 */
package com.integralads.avid.library.pelmevex.session;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AvidAdSession {
    private final String mKind;

    AvidAdSession(String kind, ExternalAvidAdSessionContext context) {
        mKind = kind;
        record("start " + context);
    }

    void record(String event) {
        Log.i("AVID", mKind + " " + event);
    }

    public void registerAdView(View adView, Activity activity) {
        record("registerAdView " + adView.getClass().getSimpleName());
    }

    public void endSession() {
        record("endSession");
    }
}
