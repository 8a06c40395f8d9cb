/*
 * Keeps a small JSON record on external storage holding a user identifier, and reports device,
 * locale, package and proxy details read from the platform. initialize loads the record into the
 * shared static localRecord, then starts a background task that hashes the Google advertising ID
 * into _advertisingID. getProperty and saveProperty both check the fileVersion stored in the
 * record, and saveProperty rewrites the whole record through saveData. Until initialize has run,
 * getProperty returns null; getDeviceID returns an empty string until the background task
 * finishes.
 */
package com.ralvidor.darkmatter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.json.JSONObject;

public class NativeUtilities {
    /**
     * Required length of a digest from MD5Bytes; a digest of any other length is cut or
     * zero-padded to it.
     */
    private static final int HASH_SIZE = 16;
    /**
     * Hex MD5 of the advertising ID, written by GetGoogleAdIDTask on the UI thread. It stays empty
     * until then, and stays empty when the ID is unavailable or ad tracking is limited.
     */
    private static String _advertisingID = "";

    private static final String LOCALRECORD_FILE = "LocalRecord.dat";
    private static final String LOCALRECORD_DIRECTORY = "/Android/data/com.ralvidor.darkmatter/files/";
    private static final Charset LOCALRECORD_CHARSET = Charset.forName("UTF-8");
    private static final int MAX_FILE_SIZE = 10485760;
    /**
     * Version stamped into every record this code writes. saveProperty will not overwrite a record
     * whose stored version compares higher than this.
     */
    private static final String DARKMATTERSHAREDLOCALRECORDVERSION = "1.0.1";
    /**
     * Exclusive bounds used by getProperty. A stored version must compare strictly above the
     * minimum and strictly below the maximum to be read.
     */
    private static final String DARKMATTERSHAREDLOCALRECORDMINVERSION = "0.0.0";
    private static final String DARKMATTERSHAREDLOCALRECORDMAXVERSION = "2.0.0";

    private static final String USERINFO_KEY = "userInfo";
    private static final String VERSION_KEY = "fileVersion";
    private static final String MID_KEY = "ralvidorID";

    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Parsed record shared by loadData, saveData, getProperty and saveProperty. It is null until a
     * file is parsed or a property is saved.
     */
    private static JSONObject localRecord = null;

    /**
     * Loading runs synchronously so that later getProperty calls see the file contents. The
     * advertising ID arrives later through the AsyncTask.
     */
    public static void initialize() {
        loadData();
        new GetGoogleAdIDTask().execute();
    }

    private static void loadData() {
        // If storage is unreadable, no bytes come back, or parsing fails, localRecord keeps its
        // previous value, which is null on first load. A parse failure is only logged.
        if (AndroidFileUtilities.isExternalStorageReadable()) {
            //Get the text file
            byte[] data = AndroidFileUtilities.getBytesFromFile(LOCALRECORD_FILE, LOCALRECORD_DIRECTORY, true);
            String jsonString;

            try {
                if (data != null) {
                    jsonString = new String(data, LOCALRECORD_CHARSET);
                    localRecord = new JSONObject(jsonString);
                }
            } catch (Exception e) {
                DarkMatter.Log(Log.ERROR, "DarkMatter.NativeUtilities", "loadData Error", e);
            }
        }
    }

    private static void saveData() {
        // Nothing is written when storage is not writable or no record exists, and the caller gets
        // no indication either way.
        if (AndroidFileUtilities.isExternalStorageWritable()) {
            byte[] byteData = null;
            if (localRecord != null) {
                String jsonDataString = localRecord.toString();
                byteData = jsonDataString.getBytes(LOCALRECORD_CHARSET);
            }

            if (byteData != null) {
                AndroidFileUtilities.writeBytesToFile(LOCALRECORD_FILE, LOCALRECORD_DIRECTORY, true, byteData);
            }
        }
    }

    public static String getRalvidorID() {
        return getProperty(MID_KEY);
    }

    /**
     * Returns the string stored under key inside the userInfo object. It returns null when there
     * is no record, no fileVersion, a version outside the bounds, no such key, or an empty value.
     * For example, a record stamped "2.0.0" compares equal to the maximum, so the strict test
     * rejects it.
     */
    public static String getProperty(String key) {
        String property = null;
        if (localRecord != null) {
            if (localRecord.has(VERSION_KEY)) {
                String loadedVersion = localRecord.optString(VERSION_KEY, "0");
                Version loadedVer = new Version(loadedVersion);
                Version minVer = new Version(DARKMATTERSHAREDLOCALRECORDMINVERSION);
                Version maxVer = new Version(DARKMATTERSHAREDLOCALRECORDMAXVERSION);

                if ((loadedVer.compareTo(minVer) > 0) && (loadedVer.compareTo(maxVer) < 0)) {
                    if (localRecord.has(USERINFO_KEY)) {
                        JSONObject userInfo = localRecord.optJSONObject(USERINFO_KEY);
                        if (userInfo.has(key)) {
                            property = userInfo.optString(key, null);
                        }
                    }
                }

                // An empty stored string is reported as null, so callers need only one absence
                // check.
                if (isNullOrEmpty(property)) {
                    property = null;
                }
            }
        }
        return property;
    }

    public static void saveRalvidorID(String mid) {
        saveProperty(MID_KEY, mid);
    }

    /**
     * Builds a fresh record holding only fileVersion and a userInfo object with this single key.
     * Any other entries in the previous record are not carried over.
     */
    private static void saveProperty(String key, String value) {
        // Writing is allowed when there is no record or the record has no fileVersion. Otherwise
        // it is allowed only when 1.0.1 is at least the stored version, so a record stamped with a
        // higher version is left as it is.
        boolean write = true;
        if (localRecord != null) {
            if (localRecord.has(VERSION_KEY)) {
                String loadedVersion = localRecord.optString(VERSION_KEY, "0");
                Version loadedVer = new Version(loadedVersion);
                Version currVer = new Version(DARKMATTERSHAREDLOCALRECORDVERSION);

                write = currVer.compareTo(loadedVer) >= 0;
            }
        }

        if (write) {
            // The in-memory record is replaced before saveData runs, so it holds the new value
            // even when storage is not writable. A JSON error here is swallowed.
            try {
                localRecord = new JSONObject();
                JSONObject userInfo = new JSONObject();
                userInfo.put(key, value);
                localRecord.put(VERSION_KEY, DARKMATTERSHAREDLOCALRECORDVERSION);
                localRecord.put(USERINFO_KEY, userInfo);
                saveData();
            } catch (Exception e) {
                // Errors while building the record are ignored.
            }
        }
    }

    public static String getDeviceID() {
        return _advertisingID;
    }

    public static String getDeviceOS() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceString() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getCountryCode() {
        String countryCode = "";
        if (DarkMatter.getInstance().getActivity() != null) {
            // Gives the region code of the activity's configured locale, such as "US". Without an
            // activity the result is "".
            countryCode = DarkMatter.getInstance().getActivity().getResources().getConfiguration().locale.getCountry();
        }
        return countryCode;
    }

    public static String getLanguage() {
        String languageCode = "";
        if (DarkMatter.getInstance().getActivity() != null) {
            // getDisplayLanguage returns the language's display name, such as "English", rather
            // than an ISO code.
            languageCode = DarkMatter.getInstance().getActivity().getResources().getConfiguration().locale.getDisplayLanguage();
        }
        return languageCode;
    }

    public static boolean isSimulator(){
        // True whenever the product name contains "sdk", because the optional underscores make no
        // difference; "sdk_x86" and "mysdkbuild" both match.
        return Build.PRODUCT.matches(".*_?sdk_?.*");
    }

    public static String getGameVersion(){
        // Returns versionName, or "" when there is no activity or the package lookup throws.
        if (DarkMatter.getInstance().getActivity() != null) {
            try {
                PackageInfo pInfo = DarkMatter.getInstance().getActivity().getPackageManager().getPackageInfo(DarkMatter.getInstance().getActivity().getPackageName(), 0);
                return pInfo.versionName;
            } catch (Exception e) {
            }
        }

        return "";
    }

    public static String getBundleVersion() {
        if (DarkMatter.getInstance().getActivity() != null) {
            try {
                PackageInfo pInfo = DarkMatter.getInstance().getActivity().getPackageManager().getPackageInfo(DarkMatter.getInstance().getActivity().getPackageName(), 0);
                // versionCode is an int returned as its decimal string, so 42 becomes "42".
                return String.valueOf(pInfo.versionCode);
            } catch (Exception e) {
            }
        }

        return "";
    }

    public static String getApplicationName() {
        Context context = DarkMatter.getInstance().getActivity().getApplicationContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // A labelRes of 0 means the label is not a resource, so the literal nonLocalizedLabel is
        // used instead. This method dereferences the activity without a check, so an activity must
        // be set.
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Both return the JVM system properties as set, or null when the property is absent.
     */
    public static String getHTTPProxyHost() { return System.getProperty("http.proxyHost"); }
    public static String getHTTPProxyPort() { return System.getProperty("http.proxyPort"); }

    /**
     * Hex-encodes the 16-byte digest as 32 lowercase characters, two per byte. The mask and
     * padding turn byte -1 into "ff" and byte 10 into "0a". Returns "" if hashing failed.
     */
    private static String MD5(String text){
        String stringValue = "";
        byte[] bytesValue = MD5Bytes(text);
        if (bytesValue != null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytesValue) {
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            stringValue = sb.toString();
        }
        return stringValue;
    }

    private static byte[] MD5Bytes(String text) {
        // Encodes with the platform default charset, so the hash of non-ASCII text depends on that
        // default.
        return MD5Bytes(text.getBytes());
    }

    private static byte[] MD5Bytes(byte[] data) {
        byte[] md5message = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] messageDigest = digest.digest();
            md5message = messageDigest;
            // A digest that is not exactly HASH_SIZE long is copied into a 16-byte array, dropping
            // extra bytes or filling missing ones with zero.
            if(md5message.length != HASH_SIZE) {
                byte newByteData[] = new byte[HASH_SIZE];

                for (int i = 0; i < HASH_SIZE; ++i) {
                    if (i < messageDigest.length) {
                        newByteData[i] = messageDigest[i];
                    } else {
                        newByteData[i] = 0;
                    }
                }

                md5message = newByteData;
            }
        } catch (Exception e) {
            // Any failure, such as the algorithm being unavailable, is printed and reported as a
            // null result.
            e.printStackTrace();
            md5message = null;
        }
        return md5message;
    }

    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x prints a byte as two lowercase hex digits of its unsigned value, so byte -1
            // gives "ff" and byte 5 gives "05".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value != null && value.isEmpty();
    }

    /**
     * Reads the advertising ID off the main thread, where the blocking Play services call can run,
     * then publishes the result on the UI thread.
     */
    private static class GetGoogleAdIDTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            Activity act = DarkMatter.getInstance().getActivity();

            AdvertisingIdClient.Info adInfo = null;
            try {
                // Any of the three caught failures leaves adInfo null, which yields an empty ID.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(act.getApplicationContext());
            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services.
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            // Only the MD5 hex of the ID is kept, not the raw value. When the user has limited ad
            // tracking, the result is "".
            return adInfo != null && !adInfo.isLimitAdTrackingEnabled()
                    ? MD5(adInfo.getId())
                    : "";
        }

        @Override
        protected void onPostExecute(String id) {
            // Overwrites the previous value; calling initialize again starts another task that
            // writes it again.
            _advertisingID = id;
        }
    }
}
