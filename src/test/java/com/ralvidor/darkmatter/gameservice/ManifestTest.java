package com.ralvidor.darkmatter.gameservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void getValueFollowsNestedKeysConvertsStringsAndFallsBackToTheDefault() {
        manifest man = manifest.getInstance();
        man.externallySetManifest("{\"manifest\":{\"expiryPeriod\":\"86400\",\"retries\":3,\"debug\":\"true\"},"
                + "\"morefunadapi\":{\"networks\":{\"tapjoy\":{\"appsdkkey\":\"tj-1\"},\"applovin\":{\"sdkkey\":\"al-1\"}}}}");

        assertEquals("tj-1", man.getValue(String.class, null, "morefunadapi", "networks", "tapjoy", "appsdkkey"));
        assertEquals(Long.valueOf(86400), man.getValue(Long.class, 0L, "manifest", "expiryPeriod"));
        assertEquals(Boolean.TRUE, man.getValue(Boolean.class, false, "manifest", "debug"));
        assertEquals(Integer.valueOf(3), man.getValue(Integer.class, 0, "manifest", "retries"));

        assertEquals(Long.valueOf(-1), man.getValue(Long.class, -1L, "manifest", "retries"));
        assertEquals(Integer.valueOf(-1), man.getValue(Integer.class, -1, "morefunadapi", "networks", "tapjoy", "appsdkkey"));
        assertEquals("none", man.getValue(String.class, "none", "manifest", "retries", "max"));
        assertEquals("none", man.getValue(String.class, "none", "morefunadapi", "networks", "vungle", "appid"));

        man.externallySetManifest("{\"morefunadapi\":{\"networks\":{\"applovin\":{\"sdkkey\":\"al-2\"}}}}");
        assertEquals("al-2", man.getValue(String.class, null, "morefunadapi", "networks", "applovin", "sdkkey"));
        assertNull(man.getValue(String.class, null, "morefunadapi", "networks", "tapjoy", "appsdkkey"));
        assertEquals(Long.valueOf(86400), man.getValue(Long.class, 0L, "manifest", "expiryPeriod"));
    }
}
