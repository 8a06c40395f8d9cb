/*
 * Sets up UserVoice from a JSON string sent by Unity and opens its screens on the current Unity
 * activity. Initialize builds a Config from site, key and secret, applies optional forum, topic
 * and screen flags, and identifies the user. It then copies any custom fields, adds app, OS,
 * device, version and language fields that are not already present, and initializes UserVoice. Any
 * exception along the way is caught, and only its message is logged.
 */
package com.ralvidor.hearts.libuservoice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UserVoiceAPI
{

    public static void Initialize(String jsonConfig)
    {
        // the json holds the service secret and user data, so its content is not logged
        Log("UserVoice json received");

        String site, key, secret;

        try
        {
            JSONObject json = new JSONObject(jsonConfig);

            // isNull is true both for a missing key and for a JSON null, so absent fields pass
            // null to Config. Site and key are trimmed, but secret is passed exactly as given.
            site = json.isNull("site") ? null : json.getString("site").trim();
            key = json.isNull("key") ? null : json.getString("key").trim();
            secret = json.isNull("secret") ? null : json.getString("secret");
            Config config = new Config(site, key, secret);
            
            // getInt and getBoolean throw a JSONException on values they cannot convert, which
            // skips the rest of the setup and goes to the catch below.
            if (!json.isNull("forumId")) { config.setForumId(json.getInt("forumId")); }
            if (!json.isNull("topicId")) {config.setTopicId(json.getInt("topicId")); }
            if (!json.isNull("showForum")) {config.setShowForum(json.getBoolean("showForum")); }
            if (!json.isNull("showPostIdea")) {config.setShowPostIdea(json.getBoolean("showPostIdea")); }
            if (!json.isNull("showContactUs")) {config.setShowContactUs(json.getBoolean("showContactUs")); }
            if (!json.isNull("showKnowledgeBase")) {config.setShowKnowledgeBase(json.getBoolean("showKnowledgeBase"));}

            String guid = json.isNull("guid") ? null :  json.getString("guid").trim();
            String name = json.isNull("name") ? null : json.getString("name").trim();
            String email = json.isNull("email") ? null : json.getString("email").trim();

            // Any of the three user values may be null here when it is absent from the JSON.
            config.identifyUser(guid, name, email);

            if (!json.isNull("customFields")) {
                JSONObject customFields = json.getJSONObject("customFields");
                Iterator<String> iter = customFields.keys();
                // The map is presized to the number of keys in the JSON object. It replaces any
                // custom fields on the config.
                Map<String, String> map = new HashMap<>(customFields.length());

                while (iter.hasNext()) {
                    String customKey = iter.next();
                    String val = customFields.getString(customKey);
                    map.put(customKey, val);
                }

                config.setCustomFields(map);
            }

            String appName = GetAppName();
            String OSVersion = Build.VERSION.RELEASE;
            String appVersion = GetAppVersion();
            String deviceName = GetDeviceModelName();
            String language = Locale.getDefault().getDisplayLanguage();

            // Custom fields may still be null if the JSON had none, so a map is created for the
            // defaults. Values from the JSON take precedence: given customFields {"device":"X"},
            // device stays X and only the other four keys are added.
            if (config.getCustomFields() == null) config.setCustomFields(new HashMap<String, String>());
            if (!config.getCustomFields().containsKey("app_name")) { config.getCustomFields().put("app_name", appName); }
            if (!config.getCustomFields().containsKey("os_version")) { config.getCustomFields().put("os_version", OSVersion); }
            if (!config.getCustomFields().containsKey("device")) { config.getCustomFields().put("device", deviceName); }
            if (!config.getCustomFields().containsKey("app_version")) { config.getCustomFields().put("app_version", appVersion); }
            if (!config.getCustomFields().containsKey("langugae")) { config.getCustomFields().put("langugae", language); }


            Log("Start init uservoice");

            UserVoice.init(config, UnityPlayer.currentActivity);        }
        catch (Exception e)
        {
            // A message-less exception logs as "UserVoiceAPI-null".
            Log(e.getMessage());
        }

    }

    /**
     * Returns the label of this app's own package. It returns an empty string if the package
     * lookup fails, and "Unknown" if no info comes back.
     */
    private static String GetAppName()
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;


        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        return (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * Returns the versionName of this app's package, or an empty string if the lookup fails.
     */
    public static String GetAppVersion()
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        return packageInfo.versionName;
    }

    /**
     * Avoids repeating the manufacturer in the name. With manufacturer "Abc", model "Abc 5" is
     * returned as is, while model "Z9" becomes "Abc Z9". The prefix check is case-sensitive.
     */
    public static String GetDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Show uservoice in full flow
     */
    public static void ShowUserVoice()
    {
        UserVoice.launchUserVoice(UnityPlayer.currentActivity);
    }

    /**
     * Show uservoice forum
     */
    public static void ShowUserVoiceForum()
    {
        UserVoice.launchForum(UnityPlayer.currentActivity);
    }

    /**
     * Show uservoice contact us form
     */
    public static void ShowUserVoiceContactUsForm()
    {
        UserVoice.launchContactUs(UnityPlayer.currentActivity);
    }

    /**
     * Show uservoice new idea
     */
    public static void ShowUserVoiceNewIdea()
    {
        UserVoice.launchPostIdea(UnityPlayer.currentActivity);
    }

    /**
     * Writes to logcat under the same "Unity" tag as FlurryAPI, prefixed with the class name.
     */
    public static void Log(String msg)
    {
        Log.d("Unity", "UserVoiceAPI-" + msg);
    }
}
