package com.ralvidor.magic;

import android.app.Activity;
import android.util.Log;

/**
 * Static hub for the Magic library. It holds the game ID and tokens, caches the ralvidor and user
 * IDs in PlayerPrefs, and forwards lifecycle calls to the manifest, analytics and ad cores.
 */
public class Magic {

    private static Activity _mainActivity;
    private static boolean _isDebugBuild;

    private static String _gameID;
    private static String _devToken;
    private static String _prodToken;

    private static boolean _initialized;

    // log level chosen for the Magic code, set from the build type in onCreate.
    private static int _logLevel = Log.VERBOSE;

    // Analytics Core instance...
    private static IAnalyticsTracker _analytics;

    // MoreFun Ad Core instance...
    private static IInitializable _morefunadapi;

    // Manifest Core instance...
    private static manifest _manifest;

    // The ID for this device that is used by the Magic Server's analytics engine
    private static String _ralvidorID = null;

    /**
     * Fetched lazily from NativeUtilities and retried on every call until it is non-empty.
     */
    private static String _deviceID = null;

    private static String _userID = null;

    private static String _platformID;

    /**
     * current Magic API version
     */
    final public static String CURRENT_MAGIC_API_VERSION = "1.3.1";

    /**
     * PlayerPrefs key for the PRODUCTION URL constant for the Manifest server
     */
    final public static String PREFSKEY_MANIFEST_PRODUCTION_URL = "Ralvidor.Libraries.Magic.Manifest.ProductionURL";

    /**
     * PlayerPrefs key for the GameToken constant for the Manifest server
     */
    final public static String PREFSKEY_MANIFEST_GAME_TOKEN = "Ralvidor.Libraries.Magic.Manifest.GameToken";

    /**
     * PlayerPrefs key for the GameVersion constant for the Manifest server
     */
    final public static String PREFSKEY_MANIFEST_GAME_VERSION = "Ralvidor.Libraries.Magic.Manifest.GameVersion";

    /**
     * PlayerPrefs keys under which the ralvidor ID and user ID are cached between runs.
     */
    final public static String PREFSKEY_MAGMICID = "Ralvidor.Libraries.Magic.Analytics.RalvidorID";

    final public static String PREFSKEY_USERID = "Ralvidor.Libraries.Magic.UserID";

    // Flag to keep track of having checked PlayerPrefs for a cached MagicID so we don't try it more than once
    private static boolean _checkedCachedMID = false;
    
    // Flag to keep track of having checked PlayerPrefs for a UniqueID so we don't try it more than once
    private static boolean _checkedCachedUID = false;

    public static boolean isInitialized() {
        return _initialized;
    }

    public static boolean isDebugBuild() {
        return _isDebugBuild;
    }

    public static IAnalyticsTracker getAnalytics() {
        return _analytics;
    }

    /**
     * Before onCreate, the core is only stored and onCreate initializes it. After onCreate, it is
     * initialized at once, so null must not be passed then.
     */
    public static void setAnalytics(IAnalyticsTracker analytics) {
        Log(Log.DEBUG, "setAnalytics", "", null);
        _analytics = analytics;
        if (_initialized) {
            _analytics.Initialize();
        }
    }

    /**
     * Same rule as setAnalytics: the core is initialized immediately only once Magic is
     * initialized.
     */
    public static void setMoreFunAdAPI(IInitializable adapi) {
        Log(Log.DEBUG, "setMoreFunAdAPI", "", null);
        _morefunadapi = adapi;
        if(_initialized) {
            _morefunadapi.Initialize();
        }
    }
    
    public static Activity getActivity(){
    	return _mainActivity;
    }

    public static manifest getManifest() {
        return _manifest;
    }

    /**
     * After onCreate, Initialize is called on the new manifest right away, whether or not it is
     * already initialized.
     */
    public static void setManifest(manifest manifest) {
        Log(Log.DEBUG, "setManifest", "", null);
        _manifest = manifest;
        if (_initialized) {
            _manifest.Initialize();
        }
    }

    /**
     * These overrides persist in PlayerPrefs until clearDebugManifestInfo removes them.
     */
    public static void setDebugManifestInfo(boolean useProduction, String gameToken, String gameVersion)
    {
        PlayerPrefs.SetBoolean(PREFSKEY_MANIFEST_PRODUCTION_URL, useProduction);
        PlayerPrefs.SetString(PREFSKEY_MANIFEST_GAME_TOKEN, gameToken);
        PlayerPrefs.SetString(PREFSKEY_MANIFEST_GAME_VERSION, gameVersion);
    }

    /**
     * Each key is deleted only if present, so calling this with nothing stored does nothing.
     */
    public static void clearDebugManifestInfo()
    {
        if (PlayerPrefs.HasKey(PREFSKEY_MANIFEST_PRODUCTION_URL))
            PlayerPrefs.DeleteKey(PREFSKEY_MANIFEST_PRODUCTION_URL);

        if (PlayerPrefs.HasKey(PREFSKEY_MANIFEST_GAME_TOKEN))
            PlayerPrefs.DeleteKey(PREFSKEY_MANIFEST_GAME_TOKEN);

        if (PlayerPrefs.HasKey(PREFSKEY_MANIFEST_GAME_VERSION))
            PlayerPrefs.DeleteKey(PREFSKEY_MANIFEST_GAME_VERSION);
    }

    /**
     * @return the ralvidor ID string
     */
    public static String getRalvidorID() {

        // if we havent retrieved an mID, and we havent checked our cached storage yet...
        if (NativeUtilities.isNullOrEmpty(_ralvidorID) && !_checkedCachedMID) {

            // flag it so we don't check cache again and slow shit down
            _checkedCachedMID = true;

            // if we already have a cached id, load it up.
            if (PlayerPrefs.HasKey(PREFSKEY_MAGMICID)) {
                // The cache is consulted only on the first call that finds no ID; later calls
                // return _ralvidorID as it stands, even if null. An empty cached value falls back to
                // the native ID.
                _ralvidorID = PlayerPrefs.GetString(PREFSKEY_MAGMICID);

                // if we couldn't load the cached one, try and get one from the native system
                if (NativeUtilities.isNullOrEmpty(_ralvidorID)) {

                    _ralvidorID = NativeUtilities.getRalvidorID();

                    if (NativeUtilities.isNullOrEmpty(_ralvidorID)) {
                        // An empty native result is stored as null, so callers see one "no ID"
                        // value on this path.
                        _ralvidorID = null;
                    }
                }
            }
            else {
                // update the plugin so that it updates native and local preference
                Magic.setRalvidorID(NativeUtilities.getRalvidorID());
            }
        }

        return _ralvidorID;
    }

    /**
     * set the ralvidor ID, includes writing down the new ID to cached storage
     * @param newID new ID to cache and use for lookup
     */
    public static void setRalvidorID(String newID) {

        // The ID is written to the field, then to native storage, then to PlayerPrefs, so all
        // three hold the same value.
        _ralvidorID = newID;
        NativeUtilities.saveRalvidorID(_ralvidorID);
        PlayerPrefs.SetString(PREFSKEY_MAGMICID, _ralvidorID);
    }

    /**
     * retrieve the user ID (the unique or otherwise ID the game uses in its own analytics)
     * @return the user ID associated with this Magic object.
     */
    public static String getUserID() {

        // if we still don't have an user id, and we havent gone to cache to find one
        if (NativeUtilities.isNullOrEmpty(_userID) && !_checkedCachedUID) {

            // flag it as checked so we don't try this again and slow things down.
            _checkedCachedUID = true;

            // now, if we have a PlayerPrefs entry for PREFSKEY_USERID, get it out and assign it.
            if (PlayerPrefs.HasKey(PREFSKEY_USERID)) {
            	// A stored entry is used as is, even if it is empty, and the native ID is then not
            	// asked for.
            	_userID = PlayerPrefs.GetString(PREFSKEY_USERID);
            }
            else {
                // update the plugin so that it updates native and local preference
                Magic.setUserID(NativeUtilities.getUserID());
            }
        }

        return _userID;
    }

    /**
     * set the user ID (the unique or otherwise ID the game uses in its own analytics)
     * and write it to PlayerPrefs.
     */
    public static void setUserID(String newID) {

    	_userID = newID;
        PlayerPrefs.SetString(PREFSKEY_USERID, _userID);
    }

    public static String getDeviceID() {

        if( NativeUtilities.isNullOrEmpty(_deviceID)) {
            _deviceID  = NativeUtilities.getDeviceID();
        }

        return _deviceID;
    }

    /**
     * @returns the game version string.
     */
	public static String getGameVersion() {
		
		return NativeUtilities.getGameVersion();
	}

    public static String getPlatformID() {
        return _platformID;
    }

    public static void setPlatformID( String platID ) {
        _platformID = platID;
    }

    public static String getGameID() {
        return _gameID;
    }

    public static void setGameID( String gmID ) {
        _gameID = gmID;
    }

    /**
     * The dev token is returned for debug builds and the prod token otherwise. MagicUnityPlugin
     * passes the same token for both.
     */
    public static String getGameToken() {
        return _isDebugBuild ? _devToken : _prodToken;
    }

    /**
     * this method initializes magic for straight android.
     * to initialize with objects from unity plugins, use the other onCreate method below.
     *
     * @param mainActivity         the mainactivity for this application
     * @param gameID               the id of the game for this magic interface
     * @param userID               the user i.e. email for this magic interface
     * @param devToken             the dev token to authenticate to magic server, or null if not using it.
     * @param prodToken            the prod token to authenticate to magic server, or null if not using it.
     * @param isDebugBuild         a flag to indicate if we're using a debug or release build.
     */
    public static void onCreate(Activity mainActivity, String gameID, String userID, String devToken, String prodToken, boolean isDebugBuild) {
        // PlayerPrefs and NativeUtilities are set up before setUserID writes to PlayerPrefs. The
        // manifest is initialized before analytics and the ad core.
        Magic.Log(Log.DEBUG, "onCreate", "", null);

        _mainActivity = mainActivity;
        _gameID = gameID;
        _devToken = devToken;
        _prodToken = prodToken;
        _isDebugBuild = isDebugBuild;
        // Debug builds use DEBUG and release builds use ERROR.
        _logLevel = isDebugBuild ? Log.DEBUG : Log.ERROR;
        PlayerPrefs.onCreate(_mainActivity);
        NativeUtilities.onCreate(_mainActivity);

        // lets ensure that we've set the userID and then set to player prefs if need be.
        Magic.setUserID(userID);

        // ensure manifest is initialized, as it needs to be first
        if (_manifest == null || !_manifest.IsInitialized())
            manifest.getInstance().Initialize();

        // initialize the analytics core if it hasn't been already
        if (_analytics != null && !_analytics.IsInitialized())
            _analytics.Initialize();

        // initialize the morefun ad sdk core if it hasn't been already
        if(_morefunadapi != null && !_morefunadapi.IsInitialized())
            _morefunadapi.Initialize();
        
        // The flag is set last, so a setter called after this point initializes its core
        // immediately, while cores set earlier are initialized in the steps above.
        _initialized = true;
    }

    /**
     * this method initializes magic from a bridged contex (unity).
     *
     * @param mainActivity   the mainactivity for this application
     * @param gameID         the id of the game for this magic interface
     * @param userID         the user i.e. email for this magic interface
     * @param devToken       the dev token to authenticate to magic server, or null if not using it.
     * @param prodToken      the prod token to authenticate to magic server, or null if not using it.
     * @param isDebugBuild   a flag to indicate if we're using a debug or release build.
     * @param isBridged      flag indicating whether we should be relating back to unity for debug prefs or not
     */
    public static void onCreate(Activity mainActivity, String gameID, String userID, String devToken, String prodToken, boolean isDebugBuild, boolean isBridged) {
        // Same steps as the other onCreate, except that isBridged is passed on to the manifest's
        // Initialize.
        Magic.Log(Log.DEBUG, "onCreate", "", null);

        _mainActivity = mainActivity;
        _gameID = gameID;
        _devToken = devToken;
        _prodToken = prodToken;
        _isDebugBuild = isDebugBuild;
        _logLevel = isDebugBuild ? Log.DEBUG : Log.ERROR;
        PlayerPrefs.onCreate(_mainActivity);
        NativeUtilities.onCreate(_mainActivity);

        // lets ensure that we've set the userID and then set to player prefs if need be.
        Magic.setUserID(userID);

        // ensure manifest is initialized, as it needs to be first
        if (_manifest == null || !_manifest.IsInitialized())
            manifest.getInstance().Initialize(isBridged);

        // initialize the analytics core if it hasn't been already
        if (_analytics != null && !_analytics.IsInitialized())
            _analytics.Initialize();
        
        // initialize the morefun ad sdk core if it hasn't been already
        if(_morefunadapi != null && !_morefunadapi.IsInitialized())
            _morefunadapi.Initialize();

        _initialized = true;
    }

    /**
     * pause the SDKs as required.
     */
    public static void onPause() {
        // Each core is paused only if it has been set, in the order manifest, analytics, ad.
        // onResume uses the same order.
        if (_manifest != null)
            _manifest.onPause();

        if (_analytics != null)
            _analytics.onPause();
        
        if(_morefunadapi != null)
        	_morefunadapi.onPause();
    }

    /**
     * resume the SDK as required.
     */
    public static void onResume() {
        if (_manifest != null)
            _manifest.onResume();

        if (_analytics != null)
            _analytics.onResume();
        
        if(_morefunadapi != null)
        	_morefunadapi.onResume();
    }

    /**
     * performs general logging for the Magic native code to logcat.
     *
     * @param level     important level of the message.  This is based on android valued.
     * @param method    Name of the method that is calling to log.
     * @param msg       string to log out
     * @param e         an exception, if present, that will also be logged out.
     */
    static public void Log(int level, String method, String msg, Throwable e) {

        // The tag is "Magic.native." plus the method name, so "onCreate" logs under
        // "Magic.native.onCreate". Level 0 is treated as VERBOSE and ASSERT as ERROR. Any other
        // level drops the message and logs a fixed error instead. Levels below the one that
        // onCreate set are not logged.
        if (Math.max(level, android.util.Log.VERBOSE) < _logLevel)
            return;
        switch (level) {
            case 0:
            case android.util.Log.VERBOSE:
                android.util.Log.v("Magic.native." + method, msg, e);
                break;
            case android.util.Log.DEBUG:
                android.util.Log.d("Magic.native." + method, msg, e);
                break;
            case android.util.Log.INFO:
                android.util.Log.i("Magic.native." + method, msg, e);
                break;
            case android.util.Log.WARN:
                android.util.Log.w("Magic.native." + method, msg, e);
                break;
            case android.util.Log.ERROR:
            case android.util.Log.ASSERT:
                android.util.Log.e("Magic.native." + method, msg, e);
                break;
            default:
                android.util.Log.e("Magic.native.Log", "Error - unsupported log level.");
                break;
        }
    }

    // private constructor for static class.
    private Magic() {
    }
}
