/*
 * Stand-in for AppLovin's SDK settings.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
