/*
 * Interstitial adapter that loads and shows Pelmevex ads through the shared PelmevexShared holder.
 * A load either starts SDK initialization, with the actual load issued later from onStarted, or,
 * when the SDK is already ready, registers this adapter under its ad id and loads at once. SDK
 * callbacks reach this class through PelmevexShared, keyed by ad id, and become the base class's
 * loaded, failed, shown, clicked and dismissed events.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.ralvidor.darkmatter.ads.AdCustomEventInterstitial;
import com.ralvidor.darkmatter.ads.Ads;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;

import java.util.Map;

public class PelmevexInterstitial extends AdCustomEventInterstitial implements IAdEventsListener {
    public static final String AD_TARGET_FLEX = "Android_Flex";

    private static final String APP_ID_KEY = "appId";

    /**
     * Set only by onAdReady; showInterstitial refuses to show until it is true.
     */
    private boolean mAdIsReady = false;

    private Context mMainContext = null;

    public PelmevexInterstitial() {
        super(Ads.AdNetwork.Pelmevex);
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        super.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
        // When networkEnabled is false, nothing is registered and no load is sent, so no SDK
        // callback follows.
        if(!networkEnabled)
            return;

        if(!setAdId(Ads.getAdId(Ads.AdNetwork.Pelmevex, Ads.IdType.AdType))){
            super.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, "The adType in the manifest is missing or empty.");
            return;
        }

        mMainContext = context;

        // On first use the shared holder registers this adapter and starts the SDK; the cast to
        // Activity sits inside the try, so a non-Activity context also ends as a configuration
        // failure carrying the exception's message.
        if(!PelmevexShared.Instance().getInitialized()) {
            try {
                PelmevexShared.Instance().initMedaibrix((Activity) mMainContext, adId, this);
            } catch (Exception e) {
                super.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, e.getMessage());
            }
        }else{
            // If another adapter already holds this ad id, addListener keeps that adapter, and the
            // events for this load are routed to it.
            PelmevexShared.Instance().addListener(adId, this);
            PelmevexAPI.getInstance().load(mMainContext, adId);
        }
    }

    @Override
    protected void showInterstitial() {
        if(!mAdIsReady || mMainContext == null){
            Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.Interstitial, "showInterstitial - Tried to show a an interstitial ad before it finished loading. Please try again.");
            return;
        }
        super.showInterstitial();
        PelmevexAPI.getInstance().show(mMainContext, adId);
    }

    @Override
    protected void onInvalidate() {
        super.onInvalidate();
        // Frees the adId key if this adapter holds it, because addListener rejects a key that is
        // already registered.
        PelmevexShared.Instance().removeListener(adId, this);
    }

    @Override
    public void onStarted(String target) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.Interstitial, "onServiceStarted");
        // Reached when the shared SDK finishes starting, either from the broadcast to all
        // registered adapters or called directly by initMedaibrix; it issues the load deferred
        // from loadInterstitial.
        PelmevexAPI.getInstance().load(mMainContext, adId);
    }

    @Override
    public void onAdReady(String target) {
        mAdIsReady = true;
        onInterstitialLoaded();
    }

    @Override
    public void onAdUnavailable(String target) {
        onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL, "");
    }

    @Override
    public void onAdShown(String target) {
        onInterstitialShown();
    }

    @Override
    public void onAdClicked(String target) {
        onInterstitialClicked();
    }

    @Override
    public void onAdRewardConfirmation(String target) {
        Ads.MFLog(Ads.LogLevel.Debug, Ads.AdNetwork.Pelmevex, Ads.AdLogType.Interstitial, "onAdRewardConfirmation - onAdRewardConfirmation");
    }

    @Override
    public void onAdClosed(String target) {
        onInterstitialDismissed();
    }

}
