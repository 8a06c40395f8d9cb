/*
 * Holds a lazily created shared instance and a static call that starts the Flurry analytics agent
 * with its logging off, bound to the activity DarkMatter returns and the given API key.
 */
package com.ralvidor.darkmatter.analytics;

import com.flurry.android.FlurryAgent;
import com.ralvidor.darkmatter.DarkMatter;

public class AnalyticsUnityPlugin {

    private static AnalyticsUnityPlugin sInstance = null;

    public static AnalyticsUnityPlugin instance() {
        if (sInstance == null) {
            sInstance = new AnalyticsUnityPlugin();
        }

        return sInstance;
    }

    public static void initializeFlurry(String apiKey) {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(DarkMatter.getInstance().getActivity(), apiKey);
    }

}
