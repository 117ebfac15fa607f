/*
 * Drives the app's start-up path under Robolectric against a local config server. Each launch
 * serves a folder of per-app JSON configs, builds the splash screen, waits for its background work
 * and the main looper, and reports which activity the splash started. Other tests follow the flow
 * onward through the get-started screen, home, the editor handoff and the exit dialog. The server
 * handle and the static Constant.adResponse are reset after each test.
 */
package com.belrotor.videokitnew.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.TestMedia;
import com.belrotor.videokitnew.activity.EditorActivity;
import com.belrotor.videokitnew.activity.MainActivity;
import com.belrotor.videokitnew.activity.SplashActivity;
import com.belrotor.videokitnew.model.model.AdResponse;
import com.belrotor.videokitnew.network.PreferenceConnector;
import com.belrotor.videokitnew.trandinapp.GetStartedActivity;
import com.belrotor.videokitnew.utils.Constant;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder configs = new TemporaryFolder();
    private HttpServer server;
    private SplashActivity splash;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Constant.adResponse is static and outlives the activity, so clearing it keeps one test's
        // config from satisfying another test's assertions.
        Constant.adResponse = null;
    }

    /** Launches the app from its splash with the config server serving the folder; gives what it opened. */
    private String launch(File folder) throws Exception {
        server = ConfigServer.start(folder);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitAsyncTasks();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Null means the splash started no activity, as when the server answers 404 for the app
        // id.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** MainApi's AsyncTask runs on the serial executor: a task queued after it runs once it is done. */
    public static void awaitAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        // Fails the test instead of hanging if the queue has not drained within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Idling the main looper runs whatever the finished task posted back, such as its
        // onPostExecute, before the caller looks at started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        String reached = launch(ConfigServer.DEFAULT_CONFIGS);
        System.out.println("Reached: " + reached);
        assertEquals(GetStartedActivity.class.getName(), reached);
        assertTrue(splash.isFinishing());
        String saved = PreferenceConnector.getPreferences(splash).getString("AD_RESPONSE", null);
        // Checks both the config kept in memory and the JSON the splash saved under AD_RESPONSE,
        // parsed back with Gson, so the two copies must agree.
        for (AdResponse config : new AdResponse[]{Constant.adResponse, new Gson().fromJson(saved, AdResponse.class)}) {
            assertEquals("1", config.getFlags().getGet_started().getValue());
            assertEquals(1, config.getFlags().getAds_priority().getValue());
            assertEquals("g,f", config.getFlags().getAds_sequence().getValue());
        }
    }

    @Test
    public void getStartedZeroOpensHomeAndUnknownAppIdStaysOnSplash() throws Exception {
        // The temporary folder starts empty, so the server answers 404; the splash then starts
        // nothing, stays open and caches no config.
        assertNull(launch(configs.getRoot()));
        assertFalse(splash.isFinishing());
        assertNull(Constant.adResponse);
        // The first server still holds port 80, so it must be stopped before launch starts
        // another.
        server.stop(0);
        // A config named after the app id with get_started "0" sends the splash to MainActivity
        // instead of GetStartedActivity.
        Files.writeString(new File(configs.getRoot(), "com.belrotor.videokitnew.json").toPath(),
                "{\"Flags\":{\"get_started\":{\"Summary\":\"\",\"value\":\"0\"}}}");
        assertEquals(MainActivity.class.getName(), launch(configs.getRoot()));
    }

    @Test
    public void getStartedButtonOpensHome() {
        GetStartedActivity screen = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        screen.findViewById(R.id.btn_get_started).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeEditsACopyAndExits() throws Exception {
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        original.getParentFile().mkdirs();
        Files.write(original.toPath(), new byte[]{1, 2, 3, 4, 5});
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_pick_video).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The pick button starts an intent that carries the GET_CONTENT request for videos in
        // EXTRA_INTENT, as a chooser does.
        Intent content = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("video/*", content.getType());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        // The copy is made off the main thread, so the test polls for up to 10 seconds, peeking so
        // the intent is still there to take next.
        TestMedia.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("VideoPath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoKit/Video"), copy.getParentFile());
        // The editor gets a path to a copy in VideoKit/Video holding the original's five bytes,
        // not the picked file itself.
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The first back press shows the exit dialog; Rate closes it and opens the app's store
        // page.
        exit.findViewById(R.id.btnRate).performClick();
        assertFalse(exit.isShowing());
        assertEquals("market://details?id=com.belrotor.videokitnew", shadowOf(home).getNextStartedActivity().getDataString());
        home.onBackPressed();
        // A second back press shows the dialog again, and closeApp finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeApp).performClick();
        assertTrue(home.isFinishing());
    }
}
