/*
 * Tests the ad flow around screen hand-offs. loadSequenceAd must show a loading dialog, move on to
 * the next screen, finish the current one, and advance a stored position through the configured
 * sequence. Without priority or sequence it must move on at once. The tests also check that the
 * banner appears only while connected, that app start requests an app-open ad, that ads which fail
 * to show still let the flow go on, and that an empty config file gives a null response. Ad
 * configuration lives in the static Constant.adResponse, which the tests set directly and tearDown
 * clears.
 */
package com.belrotor.videokitnew.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.belrotor.videokitnew.MyApplication;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.TestMedia;
import com.belrotor.videokitnew.activity.EditorActivity;
import com.belrotor.videokitnew.activity.MainActivity;
import com.belrotor.videokitnew.activity.SplashActivity;
import com.belrotor.videokitnew.activity.VideoReverseActivity;
import com.belrotor.videokitnew.model.model.AdResponse;
import com.belrotor.videokitnew.model.model.AdsCallMethod;
import com.belrotor.videokitnew.model.model.AppOpenManager;
import com.belrotor.videokitnew.model.model.MainApi;
import com.belrotor.videokitnew.network.PreferenceConnector;
import com.belrotor.videokitnew.start.StartTest;
import com.belrotor.videokitnew.utils.Constant;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import adserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // adResponse is static, so it is cleared after each test to keep one test's config out of
        // the next.
        Constant.adResponse = null;
    }

    /** An editor screen, as the editor opens it, whose save hands off through AdsCallMethod. */
    private VideoReverseActivity screen(File video) {
        // Started from the application context rather than from an editor activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoReverseActivity.class);
        return Robolectric.buildActivity(VideoReverseActivity.class, intent.putExtra("VideoPath", video.getPath())).setup().get();
    }

    private static List<String> logs(String tag, String skipPrefix) {
        // Keeps the messages logged under the tag, in order, except those that start with the
        // given prefix.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg)
                .filter(m -> !m.startsWith(skipPrefix)).collect(Collectors.toList());
    }

    @Test
    public void interstitialSequenceRotatesGoogleFacebookAndGoesOn() throws Exception {
        // Loads the app's config from the config server's default folder. Gson maps it straight
        // onto AdResponse.
        Constant.adResponse = new Gson().fromJson(Files.readString(
                new File(ConfigServer.DEFAULT_CONFIGS, "com.belrotor.videokitnew.json").toPath()), AdResponse.class);
        File video = TestMedia.video(tmp.newFile("in.mp4"), 64, 48, 1, false);
        // Three saves in a row. The stored AdsPosition goes 1, 2, 1, so the position wraps after
        // two steps.
        for (int position : new int[]{1, 2, 1}) {
            VideoReverseActivity screen = screen(video);
            AdsCallMethod.loadSequenceAd(screen, new Intent(screen, EditorActivity.class));
            // The dialog is already showing, and no screen has started, before the looper runs the
            // ad callbacks.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertNull(shadowOf(screen).peekNextStartedActivity());
            // Running the posted callbacks ends the load, which closes the dialog and starts the
            // editor.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(loading.isShowing());
            assertEquals(EditorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
            assertEquals(position, PreferenceConnector.readInteger(screen, "AdsPosition", 0));
        }
        // The expected log alternates between the two sequence entries, with one load and its
        // failure per save.
        assertEquals(Arrays.asList("getNextAds Load: g", "No fill.", "getNextAds Load: f",
                "Interstitial ad failed to load: No fill", "getNextAds Load: g", "No fill."), logs("AdsCallMethod", "on"));
    }

    @Test
    public void withoutConfigPriorityOrSequenceTheNextScreenOpensAtOnce() throws Exception {
        File video = TestMedia.video(tmp.newFile("in.mp4"), 64, 48, 1, false);
        // Gson's default lenient parsing accepts the single quotes. The literal "null" makes
        // adResponse null. The second config has priority 0, and the third has no sequence.
        for (String config : new String[]{"null", "{'Flags':{'ads_priority':{'value':0},'ads_sequence':{'value':'g'}}}",
                "{'Flags':{'ads_priority':{'value':1}}}"}) {
            Constant.adResponse = new Gson().fromJson(config, AdResponse.class);
            VideoReverseActivity screen = screen(video);
            AdsCallMethod.loadSequenceAd(screen, new Intent(screen, EditorActivity.class));
            assertEquals(EditorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // No loading dialog was ever created in any of the three cases.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerOnlyWhenConnected() {
        ViewGroup banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.native_banner_ad_container);
        // With the default network, the banner container is shown and holds an AdView.
        assertTrue(banner.isShown() && banner.getChildAt(0) instanceof AdView);
        // Removing the active network makes the next MainActivity leave the container empty.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.native_banner_ad_container);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void appStartFetchesAppOpenAd() throws Exception {
        // The manifest's provider starts ProcessLifecycleOwner on a device; Robolectric installs no providers itself.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Starting the splash screen with the lifecycle owner running triggers the app-open ad
        // request.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The ad callbacks run on background tasks, so the test waits for them before reading the
        // log.
        StartTest.awaitAsyncTasks();
        assertEquals(Arrays.asList("not Ad Available: ", "onAdFailedToLoad: No fill."), logs("AppOpenManager", "onActivity"));
    }

    /** Google ads that load and then fail to show (the SDK stand-ins answer "no fill"). */
    @Implements(InterstitialAd.class)
    public static class ShadowShowFails {
        @Implementation
        protected static void load(Context context, String id, AdRequest request, InterstitialAdLoadCallback callback) {
            // Reports a loaded ad at once. The ad's show fails through the callback stored
            // earlier, so setFullScreenContentCallback must be called before show.
            callback.onAdLoaded(new InterstitialAd() {
                FullScreenContentCallback content;
                public void setFullScreenContentCallback(FullScreenContentCallback callback) { content = callback; }
                public void show(Activity activity) { content.onAdFailedToShowFullScreenContent(new AdError("Not ready.")); }
            });
        }
    }

    @Implements(AppOpenAd.class)
    public static class ShadowAppOpenShowFails {
        /**
         * Counts every app-open load request made while this shadow is active.
         */
        static int loads;

        @Implementation
        protected static void load(Context context, String id, AdRequest request, int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
            loads++;
            callback.onAdLoaded(new AppOpenAd() {
                FullScreenContentCallback content;
                public void setFullScreenContentCallback(FullScreenContentCallback callback) { content = callback; }
                public void show(Activity activity) { content.onAdFailedToShowFullScreenContent(new AdError("Not ready.")); }
            });
        }
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.ads", shadows = {ShadowShowFails.class, ShadowAppOpenShowFails.class})
    public void adsThatFailToShowGoOn() throws Exception {
        Constant.adResponse = new Gson().fromJson("{'Flags':{'ads_priority':{'value':1},'ads_sequence':{'value':'g'}}}", AdResponse.class);
        VideoReverseActivity screen = screen(TestMedia.video(tmp.newFile("in.mp4"), 64, 48, 1, false));
        AdsCallMethod.loadSequenceAd(screen, new Intent(screen, EditorActivity.class));
        // The loaded interstitial failed to show, yet the dialog is closed and the editor starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(EditorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The app-open ad that failed to show gives way to a fresh one.
        AppOpenManager manager = new AppOpenManager((MyApplication) RuntimeEnvironment.getApplication());
        // Registers the screen as the current activity, which the show calls below use.
        manager.onActivityStarted(screen);
        manager.showAdIfAvailable();
        manager.showAdIfAvailable();
        // Two loads are counted across the manager's construction and both show calls.
        assertEquals(2, ShadowAppOpenShowFails.loads);
    }

    @Test
    public void emptyConfigAnswersNull() throws Exception {
        File configs = tmp.newFolder();
        // The config file exists but is empty.
        Files.writeString(new File(configs, "com.belrotor.videokitnew.json").toPath(), "");
        HttpServer server = ConfigServer.start(configs);
        List<AdResponse> got = new ArrayList<>();
        try {
            // The callback adds whatever MainApi delivers, so got records every answer.
            new MainApi(got::add).getApiCall(Robolectric.buildActivity(Activity.class).get());
            StartTest.awaitAsyncTasks();
        } finally {
            // The server is stopped even if the call or the wait throws.
            server.stop(0);
        }
        // Exactly one answer arrives, and it is null.
        assertEquals(Collections.singletonList(null), got);
    }
}
