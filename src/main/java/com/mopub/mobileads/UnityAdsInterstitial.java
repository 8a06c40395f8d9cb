/*
 * Serves MoPub interstitials from Unity Ads through the shared UnityAdsManager, which receives the
 * SDK callbacks and forwards them to the listener registered for each zone id. loadInterstitial
 * initializes the SDK through the manager and stops on any recorded manager error. It then
 * registers this instance under the zone id from Ads and reports loaded at once if that zone is
 * already ready; otherwise onUnityAdsReady reports it later. showInterstitial uses the activity
 * saved during load, and onInvalidate unregisters the zone.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.ralvidor.darkmatter.ads.AdCustomEventInterstitial;
import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.Ads.AdNetwork;
import com.ralvidor.darkmatter.ads.Ads.IdType;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

public class UnityAdsInterstitial extends AdCustomEventInterstitial implements IUnityAdsListener {

    private Activity mCurrentActivity = null;

    public UnityAdsInterstitial() {
        super(AdNetwork.UnityAds);
    }

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        super.loadInterstitial(context,
                customEventInterstitialListener,
                localExtras,
                serverExtras);

        // Returns without reporting either load or failure when the inherited networkEnabled flag
        // is false.
        if (!networkEnabled) return;

        // init UnityAds
        UnityAdsManager.Instance().initUnityAds(context, localExtras, serverExtras);
        // UNSPECIFIED is the manager's no-error value; for example, an empty game id leaves
        // ADAPTER_CONFIGURATION_ERROR, which is reported here with an empty message.
        if(UnityAdsManager.Instance().getError() != MoPubErrorCode.UNSPECIFIED){
            super.onInterstitialFailed(UnityAdsManager.Instance().getError(), "");
            return;
        }

        // check if UnityAds already initialized and is enabled.
        if( !UnityAdsManager.Instance().isInitialized() || !Ads.getEnabled(AdNetwork.UnityAds)){
            // Returns without a loaded or failed callback.
            return;
        }

        setAdId(Ads.getAdId(AdNetwork.UnityAds, IdType.ZoneId));

        // set current activity
        mCurrentActivity = (Activity)context;

        // add listener
        UnityAdsManager.Instance().addListener(adId, this);

        // if unityAds is already ready to show the ad then make sure we load ad.
        if(UnityAds.isReady(adId)){
            // Covers a zone that was already ready before this instance registered; otherwise
            // loading is reported when the manager forwards onUnityAdsReady.
            super.onInterstitialLoaded();
        }
    }

    @Override
    protected void showInterstitial() {
        super.showInterstitial();

        // showAd does nothing when the zone is not ready, so no shown or failed event follows in
        // that case.
        UnityAdsManager.Instance().showAd(adId, mCurrentActivity);
    }

    @Override
    protected void onInvalidate() {
        // Frees the zone key, if this interstitial holds it, so a later interstitial for the same
        // zone can register.
        super.onInvalidate();

        // clean up
        UnityAdsManager.Instance().removeListener(adId, this);
    }

    // implement IUnityAdsListener
    @Override
    public void onUnityAdsReady(String placementId) {
        onInterstitialLoaded();
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        // start displaying ad
        onInterstitialShown();
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {

        // Any finish state other than ERROR counts as a dismissal; on ERROR the placement id is
        // passed as the failure message.
        switch (finishState){
            case ERROR:
                onInterstitialFailed(MoPubErrorCode.UNSPECIFIED, placementId);
                break;

            default:
                onInterstitialDismissed();
                break;
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        // The manager forwards errors to every registered listener, so each registered
        // interstitial reports this failure, whichever zone caused it.
        switch (unityAdsError){
            case VIDEO_PLAYER_ERROR:
                onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR, message);
                break;

            case INTERNAL_ERROR:
                onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR, message);
                break;

            default:
                onInterstitialFailed(MoPubErrorCode.UNSPECIFIED, message);
                break;
        }
    }
}
