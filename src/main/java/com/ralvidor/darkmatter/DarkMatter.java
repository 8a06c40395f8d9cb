/*
 * Process-wide singleton that holds the game configuration, debug flag, tokens, host activity, SDK
 * version list and player identifiers. preInitialize stores the activity, which the file helpers
 * read. initialize stores the configuration, picks the log level, and calls initialize on
 * PlayerPrefs and NativeUtilities. The player IDs are loaded lazily, cached in fields and
 * persisted through PlayerPrefs, and the ralvidor ID is also saved through NativeUtilities. The
 * static Log method maps android.util.Log levels to the matching Log calls under a shared tag
 * prefix.
 */
package com.ralvidor.darkmatter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DarkMatter {
	/** Log Levels follow android.util.Log: 2 = Verbose, 3 = Debug, 4 = Info, 5 = Warn, 6 = Error, 7 = Assert */
	public static final String SDK_VERSION = "DarkMatter::4.1.0.0";

	private static final String DARKMATTER_LOG_TAG = "DarkMatter.native.";
	
	private static int _logLevel = Log.VERBOSE;

	private boolean _initialized;
	private boolean _isDebugBuild;

	private String _platformID;
	private String _gameID;
	private String _gameVersion;
	private String _devToken;
	private String _prodToken;

	private List<String> _sdkVersions = new ArrayList<String>();

	private Activity _mainActivity;

	private static DarkMatter _instance = null;

	// pref keys
	public static final String PREFSKEY_MAGMICID = "Ralvidor.Libraries.DarkMatter.Analytics.RalvidorID";
	public static final String PREFSKEY_SEND_ANALYTICS = "Ralvidor.Libraries.SendAnalytics";
	public static final String PREFSKEY_USERID = "Ralvidor.Libraries.DarkMatter.UserID";

	// player information
	private String _ralvidorID = null;
	private boolean _checkedCachedMID;
	private String _userID = null;
	private String _deviceID = null;

	public boolean isInitialized()
	{
		return _initialized;
	}

	public boolean isDebugBuild()
	{
		return _isDebugBuild;
	}

	public List<String> getSDKVersions()
	{
		return _sdkVersions;
	}

	public Activity getActivity()
	{
		return _mainActivity;
	}

	/**
	 * The instance is created lazily on first call and then shared by every caller.
	 */
	public static DarkMatter getInstance() {
		if (_instance == null)
			_instance = new DarkMatter();
		return _instance;
	}

	/**
	 * The replacement instance keeps only the activity; configuration, IDs, the SDK version list
	 * and the initialized flag all start over, so initialize must run again.
	 */
	public static void reset() {
		//Save the activity
		Activity curActivity = getInstance()._mainActivity;

		_instance = new DarkMatter();

		//preinitialize with the activity
		_instance.preInitialize(curActivity);
	}

	public String getRalvidorID() {

		// The stored pref is consulted at most once per instance. After that, a null ID stays null
		// until setRalvidorID is called.
		if (NativeUtilities.isNullOrEmpty(_ralvidorID) && !_checkedCachedMID) {
			_checkedCachedMID = true;
			// When the pref exists but is empty, the native value is used without being written
			// back; when the pref is absent, setRalvidorID stores the native value in both stores,
			// even if it is null.
			if (PlayerPrefs.HasKey(PREFSKEY_MAGMICID)) {
				_ralvidorID = PlayerPrefs.GetString(PREFSKEY_MAGMICID);
				if( NativeUtilities.isNullOrEmpty(_ralvidorID) )
				{
					_ralvidorID = NativeUtilities.getRalvidorID();
					if( NativeUtilities.isNullOrEmpty(_ralvidorID) )
					{
						// An empty native result is normalized to null.
						_ralvidorID = null;
					}
				}
			} else {
				//if there is no cached ID in player prefs, get the ralvidor ID and set the pref.
				setRalvidorID(NativeUtilities.getRalvidorID());
			}
		}

		return _ralvidorID;
	}

	public void setRalvidorID(String ralvidorID){
		_ralvidorID = ralvidorID;
		NativeUtilities.saveRalvidorID(_ralvidorID);
		// The setter updates three places: the field, the native store and the prefs.
		PlayerPrefs.SetString(PREFSKEY_MAGMICID, _ralvidorID);
	}

	public String getUserID() {

		// Unlike the ralvidor ID, prefs are read again on every call while the user ID stays null
		// or empty.
		if (NativeUtilities.isNullOrEmpty(_userID)) {
			if (PlayerPrefs.HasKey(PREFSKEY_USERID))
				_userID = PlayerPrefs.GetString(PREFSKEY_USERID);
		}

		return _userID;
	}

	public void setUserID(String userID){
		_userID = userID;
		PlayerPrefs.SetString(PREFSKEY_USERID, _userID);
	}

	public String getDeviceID()
	{
		// The native lookup repeats until it returns a non-empty value, which is then cached.
		if( NativeUtilities.isNullOrEmpty(_deviceID) )
		{
			_deviceID = NativeUtilities.getDeviceID();
		}
		return _deviceID;
	}

	public String getGameVersion()
	{
		return _gameVersion;
	}

	public String getPlatformID()
	{
		return _platformID;
	}

	public void setPlatformID(String platID)
	{
		_platformID = platID;
	}

	public String getGameID() {
		return _gameID;
	}

	public void setGameID(String gmID) {
		_gameID = gmID;
	}

	public String getGameToken()
	{
		// The token is chosen by the flag set in initialize; before initialize, both tokens are
		// null.
		if (_isDebugBuild)
		{
			return _devToken;
		}
		else
		{
			return _prodToken;
		}
	}

	public void preInitialize(Activity act){
		_mainActivity = act;
	}

	public void initialize(String gameID, String devToken, String prodToken, boolean isDebugBuild)
	{
		// This overload takes the game version from NativeUtilities and delegates.
		String gameVersion = NativeUtilities.getGameVersion();
		initialize(gameID, devToken, prodToken, gameVersion, isDebugBuild);
	}

	public void initialize(String gameID, String devToken, String prodToken, String gameVersion, boolean isDebugBuild)
	{
		//Execute all the core initialization steps.
		Log(Log.DEBUG, "core", "initialize", null);

		_gameID = gameID;
		_devToken = devToken;
		_prodToken = prodToken;
		_gameVersion = gameVersion;

		_isDebugBuild = isDebugBuild;
		// Debug builds get level 3 (DEBUG) and all other builds get 6 (ERROR).
		_logLevel = (_isDebugBuild) ? Log.DEBUG : Log.ERROR;

		// Each initialize call appends SDK_VERSION, so calling it twice leaves a duplicate entry.
		addSDKVersion(SDK_VERSION);

		//initialize the preferences
		PlayerPrefs.initialize();

		//initialize the native utilities
		NativeUtilities.initialize();

		_initialized = true;
	}

	public void addSDKVersion(String sdkver)
	{
		_sdkVersions.add(sdkver);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request is never handled here; the result is always false.
		return false;
	}

	static public void Log(int logLevel, String tag, String msg, Throwable errTr)
	{
		// The tag is prefixed, so "core" logs as "DarkMatter.native.core". Level 0 is treated as
		// verbose, ERROR and ASSERT both go to Log.e, and other values such as 1 or 8 drop the
		// message and log a fixed error under the tag "DarkMatter.native.Log".
		switch( logLevel )
		{
			case 0:
			case Log.VERBOSE:
				Log.v(DARKMATTER_LOG_TAG + tag, msg, errTr);
				break;
			case Log.DEBUG:
				Log.d(DARKMATTER_LOG_TAG + tag, msg, errTr);
				break;
			case Log.INFO:
				Log.i(DARKMATTER_LOG_TAG + tag, msg, errTr);
				break;
			case Log.WARN:
				Log.w(DARKMATTER_LOG_TAG + tag, msg, errTr);
				break;
			case Log.ERROR:
			case Log.ASSERT:
				Log.e(DARKMATTER_LOG_TAG + tag, msg, errTr);
				break;
			default:
				//log the error
				Log.e(DARKMATTER_LOG_TAG + "Log", "Error - unsupported log level.");
				break;
		}
	}
	
}
