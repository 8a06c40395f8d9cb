/*
 * Unit tests for the Utils string, JSON and stream helpers, run under Robolectric. Each test
 * passes edge inputs and checks the exact return value: null, blank, the text "null", non-object
 * JSON, missing keys, and empty or long streams. A change to any helper's null handling or
 * fallback path fails here.
 */
package com.pelmevex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The lazy group captures the text between the first pair of MediaFile tags.
     * getStringFromAdResponse uses it when it has no JSON object to read.
     */
    private static final String REGEX = "<MediaFile>(.*?)</MediaFile>";

    @Test
    public void isValidStringRejectsNullBlankAndTheTextNull() {
        assertFalse(Utils.isValidString(null));
        assertFalse(Utils.isValidString(""));
        assertFalse(Utils.isValidString(" \t\n"));
        // Only the exact text "null" is rejected. "nullable" two lines below passes.
        assertFalse(Utils.isValidString("null"));
        assertTrue(Utils.isValidString(" a "));
        assertTrue(Utils.isValidString("nullable"));
    }

    @Test
    public void getStringFromAdResponseReadsTheJsonKeyOrFallsBackToTheRegex() {
        String json = "{\"media\":\"http://127.0.0.1/a.mp4\"}";
        String html = "<VAST><MediaFile>http://127.0.0.1/b.mp4</MediaFile></VAST>";

        // For the JSON response the "media" key is read. For the VAST text isReponseJSON gives
        // null, so the regex extracts the second URL instead.
        assertEquals("http://127.0.0.1/a.mp4", Utils.getStringFromAdResponse(json, Utils.isReponseJSON(json), REGEX, "media"));
        assertEquals("http://127.0.0.1/b.mp4", Utils.getStringFromAdResponse(html, Utils.isReponseJSON(html), REGEX, "media"));
        // With no JSON object and no regex match, or with a null response, the result is null and
        // not an empty string.
        assertNull(Utils.getStringFromAdResponse("<VAST/>", null, REGEX, "media"));
        assertNull(Utils.getStringFromAdResponse(null, null, REGEX, "media"));
    }

    @Test
    public void isReponseJSONGivesTheObjectOrNullForOtherText() throws Exception {
        assertEquals(7, Utils.isReponseJSON("{\"a\":7}").getInt("a"));
        // A JSON array is not an object, so it gives null just as markup does.
        assertNull(Utils.isReponseJSON("[1,2]"));
        assertNull(Utils.isReponseJSON("<html/>"));
    }

    @Test
    public void getStringFromJSONNodeGivesNullForAMissingKeyOrObject() throws Exception {
        JSONObject json = new JSONObject("{\"a\":\"x\",\"n\":3}");

        // A numeric value comes back as its string form, "3".
        assertEquals("3", Utils.getStringFromJSONNode(json, "n"));
        assertNull(Utils.getStringFromJSONNode(json, "b"));
        assertNull(Utils.getStringFromJSONNode(null, "a"));
    }

    @Test
    public void convertStreamToStringReadsTheWholeStreamAndEmptyGivesEmpty() {
        StringBuilder text = new StringBuilder();
        // The text is about 10,000 characters of lines with a two-byte UTF-8 character. A read
        // that stops early or decodes other than as UTF-8 would fail the comparison.
        while (text.length() < 10000) {
            text.append("line é\n");
        }

        assertEquals(text.toString(), Utils.convertStreamToString(
                new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8))));
        // An empty stream yields "", not null.
        assertEquals("", Utils.convertStreamToString(new ByteArrayInputStream(new byte[0])));
    }
}
