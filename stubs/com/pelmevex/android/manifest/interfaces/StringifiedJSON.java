/*
 * Stand-in for the Pelmevex ad SDK's JSON-writable type.
 */
package com.pelmevex.android.manifest.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface StringifiedJSON {
    void toJSON(JSONObject json) throws JSONException;

    JSONObject toJSON() throws JSONException;
}
