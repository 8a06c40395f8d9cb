/*
 * Assembles the JSON body describing this library and device: the session and application ids set
 * by the caller, the library version, a combined SDK string, and the device info captured at
 * construction. toJSON() creates a fresh object, fills it through toJSON(JSONObject) and logs it.
 */
package com.pelmevex.android.manifest;

import android.content.Context;

import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.utils.Loggy;

import org.json.JSONException;
import org.json.JSONObject;

public class ManifestRequest implements StringifiedJSON
{

	final static public String LIBRARY_VERSION = "1.8.2";
	/**
	 *   Build number, used together with the version as the total SDK number.
	 *         For example: 1.4.0 and 035 will be versioned as 1.4.0.035
	 */
	final static public String LIBRARY_BUILD_VERSION = "003";

	String sessionId;
	String applicationId;


    final DeviceInfo deviceInfo;

	public ManifestRequest (Context context) {

        deviceInfo = new DeviceInfo(context);
	}

	@Override
	public String toString(){
		// Stays empty when serialization throws a JSONException, so callers get "" instead of an
		// exception.
		String toReturn = ""; 
        try {
			toReturn = toJSON().toString();
		} catch (JSONException e) {
		}
		
		return toReturn;
	}

    @Override
    public void toJSON(final JSONObject json) throws JSONException {
        // putOpt skips null values, so the session and application keys are absent until their
        // setters are called.
        json.putOpt("session", getSessionId());
        json.putOpt("version", getVersion());                 // MB library version
        // Version and build joined with a dot, e.g. 1.8.2 and 003 give 1.8.2.003.
        json.putOpt("sdk", getVersion()+ "." + getBuildVersion());
        json.putOpt("application_id", getApplicationId());
        json.putOpt("device_info", deviceInfo.toJSON());
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        toJSON(json);
        Loggy.manifest("" + json);
        return json;
    }

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String appId) {
        this.applicationId = appId;
    }

    public String getBuildVersion() {
        return LIBRARY_BUILD_VERSION;
    }

    public String getVersion() {
        return LIBRARY_VERSION;
    }

}
