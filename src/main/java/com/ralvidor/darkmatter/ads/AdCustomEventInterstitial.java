/*
 * Base class for MoPub custom-event interstitials that gates loading on a per-network enabled flag
 * and wraps each lifecycle callback with a log line and an analytics event. The constructor reads
 * the flag from Ads once. loadInterstitial stores MoPub's listener. The public on* methods forward
 * to that listener when it is set, then record a "_dm"-prefixed event tagged with the network key
 * and the type "int".
 */
package com.ralvidor.darkmatter.ads;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.Preconditions;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public abstract class AdCustomEventInterstitial extends CustomEventInterstitial {
    /**
     * The network and its enabled flag are read once at construction.
     */
    protected Ads.AdNetwork adNetworkName = Ads.AdNetwork.Undefined;
    protected Boolean       networkEnabled = false;
    /**
     * Stays "UNDEFINED" until setAdId accepts a non-empty value. Here it appears only in log
     * lines.
     */
    protected String        adId = "UNDEFINED";
    /**
     * Null until loadInterstitial runs, so callbacks that arrive earlier only log and send
     * analytics.
     */
    public    CustomEventInterstitialListener interstitialListener = null;


    public AdCustomEventInterstitial(Ads.AdNetwork network){
        adNetworkName = network;
        networkEnabled = Ads.getEnabled(adNetworkName);

        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"instance created - enabled : "+networkEnabled.toString());
    }

	@Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(customEventInterstitialListener);

        // The listener is stored before the enabled check so that the cancel path below can report
        // through it.
        interstitialListener = customEventInterstitialListener;
        // "_dmloads" is sent on every call, enabled or not. A disabled network then also produces
        // "_dmloadf" through onInterstitialFailed.
        sendAnalyticEvent("loads",null,null);

        // When the network is enabled, this base does not request an ad; it only logs.
        if(networkEnabled == true){
            Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"loadInterstitial.");
        }
        else{
            onInterstitialFailed(MoPubErrorCode.CANCELLED, "Network disabled in the manifest");
        }
    }

    @Override
    protected void showInterstitial() {
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"showInterstitial.");
        sendAnalyticEvent("show",null,null);
    }

    @Override
    protected void onInvalidate() {
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"onInvalidate.");
        sendAnalyticEvent("inv",null,null);
    }

    /**
     * Rejects null or empty ids by logging an error and returning false, leaving adId unchanged.
     */
    protected boolean setAdId(String id){
            boolean isSet=false;
            if (TextUtils.isEmpty(id)) {
                Ads.MFLog(Ads.LogLevel.Error,adNetworkName, Ads.AdLogType.Interstitial,"Using a null or empty identifier in the manifest.");
            }
            else{
                adId = id;
                isSet=true;
            }
        return isSet;
    }

    public void onInterstitialLoaded(){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"onInterstitialLoaded - "+adId);
        if (interstitialListener != null) {
            interstitialListener.onInterstitialLoaded();
        }
        sendAnalyticEvent("loadc",null,null);
    }
    public void onInterstitialFailed(MoPubErrorCode errorCode,String verbose){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"onInterstitialFailed: target:"+adId+ " code: "+errorCode + " - message: "+errorCode.toString() + " - verbose:"+verbose);
        if (interstitialListener != null) {
            interstitialListener.onInterstitialFailed(errorCode);
        }
        // The error code's string becomes the analytics value, and verbose goes along as an extra
        // custom field.
        sendAnalyticEvent("loadf",null,errorCode.toString(),verbose);
    }
    public void onInterstitialShown(){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"onInterstitialShown");
        if (interstitialListener != null) {
            interstitialListener.onInterstitialShown();
        }
        sendAnalyticEvent("play",null,null);
    }
    public void onInterstitialClicked(){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"onInterstitialClicked");
        if (interstitialListener != null) {
            interstitialListener.onInterstitialClicked();
        }
        sendAnalyticEvent("click",null,null);
    }

    public void onLeaveApplication(){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"onLeaveApplication");
        if (interstitialListener != null) {
            interstitialListener.onLeaveApplication();
        }
        sendAnalyticEvent("leave",null,null);
    }

    public void onInterstitialDismissed(){
        Ads.MFLog(Ads.LogLevel.Debug,adNetworkName, Ads.AdLogType.Interstitial,"onInterstitialDismissed");
        if (interstitialListener != null) {
            interstitialListener.onInterstitialDismissed();
        }
        sendAnalyticEvent("dis",null,null);
    }

    /**
     * Prefixes the name, so "click" becomes "_dmclick". It passes the network key, "int", the
     * subcategory, the value and any extra strings to Ads.sendAnalyticsEvent.
     */
    private void sendAnalyticEvent(String name,String subcategory,String value,String ... custom){
        String eventName = "_dm"+name;
        Ads.sendAnalyticsEvent(eventName,adNetworkName.getKey(),"int",subcategory,value,custom);
    }

}
