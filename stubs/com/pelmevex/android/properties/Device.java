/*
 * Stand-in for the Pelmevex ad SDK's device properties: the user agent is the system's http.agent.
 */
package com.pelmevex.android.properties;

public class Device {
    private static Device sInstance;

    public static synchronized Device getInstance() {
        if (sInstance == null) {
            sInstance = new Device();
        }
        return sInstance;
    }

    public String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
