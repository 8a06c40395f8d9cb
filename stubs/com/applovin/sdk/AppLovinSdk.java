/*
 * Stand-in for AppLovin's SDK (an ad service, not rebuilt here): a plain object made from the SDK
 * key; the settings change nothing here.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final String mSdkKey;

    private AppLovinSdk(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public String getSdkKey() {
        return mSdkKey;
    }
}
