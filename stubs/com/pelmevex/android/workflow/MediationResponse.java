/*
 * Stand-in for the Pelmevex ad SDK's mediation answer: a status and a payload stream, or none.
 */
package com.pelmevex.android.workflow;

import java.io.InputStream;

public class MediationResponse {
    private String mStatus;
    private InputStream mPayload;

    public String getStatus() { return mStatus; }

    public void setStatus(String status) { mStatus = status; }

    public InputStream getPayload() { return mPayload; }

    public void setPayload(InputStream payload) { mPayload = payload; }
}
