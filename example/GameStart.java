/*
 * Drives the plugins end to end under Robolectric, in the order Android and the game's scripts
 * would. A local analytics server starts, and the example manifest is pointed at it. The launcher
 * activity is set up, and each plugin is initialized and then given the manifest. The run then
 * shows both ad kinds, sends one event, pauses and resumes, and prints every message to the game
 * and every batch the server got.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralvidor.GameRun;
import com.ralvidor.darkmatter.DarkMatterUnityPlugin;
import com.ralvidor.darkmatter.ads.Ads;
import com.ralvidor.darkmatter.ads.AdsUnityActivity;
import com.ralvidor.darkmatter.ads.AdsUnityPlugin;
import com.ralvidor.darkmatter.push.PushUnityPlugin;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.MagicUnityPlugin;
import com.ralvidor.magic.analytics.AnalyticsAPI;
import com.ralvidor.magic.analytics.AnalyticsUnityPlugin;
import com.ralvidor.magic.server.AnalyticsServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does what Android and the game's C# scripts do, in order, and prints what the game
 * would receive and what the analytics server got.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() throws Exception {
        AnalyticsServer server = AnalyticsServer.start();
        JSONObject manifest = new JSONObject(new String(Files.readAllBytes(Paths.get("example/manifest.json")), StandardCharsets.UTF_8));
        // The manifest's analytics URL is replaced by the local server's, so the batches this run
        // produces land in server.getBatches().
        manifest.getJSONObject("analytics").put("analyticsurl", server.getUrl());
        String manifestJson = manifest.toString();

        // Android: the player has granted storage, and the launcher activity starts.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<AdsUnityActivity> activity = Robolectric.buildActivity(AdsUnityActivity.class).setup();

        // The game's scripts.
        DarkMatterUnityPlugin.init("example-game", "example-token", true);
        DarkMatterUnityPlugin.externallySetManifest(manifestJson);
        MagicUnityPlugin.init("example-game", "player-1", "example-token", true);
        MagicUnityPlugin.externallySetManifest(manifestJson);
        AnalyticsUnityPlugin.initializeFlurry("example-flurry-key");
        PushUnityPlugin.init("PushListener");
        AdsUnityPlugin.init("AdsListener", "2019.4");

        // Blocks until both the interstitial and the rewarded video report ready, with a limit of
        // 10, so the show calls below have an ad loaded.
        GameRun.idleUntil(10, () -> Ads.isAdReady() && Ads.isRewardedVideoAdReady());
        Ads.showAd("main");
        // Each show is followed by a wait for its dismissal message to the game, so the next show
        // starts only after the previous ad has closed.
        GameRun.idleUntil(10, () -> GameRun.hasUnityMessage("AdsListener._onAdDismissed"));
        Ads.showRewardedVideoAd("reward");
        GameRun.idleUntil(10, () -> GameRun.hasUnityMessage("AdsListener._onRewardedVideoAdDismissed"));

        AnalyticsAPI.Instance().SendAnalyticsEvent("level", "start", null, null, "1");
        Thread.sleep(1200);
        activity.pause();
        // Magic is paused and resumed by its own calls, each made right after the activity's.
        Magic.onPause();
        activity.resume();
        Magic.onResume();
        // Matches against the text of all batches together, so any event or field containing
        // RESUME ends the wait.
        GameRun.idleUntil(20, () -> server.getBatches().toString().contains("RESUME"));

        System.out.println("---- messages to the game ----");
        for (String line : GameRun.unityMessages()) {
            System.out.println(line);
        }
        System.out.println("---- batches the analytics server got ----");
        for (JSONObject batch : server.getBatches()) {
            System.out.println(batch);
        }
        server.stop();
    }
}
