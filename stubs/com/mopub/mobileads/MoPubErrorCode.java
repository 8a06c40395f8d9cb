/*
 * Stand-in for MoPub's error codes: the ones the adapters and the retry rule name.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE,
    CANCELLED,
    EXPIRED,
    INTERNAL_ERROR,
    UNSPECIFIED,
    ADAPTER_NOT_FOUND,
    ADAPTER_CONFIGURATION_ERROR,
    MRAID_LOAD_ERROR,
    VIDEO_CACHE_ERROR,
    VIDEO_DOWNLOAD_ERROR,
    VIDEO_NOT_AVAILABLE,
    VIDEO_PLAYBACK_ERROR,
    REWARD_NOT_SELECTED,
    REWARDED_CURRENCIES_PARSING_ERROR
}
