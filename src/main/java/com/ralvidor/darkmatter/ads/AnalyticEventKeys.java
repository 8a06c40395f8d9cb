/*
 * String tokens for naming analytic events: a prefix, ad-type tokens and action tokens.
 * `evtKey_RewardVideo` and `evtkey_Reward` share the value "reward", so that value alone cannot
 * tell ad type from action.
 */
package com.ralvidor.darkmatter.ads;

public class AnalyticEventKeys {
    public static final String evtkey_Prefix = "_dm";
    public static final String evtkey_Interstitial = "int";
    public static final String evtKey_RewardVideo = "reward";
    public static final String evtkey_LoadStart = "loads";
    public static final String evtkey_LoadComplete = "loadc";
    public static final String evtkey_LoadFail = "loadf";
    public static final String evtkey_Show = "show";
    public static final String evtkey_Dismissed = "dis";
    public static final String evtkey_Play = "play";
    public static final String evtkey_PlayError = "playf";
    public static final String evtkey_Leave = "leave";
    public static final String evtkey_Click = "click";
    public static final String evtkey_Reward = "reward";
    public static final String evtkey_Invalidate = "inv";
}
