/*
 * Stand-in for AppLovin's SDK utilities: the user's settings are plain defaults here.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static AppLovinSdkSettings retrieveUserSettings(Context context) {
        return new AppLovinSdkSettings();
    }
}
