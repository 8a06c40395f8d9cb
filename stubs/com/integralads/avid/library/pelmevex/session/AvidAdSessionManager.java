/*
 * Stand-in for the AVID viewability SDK's session manager: starts the two kinds of session.
 */
package com.integralads.avid.library.pelmevex.session;

import android.content.Context;

public class AvidAdSessionManager {
    public static AvidManagedVideoAdSession startAvidManagedVideoAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        return new AvidManagedVideoAdSession(sessionContext);
    }

    public static AvidVideoAdSession startAvidVideoAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        return new AvidVideoAdSession(sessionContext);
    }
}
