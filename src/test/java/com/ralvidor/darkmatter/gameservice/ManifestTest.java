/*
 * Exercises the manifest singleton and JSONHelper. getValue walks nested keys and converts string
 * values to the requested type, and it returns the given default when a key is missing, the path
 * goes past a leaf, or the value cannot be converted. Setting a new manifest replaces the
 * top-level sections it contains and keeps the other sections. JSON nulls read back as Java null
 * in lists and maps, Dump writes null fields as null, and Make and MakeMap fill list, map and
 * nested generic values.
 */
package com.ralvidor.darkmatter.gameservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvidor.darkmatter.JSONHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void getValueFollowsNestedKeysConvertsStringsAndFallsBackToTheDefault() {
        manifest man = manifest.getInstance();
        // Numbers are stored as strings here, such as "86400" and "true", to show the conversion;
        // retries is a real JSON number.
        man.externallySetManifest("{\"manifest\":{\"expiryPeriod\":\"86400\",\"retries\":3,\"debug\":\"true\"},"
                + "\"morefunadapi\":{\"networks\":{\"tapjoy\":{\"appsdkkey\":\"tj-1\"},\"applovin\":{\"sdkkey\":\"al-1\"}}}}");

        assertEquals("tj-1", man.getValue(String.class, null, "morefunadapi", "networks", "tapjoy", "appsdkkey"));
        // The string "86400" is parsed into a Long.
        assertEquals(Long.valueOf(86400), man.getValue(Long.class, 0L, "manifest", "expiryPeriod"));
        // The string "true" becomes Boolean.TRUE.
        assertEquals(Boolean.TRUE, man.getValue(Boolean.class, false, "manifest", "debug"));
        assertEquals(Integer.valueOf(3), man.getValue(Integer.class, 0, "manifest", "retries"));

        // The JSON number 3 read as a Long does not convert, so the default -1 comes back.
        assertEquals(Long.valueOf(-1), man.getValue(Long.class, -1L, "manifest", "retries"));
        // A non-numeric string read as an Integer also falls back to the default.
        assertEquals(Integer.valueOf(-1), man.getValue(Integer.class, -1, "morefunadapi", "networks", "tapjoy", "appsdkkey"));
        // "retries" holds a number, so walking one key further finds nothing and returns the
        // default.
        assertEquals("none", man.getValue(String.class, "none", "manifest", "retries", "max"));
        assertEquals("none", man.getValue(String.class, "none", "morefunadapi", "networks", "vungle", "appid"));

        // The new manifest carries only the morefunadapi section. Its tapjoy entry disappears,
        // while the untouched "manifest" section keeps expiryPeriod 86400.
        man.externallySetManifest("{\"morefunadapi\":{\"networks\":{\"applovin\":{\"sdkkey\":\"al-2\"}}}}");
        assertEquals("al-2", man.getValue(String.class, null, "morefunadapi", "networks", "applovin", "sdkkey"));
        assertNull(man.getValue(String.class, null, "morefunadapi", "networks", "tapjoy", "appsdkkey"));
        assertEquals(Long.valueOf(86400), man.getValue(Long.class, 0L, "manifest", "expiryPeriod"));
    }

    @Test
    public void jsonNullsInListsReadBackAsNull() throws Exception {
        // A JSON null comes back as Java null, not as a JSON null marker object.
        assertNull(JSONHelper.MakeList(String.class, new JSONArray("[\"a\",null]")).get(1));
        assertNull(JSONHelper.MakeMap(String.class, new JSONObject("{\"a\":null}")).get("a"));
        manifest man = manifest.getInstance();
        man.externallySetManifest("{\"morefunadapi\":{\"tapjoy\":{\"zoneids\":[\"z1\",null]}}}");
        // Nulls inside a list reached through getValue are kept in place.
        assertEquals(Arrays.asList("z1", null), man.getValue(List.class, null, "morefunadapi", "tapjoy", "zoneids"));
    }

    @Test
    public void dumpWritesANullFieldOfAPlainObjectAsNull() {
        // Fields are written in declaration order, and the unset field b appears as null rather
        // than being left out.
        assertEquals("{\"a\":\"x\",\"b\":null}", JSONHelper.Dump(new Pair()));
    }

    @Test
    public void makeMapReadsListAndMapValues() throws Exception {
        JSONObject json = new JSONObject("{\"k\":[\"x\",\"y\"],\"m\":{\"n\":\"1\"}}");
        // The requested value type decides the result: List.class keeps the array as a list, and
        // Map.class turns the object into a map.
        assertEquals(Arrays.asList("x", "y"), JSONHelper.MakeMap(List.class, json).get("k"));
        assertEquals("{n=1}", JSONHelper.MakeMap(Map.class, json).get("m").toString());
        // Make fills the generic field c from the nested object, including its list value.
        assertEquals("{k=[x]}", JSONHelper.Make(Pair.class, new JSONObject("{\"c\":{\"k\":[\"x\"]}}")).c.toString());
    }

    /**
     * Plain holder for Dump and Make: a has a preset value, b stays null, and c needs nested map
     * and list conversion.
     */
    public static class Pair {
        String a = "x";
        String b;
        Map<String, List<String>> c;
    }
}
