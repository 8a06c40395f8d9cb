/*
 * Stand-in for the Pelmevex ad SDK's device information: OS version, manufacturer, model and
 * locale as JSON.
 */
package com.pelmevex.android.manifest;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private final Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        json.put("locale", mContext.getResources().getConfiguration().locale.toString());
        return json;
    }
}
