/*
 * Checks the JSON a ManifestRequest serializes to. With session and application IDs set it has
 * exactly five keys, and device_info equals DeviceInfo's own JSON for the context. Without the IDs
 * those two keys are absent, leaving three.
 */
package com.pelmevex.android.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestRequestTest {

    @Test
    public void requestJsonHoldsSessionVersionSdkApplicationAndDeviceAndLeavesUnsetIdsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ManifestRequest request = new ManifestRequest(context);
        request.setSessionId("session-7");
        request.setApplicationId("app-42");

        JSONObject json = new JSONObject(request.toString());

        assertEquals("session-7", json.getString("session"));
        assertEquals("1.8.2", json.getString("version"));
        assertEquals("1.8.2.003", json.getString("sdk"));
        assertEquals("app-42", json.getString("application_id"));
        assertEquals(new DeviceInfo(context).toJSON().toString(), json.getJSONObject("device_info").toString());
        // Counting keys catches any extra field besides session, version, sdk, application_id and
        // device_info.
        assertEquals(5, json.length());

        JSONObject unset = new JSONObject(new ManifestRequest(context).toString());
        assertFalse(unset.has("session"));
        assertFalse(unset.has("application_id"));
        assertEquals(3, unset.length());
    }
}
