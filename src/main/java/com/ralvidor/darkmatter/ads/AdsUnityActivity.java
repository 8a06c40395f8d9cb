/*
 * Connects the Unity game activity to the ad layer. Each lifecycle callback is also passed to the
 * static Ads hooks along with this activity, and each IAdEventsListener event is sent to the
 * PelmevexShared singleton.
 */
package com.ralvidor.darkmatter.ads;

import android.os.Bundle;

import com.pelmevex.android.api.IAdEventsListener;
import com.mopub.mobileads.PelmevexShared;
import com.ralvidor.android.adventurehearts.UnityPlayerActivity;

/**
 * Unity activity that passes lifecycle events to Ads and relays ad callbacks unchanged to
 * PelmevexShared.
 */
public class AdsUnityActivity extends UnityPlayerActivity implements IAdEventsListener{
    /**
     * For create, start, restart, stop and back press, super runs first, so the activity is
     * already in its new state when Ads is told.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Ads.onCreate(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Ads.onStart(this);
    }

    @Override
    public void onRestart(){
        super.onRestart();
        Ads.onRestart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Ads.onStop(this);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Ads.onBackPressed(this);
    }

    /**
     * For pause, resume and destroy, Ads is told before super, so its hooks run while the activity
     * is still in its previous state.
     */
    @Override
    protected void onPause() {
        Ads.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Ads.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ads sees onDestroy before super.onDestroy has torn the activity down.
        Ads.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Each listener method looks up PelmevexShared.Instance() on every call and passes the status
     * or target string through as received.
     */
    @Override
    public void onStarted(String status) {
        PelmevexShared.Instance().onStarted(status);
    }

    @Override
    public void onAdReady(String target) {
        PelmevexShared.Instance().onAdReady(target);
    }

    @Override
    public void onAdShown(String target) {
        PelmevexShared.Instance().onAdShown(target);
    }

    @Override
    public void onAdUnavailable(String target) {
        PelmevexShared.Instance().onAdUnavailable(target);
    }

    @Override
    public void onAdRewardConfirmation(String target) {
        PelmevexShared.Instance().onAdRewardConfirmation(target);
    }

    @Override
    public void onAdClosed(String target) {
        PelmevexShared.Instance().onAdClosed(target);
    }

    @Override
    public void onAdClicked(String target) {
        PelmevexShared.Instance().onAdClicked(target);
    }
}
