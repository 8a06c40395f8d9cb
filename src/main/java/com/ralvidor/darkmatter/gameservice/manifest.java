/*
 * Keeps a JSON configuration manifest as a nested map in one shared instance, restores it and its
 * times from player prefs and a cache file, and answers typed lookups by key path. preInitialize
 * loads the saved hash, times and file, then initialize reads the expiry period out of the loaded
 * map and marks the object ready, so loading has to come first for a saved period to take effect.
 * Times live in prefs as millisecond strings. externallySetManifest merges new top-level keys into
 * the current map, and saveManifest writes the hash, server time and map back to prefs and the
 * cache file.
 */
package com.ralvidor.darkmatter.gameservice;

import android.util.Log;

import com.ralvidor.darkmatter.AndroidFileUtilities;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.JSONHelper;
import com.ralvidor.darkmatter.PlayerPrefs;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class manifest {

    //////////// Constants ////////////

    private static final long MANIFEST_EXPIRY_PERIOD_DEFAULT = 604800;

    //////////// MANIFEST HTTP URLs ////////////
    private static final String MANIFEST_BASE_GET_URL = "/manifest/";
    private static final String MANIFEST_HAS_NEW_URL = "hasnew/";

    //////////// MANIFEST HTTP RESPONSE MESSAGES ////////////
    private static final String CHECK_FOR_UPDATE_NEW_MANIFEST = "The manifest has been updated";
    private static final String CHECK_FOR_UPDATE_NO_UPDATE_REQURIED = "No manifest update required";


    //////////// MANIFEST FILE ////////////

    private static final String MANIFEST_SAVEFILE = "darkmatter_manifest.dat";
    /**
     * The same charset both encodes the file in saveManifest and decodes it in loadManifest, so
     * the two sides must keep matching.
     */
    private static final Charset MANIFEST_FILE_CHARSET = Charset.forName("UTF-8");

    //////////// Private Constants ////////////

    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * Each time key below stores epoch milliseconds as a decimal string that loadManifest reads
     * back with Long.parseLong; the hash key stores the hash text itself.
     */
    private static final String LAST_SERVER_TIME_PREFS_KEY = "Ralvidor.Libraries.DarkMatter.Manifest.lastServerTimestamp";
    private static final String LAST_CHECK_TIME_PREFS_KEY = "Ralvidor.Libraries.DarkMatter.Manifest.timeOfLastCheck";
    private static final String MANIFEST_HASH_PREFS_KEY = "Ralvidor.Libraries.DarkMatter.Manifest.Hash";
    private static final String MANIFEST_EXPIRY_PREFS_KEY = "Ralvidor.Libraries.DarkMatter.Manifest.manifestExpiryTimestamp";

    //////////// Manifest Field Values ////////////

    private static final String MANIFEST_MF_KEY = "manifest";
    private static final String NEW_MANIFEST_MF_KEY = "new_manifest";
    private static final String MANIFEST_HASH_MF_KEY = "manifest_hash";
    private static final String TIMESTAMP_MF_KEY = "timestamp";
    private static final String MANIFEST_MF_EXPIRY_PERIOD_KEY = "expiryPeriod";

    private static final String MID_MF_KEY = "mid";
    private static final String PID_MF_KEY = "pid";
    private static final String USERTYPES_MF_KEY = "usertypes";
    private static final String QA_MF_KEY = "qa";

    //////////// Private Runtime Fields ////////////

    private static manifest _instance = null;

    /**
     * Null after invalidateManifest, empty after externallySetManifest, and otherwise the prefs
     * value adopted only when a saved file was also parsed.
     */
    private String _localManifestHash;

    /**
     * Server time and the local clock time recorded as a pair; getCurrentServerTimestamp needs
     * both to extrapolate.
     */
    private Date _lastServerTimestamp = null;
    private Date _timeOfLastCheck = null;
    private Date _manifestExpiryTime = null;

    /**
     * In seconds; initialize replaces it with the manifest's manifest/expiryPeriod, falling back
     * to this default.
     */
    private long _manifestExpiryPeriod = MANIFEST_EXPIRY_PERIOD_DEFAULT;
    /**
     * Starts as an empty map rather than null, so getValue and the putAll merge work before any
     * manifest is loaded.
     */
    private Map<String, Object> _localManifest;



    private boolean _initialized;
    private boolean _checkingForUpdate;

    protected manifest() {
        // Built from an empty JSON object, so hasManifest stays false until a load or merge adds
        // keys.
        _localManifest = JSONHelper.MakeMap(Object.class, new JSONObject());
    }

    public static manifest getInstance(){
        // Created on first call; reset drops it, so the next call builds a fresh instance with an
        // empty map and null times that must be loaded again.
        if(_instance == null){
            _instance = new manifest();
        }
        return _instance;
    }

    public static void reset(){
        _instance = null;
    }

    public boolean isInitialized(){
        return _initialized;
    }

    public boolean hasManifest(){
        // True only when a map holding at least one entry is present.
        return (_localManifest != null && !_localManifest.isEmpty());
    }

    public boolean isCheckingForUpdate(){
        return _checkingForUpdate;
    }

    public Date getTimeOfLastCheck() {
        return _timeOfLastCheck;
    }

    public Date getLastServerTimestamp(){
        return _lastServerTimestamp;
    }

    // Add the time since the last timestamp to the last timestamp sent from the server.
    public Date getCurrentServerTimestamp(){
        Date retval = null;
        if(_timeOfLastCheck != null && _lastServerTimestamp != null){
            // Get the amount of time that has elapsed since our last check, and add that to our server timestamp
            // Provides a pretty close time from the server
            long currentTimestamp = (new Date()).getTime();
            // Example: last check at local 10,000 ms, now 15,000 ms, last server stamp 1,000,000
            // ms gives 1,005,000 ms.
            long localDifferenceInMilliseconds = currentTimestamp - _timeOfLastCheck.getTime();
            // A negative difference, from the local clock moving back since the check, returns
            // null instead of an earlier time.
            if(localDifferenceInMilliseconds >= 0){
                retval = new Date(_lastServerTimestamp.getTime() + localDifferenceInMilliseconds);
            }
        }
        return retval;
    }

    ///// Initialization /////
    public void preInitialize(){
        // Load any previous manifest from disk
        loadManifest();
    }

    public void initialize(){
        // set up manifest values from manifest
        updateValuesFromManifest(this);
        // Only the expiry period is refreshed here; _manifestExpiryTime keeps the value computed
        // during loading until updateManifestExpiry runs again.
        _initialized = true;
    }

    public void invalidateManifest(){
        DarkMatter.Log(Log.WARN, "Manifest.invalidateManifest", "", null);

        // Only the hash is cleared, in memory and prefs; the map stays usable now, but the next
        // loadManifest skips the cache file because the hash key is gone.
        _localManifestHash = null;

        PlayerPrefs.DeleteKey(MANIFEST_HASH_PREFS_KEY);
    }

    /**
     * @param clazz Class The requested type.
     * @param defaultReturnValue Runtime Object A value to return in the event any failure occurs when reading the manifest, or parsing the result.
     * @param keys String... One or more keys to access values in the manifest. Example use: manifestInstance.getValue(Integer.class, 0, "manifest", "expiryPeriod");
     * @return Returns the object cast as the requested type, or the defaultReturnValue if the requested type cannot be found in the manifest, or parsed to the requested type.
     */
    public <T> T getValue(Class<T> clazz, T defaultReturnValue, String... keys){
        T retval = null;
        try
        {
            // All keys except the last are walked as nested maps; for "manifest", "expiryPeriod"
            // only "manifest" is stepped into.
            Map<String, Object> tier = _localManifest;

            boolean badKeys = false;
            // An empty keys array makes keys[-1] throw below, an intermediate value that is not a
            // map throws on the cast, and a null one throws on containsKey; each lands in the
            // catch and returns the default.
            for (int i = 0; i < keys.length - 1; i++) {
                if (!tier.containsKey(keys[i])) {
                    badKeys = true;
                    break;
                }
                tier = (Map<String, Object>) tier.get(keys[i]);
            }
            // A missing final key leaves retval null, which the check after the catch turns into
            // the default when one is given.
            if (!badKeys && tier.containsKey(keys[keys.length - 1]))
            {
                String k = keys[keys.length - 1];

                // An explicit JSON null also ends up as the default if that is non-null.
                if (tier.get(k) == null) {
                    retval = null;
                } else if(clazz.equals(JSONObject.class)){  // since JSONObject is some funky type, we need special handling for it.
                    retval = (T)JSONHelper.DumpJSON(tier.get(k));
                } else if(clazz.equals(String.class)){  // coming from json we should always have all strings be strings
                    // Any stored value is turned into text, so a stored number 5 comes back as
                    // "5".
                    retval = (T)String.valueOf(tier.get(k));
                } else if(
                        clazz.equals(Boolean.class)||
                                clazz.equals(Short.class)||
                                clazz.equals(Integer.class)||
                                clazz.equals(Long.class)||
                                clazz.equals(Float.class)||
                                clazz.equals(Double.class)||
                                clazz.equals(Byte.class)||
                                clazz.isEnum()
                        ) {
                    // String values are parsed through the type's static valueOf(String) found by
                    // reflection, so "42" becomes Integer 42 and "true" becomes Boolean true; an
                    // unparsable string throws and the default is returned.
                    if  (
                            tier.get(k) != null &&
                                    tier.get(k).getClass().equals(String.class)
                            ) {
                        Method retMethod = clazz.getDeclaredMethod("valueOf", String.class);
                        retval = (T) retMethod.invoke(null, tier.get(k));
                    } else {
                        // Non-string values are cast as they are, so a number held as a different
                        // boxed type than the one requested throws ClassCastException and yields
                        // the default.
                        retval = clazz.cast(tier.get(k));
                    }
                } else  {
                    // Other types such as List or Map are cast unchecked, so element types are not
                    // verified here.
                    retval = clazz.cast(tier.get(k));
                }
            }
        } catch (Exception e){
            // Any failure along the path, reflection included, is logged and replaced by the
            // default.
            DarkMatter.Log(Log.ERROR, "Manifest.getValue", "Exception when looking for value.", e);
            retval = defaultReturnValue;
        }

        // With a null default the caller receives null for missing or null nodes.
        if(retval == null && defaultReturnValue != null) {
            DarkMatter.Log(Log.INFO, "Manifest.getValue", "did not find manifest node returning default.", null);
            retval = defaultReturnValue;
        }

        return retval;
    }

    //////////// File IO ////////////

    private void loadManifest(){
        DarkMatter.Log(Log.DEBUG, "Manifest.loadManifest", "", null);
        String localHash = null;
        Map<String, Object> localManifest = null;

        // load defaults from prefs
        if(PlayerPrefs.HasKey(LAST_CHECK_TIME_PREFS_KEY))
        {
            // A stored value that is not a valid long throws NumberFormatException, which is not
            // caught here and leaves preInitialize.
            _timeOfLastCheck = new Date(Long.parseLong(PlayerPrefs.GetString(LAST_CHECK_TIME_PREFS_KEY)));
        }

        if(PlayerPrefs.HasKey(LAST_SERVER_TIME_PREFS_KEY))
        {
            _lastServerTimestamp = new Date(Long.parseLong(PlayerPrefs.GetString(LAST_SERVER_TIME_PREFS_KEY)));
        }

        if(PlayerPrefs.HasKey(MANIFEST_EXPIRY_PREFS_KEY))
        {
            _manifestExpiryTime = new Date(Long.parseLong(PlayerPrefs.GetString(MANIFEST_EXPIRY_PREFS_KEY)));
        }
        else
        {
            // With no stored expiry a new one is computed from now and also saved; the period used
            // is still the default because initialize has not yet read the manifest.
            updateManifestExpiry();
        }

        // load manifest from disk
        if(PlayerPrefs.HasKey(MANIFEST_HASH_PREFS_KEY)) {
            // The cache file is read only when a hash key exists, so a cleared hash stops the file
            // from being used.
            localHash = PlayerPrefs.GetString(MANIFEST_HASH_PREFS_KEY);
            JSONObject savedJson = null;

            DarkMatter.Log(Log.DEBUG, "Manifest.loadManifest", " attempting to load previously saved manifest file.", null);
            byte[] data = AndroidFileUtilities.getBytesFromCacheFile(MANIFEST_SAVEFILE);
            if(data != null) {
                try {
                    DarkMatter.Log(Log.DEBUG, "Manifest.loadManifest", " building manifest json string.", null);
                    // Decoded with the same UTF-8 charset saveManifest encodes with.
                    String jsonString = new String(data, MANIFEST_FILE_CHARSET);
                    savedJson = new JSONObject(jsonString);
                } catch (Exception e) {
                    // A parse failure leaves savedJson null, so the current empty map and hash are
                    // kept.
                    e.printStackTrace();
                }
            } else {
                DarkMatter.Log(Log.INFO, "Manifest.loadManifest", "No locally saved mafiest.", null);
            }

            if(savedJson != null) {
                DarkMatter.Log(Log.DEBUG, "Manifest.loadManifest", " building manifest hashmap.", null);
                localManifest = JSONHelper.MakeMap(Object.class, savedJson);
            }

        }
        // only replace the current manifest if a saved one was loaded
        if(localManifest != null)
        {
            // The hash is adopted only together with a parsed map, so the two stay paired; a
            // missing or unreadable file leaves both unchanged.
            _localManifestHash = localHash;
            _localManifest = localManifest;
        }
    }

    private void saveManifest(){
        DarkMatter.Log(Log.DEBUG, "Manifest.saveManifest", "", null);
        if(_lastServerTimestamp != null) {
            PlayerPrefs.SetString(LAST_SERVER_TIME_PREFS_KEY, Long.toString(_lastServerTimestamp.getTime()));
        }
        PlayerPrefs.SetString(MANIFEST_HASH_PREFS_KEY, _localManifestHash);

        // The file is written only when the map has entries and AndroidFileUtilities reports
        // external storage writable; an empty map leaves any older file in place.
        if (_localManifest != null && !_localManifest.isEmpty() && AndroidFileUtilities.isExternalStorageWritable()) {
            String jsonManifest = JSONHelper.Dump(_localManifest);
            byte[] byteData = jsonManifest.getBytes(MANIFEST_FILE_CHARSET);
            if(byteData != null)
            {
                DarkMatter.Log(Log.DEBUG, "Manifest.saveManifest", " attempting manifest file write.", null);
                // A failed write is only logged; the prefs written above stay updated regardless.
                boolean success = AndroidFileUtilities.writeBytesToCacheFile(MANIFEST_SAVEFILE, byteData);
                if(!success)
                {
                    DarkMatter.Log(Log.WARN, "Manifest.saveManifest", "Failed to save to Manifest file.", null);
                }
            }
        }
    }

    private void updateTimeOfLastCheck(){
        // Records the local clock in the field and in prefs so it can be paired with
        // _lastServerTimestamp after a restart.
        _timeOfLastCheck = new Date();
        PlayerPrefs.SetString(LAST_CHECK_TIME_PREFS_KEY, Long.toString(_timeOfLastCheck.getTime()));
    }

    /**
     * Example: with the default period of 604,800 seconds the expiry lands 604,800,000 ms, seven
     * days, after now.
     */
    private void updateManifestExpiry() {
        // the expiry period is in seconds, timestamps are in milliseconds
        _manifestExpiryTime = new Date((new Date()).getTime() + _manifestExpiryPeriod * MILLIS_PER_SECOND);
        PlayerPrefs.SetString(MANIFEST_EXPIRY_PREFS_KEY, Long.toString(_manifestExpiryTime.getTime()));
    }

    ////////////  Methods to be called by libraries to extract needed data from the manifest ////////////
    public void updateValuesFromManifest(manifest manifest) {

        DarkMatter.Log(Log.DEBUG, "Manifest.updateValuesFromManifest:", "", null);
        // Reads from the given instance but stores on this one; the Long is parsed from a string
        // or cast directly, and a missing, null or mismatched value gives 604,800.
        _manifestExpiryPeriod = manifest.getValue(Long.class, MANIFEST_EXPIRY_PERIOD_DEFAULT, MANIFEST_MF_KEY, MANIFEST_MF_EXPIRY_PERIOD_KEY);
    }

    /**
     * The top-level "usertypes" list, or null when the manifest has none.
     */
    public List<String> getUsertypes() {
        // A raw List cast; the elements are not checked to be strings, and a missing key returns
        // null.
        return getValue(List.class, null, USERTYPES_MF_KEY);
    }

    //////////// Methods used to decide actions ////////////

    public boolean hasManifestExpiryElapsed()
    {
        boolean retval = false;
        if (_manifestExpiryTime != null) {
            // True once now is at or past the expiry time, for example now 2,000 ms against expiry
            // 2,000 ms; a null expiry always gives false.
            retval = (((new Date()).getTime() - _manifestExpiryTime.getTime()) >= 0);
        }
        return retval;
    }

    /**
     *
     * @param manifestData string of data to add our stored manifest.
     */
    public void externallySetManifest(String manifestData) {
        // The full incoming text is written to the debug log.
        DarkMatter.Log(Log.DEBUG, "Manifest.externallySetManifest adding - ", manifestData, null);
        JSONObject externalJson = null;

        try {
            DarkMatter.Log(Log.DEBUG, "Manifest.externallySetManifest", " create json file from string.", null);
            // Invalid JSON is logged and leaves the map and hash untouched.
            externalJson = new JSONObject(manifestData);
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            DarkMatter.Log(Log.ERROR, "Manifest.externallySetManifest", "error : " + errorMessage, e);
        }

        if(externalJson != null) {
            // The hash is set before merging, so it is empty even if the merge below fails.
            _localManifestHash = "";

            try {
                // Only top-level keys are merged: an incoming "manifest" object replaces the whole
                // stored one rather than being merged into it, and nothing here saves the result
                // or refreshes the expiry period.
                _localManifest.putAll(JSONHelper.MakeMap(Object.class, externalJson));
            } catch (Exception e) {
                String errorMessage = e.getMessage();
                DarkMatter.Log(Log.ERROR, "Manifest.externallySetManifest", "error : " + errorMessage, e);
            }
        }
    }
}
