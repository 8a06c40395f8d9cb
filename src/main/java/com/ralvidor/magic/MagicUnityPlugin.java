package com.ralvidor.magic;

import com.unity3d.player.UnityPlayer;

/**
 * Unity Plugin for Magic Core
 */
public class MagicUnityPlugin {

    /**
     * Static copies of the init arguments, kept so the Runnable posted to the UI thread can read
     * them later.
     */
    static private String mGameID = "";
    static private String mGameToken = "";
    static private String mUserID = "";
    static private boolean mIsDebugBuild = true;
    static private String mManifestJSON = "";

    /**
     * initialize Magic and SDKs
     *
     * @param gameID       the game ID string
     * @param userID       unique/non-unique ID to be used when linking analyitcs to the ralvidor server
     * @param gameToken    the gameToken assigned for the game
     * @param isDebugBuild flag to mark whether this is a debug build or not (true or false)
     */
    static public void init(String gameID, String userID, String gameToken, boolean isDebugBuild) {

        // check to see if magic has been initialized.
        if( !Magic.isInitialized() ) {
            // copy all the strings to static member variables so they can be used later
            // on the UI thread.
            mGameID  = gameID;
            mGameToken = gameToken;
            mUserID = userID;
            mIsDebugBuild = isDebugBuild;

            // Magic.isInitialized() stays false until this Runnable runs. Repeated calls before
            // then each queue an onCreate, and all of them read the latest stored values.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // The single game token is passed as both dev and prod token, so getGameToken
                    // returns it for either build type.
                    Magic.onCreate(
                            UnityPlayer.currentActivity,    // activity to init with, unity primary activity
                            mGameID,                    // gameid
                            mUserID,                    // userid
                            mGameToken,                 // devToken (same value as prod)
                            mGameToken,                 // prodToken
                            mIsDebugBuild,              // debug flag
                            true);                      // bridged flag
                }
            });
        }
    }

    /**
     * Tells Magic about a manifest JSON that was requested and retrieved from elsewhere.  This
     * is primarily intended to get json back from the manifest api's definition of public void ManifestParsedCallback( string json )
     * within Unity.  The json is passed on to Magic's manifest, if one is set.
     * @param manifestJSON the JSON that was requested, and passed back to Magic so it can be processed.
     */
    public static void externallySetManifest(String manifestJSON) {

        // The JSON is kept in a static for the Runnable. A second call before the Runnable runs
        // replaces it, and if no manifest has been set the JSON is dropped.
        mManifestJSON = manifestJSON;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                manifest _manifest = Magic.getManifest();

                if( _manifest != null ) {
                    _manifest.externallySetManifest( mManifestJSON );
                }
            }
        });
    }
}
