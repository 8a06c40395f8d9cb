package com.ralvidor.darkmatter.ads;

/**
 * Manifests with a "morefunadapi" section, as the game hands them over.
 */
final class AdsManifests {

    private static final String PLACEMENTS = "\"placements\":{"
            + "\"main\":{\"control\":{\"enabled\":true,\"interval_type\":\"Impressions\",\"interval\":1}},"
            + "\"every3\":{\"control\":{\"interval_type\":\"Impressions\",\"interval\":3}},"
            + "\"off\":{\"control\":{\"enabled\":false}},"
            + "\"reward\":{\"control\":{}}}";

    /**
     * MoPub served by the Pelmevex interstitial and rewarded adapters.
     */
    static String pelmevex(boolean sendAnalytics) {
        return "{\"morefunadapi\":{\"sendAnalytics\":" + sendAnalytics + ",\"storename\":\"googleplay\","
                + "\"networks\":{"
                + "\"mopub\":{\"adunitid\":\"com.mopub.mobileads.PelmevexInterstitial\",\"videoadunitid\":\"com.mopub.mobileads.PelmevexRewardedVideo\"},"
                + "\"pelmevex\":{\"enabled\":true,\"appid\":\"app-1\",\"adtype\":\"Android_Flex\",\"rewardadtype\":\"Android_Rewards\"},"
                + "\"tapjoy\":{\"enabled\":false,\"zoneids\":[\"z1\",\"z2\"]}},"
                + PLACEMENTS + "}}";
    }

    /**
     * The interstitial ad unit given by the caller, no rewarded video.
     */
    static String interstitialOnly(String adUnitId, String unityAds) {
        return "{\"morefunadapi\":{\"networks\":{"
                + "\"mopub\":{\"adunitid\":\"" + adUnitId + "\"},"
                + "\"unityads\":" + unityAds + "},"
                + PLACEMENTS + "}}";
    }

    private AdsManifests() {
    }
}
