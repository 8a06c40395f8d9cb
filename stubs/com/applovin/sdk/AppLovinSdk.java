/*
 * Stand-in for AppLovin's SDK (an ad service, not rebuilt here): a plain object made from the SDK
 * key and settings.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final String mSdkKey;
    private final AppLovinSdkSettings mSettings;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        mSdkKey = sdkKey;
        mSettings = settings;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey, settings);
    }

    public String getSdkKey() {
        return mSdkKey;
    }
}
