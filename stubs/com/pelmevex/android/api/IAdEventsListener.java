/*
 * Stand-in for the Pelmevex ad SDK's event listener: each call carries the placement (or, for
 * onStarted, the application id).
 */
package com.pelmevex.android.api;

public interface IAdEventsListener {
    void onStarted(String message);
    void onAdReady(String placement);
    void onAdShown(String placement);
    void onAdUnavailable(String placement);
    void onAdRewardConfirmation(String placement);
    void onAdClosed(String placement);
    void onAdClicked(String placement);
}
