/*
 * Stand-in for UserVoice's SDK (a help-desk service, not rebuilt here): init logs the config and
 * each launch logs the screen asked for with the site, tag "UserVoice".
 */
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class UserVoice {
    private static final String TAG = "UserVoice";
    private static Config sConfig;

    public static void init(Config config, Context context) {
        sConfig = config;
        Log.i(TAG, "init " + config);
    }

    public static void launchUserVoice(Context context) { launch("portal"); }
    public static void launchForum(Context context) { launch("forum"); }
    public static void launchContactUs(Context context) { launch("contact"); }
    public static void launchPostIdea(Context context) { launch("idea"); }

    private static void launch(String screen) {
        Log.i(TAG, "launch " + screen + " " + (sConfig == null ? null : sConfig.getSite()));
    }
}
