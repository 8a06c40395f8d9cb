/*
 * Stand-in for the AVID viewability SDK's session context: the partner version and whether the
 * session's ready event is deferred.
 */
package com.integralads.avid.library.pelmevex.session;

public class ExternalAvidAdSessionContext {
    private final String mPartnerVersion;
    private final boolean mDeferred;

    public ExternalAvidAdSessionContext(String partnerVersion, boolean isDeferred) {
        mPartnerVersion = partnerVersion;
        mDeferred = isDeferred;
    }

    @Override
    public String toString() {
        return mPartnerVersion + (mDeferred ? " deferred" : "");
    }
}
