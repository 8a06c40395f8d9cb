/*
 * Static bridge for Unity calls. init and externallySetManifest stash their arguments in static
 * fields and post a runnable to the current Unity activity's UI thread, which forwards them to the
 * DarkMatter and manifest singletons. The remaining methods pass straight through to
 * NativeUtilities on the calling thread.
 */
package com.ralvidor.darkmatter;

import com.ralvidor.darkmatter.gameservice.manifest;
import com.unity3d.player.UnityPlayer;

public class DarkMatterUnityPlugin {

    private static String mGameID = "";
    private static String mGameToken = "";
    private static boolean mIsDebugBuild = true;

    private static String mManifestJSON = "";

    public static void init(String gameID, String gameToken, boolean isDebugBuild) {
        // The guard reads the flag on the calling thread, while initialize runs later on the UI
        // thread.
        if (!DarkMatter.getInstance().isInitialized()) {

            mGameID = gameID;
            mGameToken = gameToken;
            mIsDebugBuild = isDebugBuild;

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DarkMatter.getInstance().preInitialize(UnityPlayer.currentActivity);
                    // The same token is passed as both the dev and prod token, so getGameToken
                    // returns it whatever the debug flag.
                    DarkMatter.getInstance().initialize(mGameID, mGameToken, mGameToken, mIsDebugBuild);
                }
            });
        }
    }

    public static void externallySetManifest(String manifestJSON) {
        mManifestJSON = manifestJSON;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the static field when it runs, so it applies the most recent
                // manifest stored; a null manifest instance is skipped.
                manifest man = manifest.getInstance();

                if (man != null)
                    man.externallySetManifest(mManifestJSON);
            }
        });
    }

    public static boolean isSimulator() {
        return NativeUtilities.isSimulator();
    }

    public static String getBundleVersion() {
        return NativeUtilities.getBundleVersion();
    }

    public static String getDeviceID(){
        return NativeUtilities.getDeviceID();
    }

    public static String getCountryCode() {
        return NativeUtilities.getCountryCode();
    }

    public static String getDeviceProxyUri() {

        String proxyUri = null;

        String proxyHost = NativeUtilities.getHTTPProxyHost();
        String proxyPort = NativeUtilities.getHTTPProxyPort();

        if (proxyHost != null && proxyPort != null)
            proxyUri = "http://" + proxyHost + ":" + proxyPort;

        return proxyUri;
    }


}
