/*
 * Checks that UserVoiceAPI.Initialize reads its JSON config: the site is trimmed, the ids and
 * flags are passed through, and the custom fields become strings. Device and app fields are added
 * to the custom fields but never replace a field given in the JSON. Each of the four Show calls
 * must log a launch of its screen for the site. The helpers parse the logged init line back into
 * parts for comparison.
 */
package com.ralvidor.hearts.libuservoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserVoiceAPITest {

    /**
     * The config UserVoice was started with, as its stand-in logged it.
     */
    private static String initLine() {
        // The init line must come first, because the launch lines checked later are taken from
        // index 1 on.
        List<String> lines = GameRun.logged("UserVoice");
        assertTrue(lines.get(0).startsWith("init "));
        return lines.get(0);
    }

    private static Map<String, String> customFields(String initLine) {
        Map<String, String> fields = new HashMap<String, String>();
        // Skips the 9 characters of " fields {" and drops the final closing brace. For example,
        // "... fields {level=12, vip=true}" yields "level=12, vip=true".
        String list = initLine.substring(initLine.indexOf(" fields {") + 9, initLine.length() - 1);
        for (String entry : list.split(", ")) {
            // Splits each entry at its first '=', so "vip=true" maps vip to true.
            fields.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        }
        return fields;
    }

    @Test
    public void initializeFromJsonAndOpenTheFourScreens() {
        Robolectric.buildActivity(AdsUnityActivity.class).setup();

        // The site has surrounding spaces, and the custom fields hold a number and a boolean; the
        // init line shows the trimmed site and the string forms.
        UserVoiceAPI.Initialize("{\"site\":\" hearts.uservoice.com \",\"key\":\"uv-key\",\"secret\":\"uv-secret\","
                + "\"forumId\":417,\"topicId\":9,\"showForum\":true,\"showPostIdea\":false,\"showContactUs\":true,"
                + "\"showKnowledgeBase\":false,\"guid\":\"player-19\",\"name\":\"Ada\",\"email\":\"ada@example.com\","
                + "\"customFields\":{\"level\":12,\"vip\":true}}");
        UserVoiceAPI.ShowUserVoice();
        UserVoiceAPI.ShowUserVoiceForum();
        UserVoiceAPI.ShowUserVoiceContactUsForm();
        UserVoiceAPI.ShowUserVoiceNewIdea();

        String init = initLine();
        // The line gives site, forum id, topic id, user guid and then the four show flags, in a
        // fixed order.
        assertTrue(init, init.startsWith("init site hearts.uservoice.com forum 417 topic 9 user player-19"
                + " forum true idea false contact true kb false fields {"));
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("level", "12");
        expected.put("vip", "true");
        // The app name, version, OS version, device model and language are added on top of the
        // given fields.
        expected.put("app_name", "Adventure Hearts");
        expected.put("app_version", "1.0");
        expected.put("os_version", Build.VERSION.RELEASE);
        expected.put("device", UserVoiceAPI.GetDeviceModelName());
        expected.put("langugae", "English");
        assertEquals(expected, customFields(init));
        List<String> lines = GameRun.logged("UserVoice");
        // Each Show call logs one launch line with its screen and the site, in call order.
        assertEquals(Arrays.asList("launch portal hearts.uservoice.com", "launch forum hearts.uservoice.com",
                "launch contact hearts.uservoice.com", "launch idea hearts.uservoice.com"), lines.subList(1, lines.size()));
    }

    @Test
    public void deviceFieldsDoNotOverrideGivenCustomFields() {
        Robolectric.buildActivity(AdsUnityActivity.class).setup();

        // app_name, device and langugae are given explicitly, and the asserts below show they are
        // kept over the device values.
        UserVoiceAPI.Initialize("{\"site\":\"hearts.uservoice.com\",\"customFields\":"
                + "{\"app_name\":\"Hearts Beta\",\"device\":\"QA rig\",\"langugae\":\"Klingon\"}}");

        Map<String, String> fields = customFields(initLine());
        assertEquals("Hearts Beta", fields.get("app_name"));
        assertEquals("QA rig", fields.get("device"));
        assertEquals("Klingon", fields.get("langugae"));
        // Fields not given in the JSON are still filled from the device and app.
        assertEquals(Build.VERSION.RELEASE, fields.get("os_version"));
        assertEquals("1.0", fields.get("app_version"));
    }
}
