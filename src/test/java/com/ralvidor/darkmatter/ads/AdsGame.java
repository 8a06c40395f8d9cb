package com.ralvidor.darkmatter.ads;

import com.ralvidor.GameRun;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Starts the game as Android and its scripts do, with manifests that have a "morefunadapi" section.
 */
public final class AdsGame {

    private static final String PLACEMENTS = "\"placements\":{"
            + "\"main\":{\"control\":{\"enabled\":true,\"interval_type\":\"Impressions\",\"interval\":1}},"
            + "\"every3\":{\"control\":{\"interval_type\":\"Impressions\",\"interval\":3}},"
            + "\"off\":{\"control\":{\"enabled\":false}},"
            + "\"reward\":{\"control\":{}}}";

    /**
     * MoPub's ad units are served by the Pelmevex interstitial and rewarded adapters.
     */
    public static final String PELMEVEX_UNITS = "\"mopub\":{\"adunitid\":\"com.mopub.mobileads.PelmevexInterstitial\","
            + "\"videoadunitid\":\"com.mopub.mobileads.PelmevexRewardedVideo\"},";

    public static final String PELMEVEX = "\"pelmevex\":{\"enabled\":true,\"appid\":\"app-1\",\"adtype\":\"Android_Flex\",\"rewardadtype\":\"Android_Rewards\"}";

    /**
     * The section's settings (each followed by a comma), its networks and the placements.
     */
    public static String manifest(String settings, String networks) {
        return "{\"morefunadapi\":{" + settings + "\"networks\":{" + networks + "}," + PLACEMENTS + "}}";
    }

    public static String pelmevex(boolean sendAnalytics) {
        return manifest("\"sendAnalytics\":" + sendAnalytics + ",\"storename\":\"googleplay\",",
                PELMEVEX_UNITS + PELMEVEX + ",\"tapjoy\":{\"enabled\":false,\"zoneids\":[\"z1\",\"z2\"]}");
    }

    /**
     * Launches the activity, then the game's scripts init DarkMatter, hand over the manifest and
     * init Ads for the game object "AdsListener".
     */
    public static AdsUnityActivity start(String manifestJson) {
        AdsUnityActivity activity = Robolectric.buildActivity(AdsUnityActivity.class).setup().get();
        DarkMatterUnityPlugin.init("game", "token", true);
        DarkMatterUnityPlugin.externallySetManifest(manifestJson);
        AdsUnityPlugin.init("AdsListener", "1");
        return activity;
    }

    /**
     * An interstitial adapter's listener that adds "name loaded", "name failed", "name shown" and
     * "name dismissed" to heard.
     */
    public static CustomEventInterstitial.CustomEventInterstitialListener recorder(final List<String> heard, final String name) {
        return new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override public void onInterstitialLoaded() { heard.add(name + " loaded"); }
            @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { heard.add(name + " failed"); }
            @Override public void onInterstitialShown() { heard.add(name + " shown"); }
            @Override public void onInterstitialClicked() { }
            @Override public void onLeaveApplication() { }
            @Override public void onInterstitialDismissed() { heard.add(name + " dismissed"); }
        };
    }

    /**
     * The messages "AdsListener" got whose method starts with the prefix, as "method message".
     */
    public static List<String> messages(String prefix) {
        List<String> messages = new ArrayList<String>();
        for (String line : GameRun.unityMessages()) {
            if (line.startsWith("AdsListener." + prefix)) {
                messages.add(line.substring("AdsListener.".length()));
            }
        }
        return messages;
    }

    private AdsGame() {
    }
}
