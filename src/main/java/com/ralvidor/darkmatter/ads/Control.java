/*
 * Holds one placement's show rule, read from JSON: an enabled flag plus an impression interval.
 * `canRun` reports whether the counter has reached the interval, and `run` advances the counter or
 * wraps it back to 1. The counter starts equal to the interval, so the first check passes. With
 * interval 3, `canRun` gives true, then `run` sets 1 (false), then 2, then 3 (true again): every
 * third attempt.
 */
package com.ralvidor.darkmatter.ads;

import org.json.JSONObject;

public class Control {

    private static final String ENABLED_KEY = "enabled";
    private static final String INTERVAL_TYPE_KEY = "interval_type";
    private static final String INTERVAL_KEY = "interval";

    private boolean enabled = true;
    private IntervalType interval_type = IntervalType.Impressions;
    private int interval = 0;
    private int intervalCount = 0;

    public static Control CreateControlFromJSONObject(JSONObject controlJson){
        Control newControl = new Control();
        Ads.MFLog(Ads.LogLevel.Debug,"Control::CreateControlFromJSONObject" + controlJson.toString());
        if(controlJson.has(ENABLED_KEY)){
            // `Boolean.valueOf` is true only for "true", ignoring case; any other string,
            // including "yes" or "1", disables the placement.
            newControl.enabled = Boolean.valueOf(controlJson.optString(ENABLED_KEY, "true"));
        }
        // Both keys are needed; otherwise the interval is 1, which allows every attempt. A bad
        // `interval_type` name or non-numeric `interval` throws out of this method.
        if(controlJson.has(INTERVAL_KEY) && controlJson.has(INTERVAL_TYPE_KEY)){
            newControl.interval_type = IntervalType.valueOf(controlJson.optString(INTERVAL_TYPE_KEY));
            newControl.interval = Integer.valueOf(controlJson.optString(INTERVAL_KEY));
        }else{
            newControl.interval_type = IntervalType.Impressions;
            newControl.interval = 1;
        }
        newControl.intervalCount = newControl.interval;

        return newControl;
    }

    public boolean canRun(){
        boolean retVal = false;
        Ads.MFLog(Ads.LogLevel.Debug, "Control::canRun");
        if(enabled){
            switch (interval_type){
                case Impressions:
                    // With interval 0 or below, this branch is skipped and `intervalCount >=
                    // interval` holds, so `canRun` is always true while enabled.
                    if((interval > 0) && (intervalCount < interval)){
                        retVal = false;
                    }
                    else if(intervalCount >= interval){
                        retVal =  true;
                    }
                    break;
                default:
                    break;
            }
        }else{
            retVal = false;
            Ads.MFLog(Ads.LogLevel.Debug, "Control::canRun - enabled == false");
        }
        return retVal;
    }

    public void run(){
        Ads.MFLog(Ads.LogLevel.Debug, "Control::run");
        switch(interval_type){
            case Impressions:
                if((interval > 0) && (intervalCount < interval)){
                    intervalCount++;
                }
                else if(intervalCount >= interval){
                    intervalCount = 1;
                }
                break;
            default:
                break;

        }
    }

    public int remainingAttempts(){
        // Attempts left before the next allowed show: interval 3 with count 1 gives 2, and 0 means
        // `canRun` would pass.
        return (interval-intervalCount);
    }
}
