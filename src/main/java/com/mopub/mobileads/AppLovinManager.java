/*
 * Lazily builds one process-wide AppLovin SDK instance from the configured SDK key and the user
 * settings stored for the given context, and flags that it exists.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ralvidor.darkmatter.ads.Ads;

public class AppLovinManager {
    private static AppLovinSdk appLovinSdk = null;

    private static Boolean initialized = false;

    public static Boolean getInitialized() {
        return initialized;
    }


    public static AppLovinSdk getSDKInstance(final Context context){
        // Creation happens only on the first call with a non-null context; a null context before
        // then returns null, and later calls return the cached instance unchanged.
        if(context != null && appLovinSdk == null) {
            final String appLovinSDKKey = Ads.getAdId(Ads.AdNetwork.AppLovin, Ads.IdType.SDKKey);
            AppLovinSdkSettings settings = AppLovinSdkUtils.retrieveUserSettings(context);
            appLovinSdk = AppLovinSdk.getInstance(appLovinSDKKey, settings, context);
            initialized = true;
        }
        return appLovinSdk;
    }
}
