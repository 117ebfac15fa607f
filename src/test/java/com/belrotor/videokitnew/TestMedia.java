package com.belrotor.videokitnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Real media made with ffmpeg, and the Robolectric media shadows told what ffprobe reads of it. */
public final class TestMedia {

    private TestMedia() {
    }

    /** Runs a command and returns what it printed; fails the test on a non-zero exit. */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(out, 0, process.waitFor());
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A test-pattern video of the given size and length, with a sine tone when audio is true. */
    public static File video(File file, int width, int height, double seconds, boolean audio) {
        file.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=10:duration=" + seconds));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "mpeg4", "-pix_fmt", "yuv420p", file.getPath()));
        run(cmd.toArray(new String[0]));
        return register(file);
    }

    /** A sine tone of the given length, encoded by the file's extension. */
    public static File audio(File file, double seconds) {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, file.getPath());
        return register(file);
    }

    /** One stream entry of ffprobe, e.g. probe(f, "v:0", "width"); "" when the stream is absent. */
    public static String probe(File file, String stream, String entry) {
        return run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=" + entry,
                "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    public static long durationMs(File file) {
        String s = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "default=nw=1:nk=1",
                file.getPath()).trim();
        return Math.round(Double.parseDouble(s) * 1000);
    }

    /**
     * Gives MediaMetadataRetriever (by path and by Uri) and MediaPlayer the file's real size,
     * rotation and duration, as read by ffprobe.
     */
    public static File register(File file) {
        String path = file.getPath();
        String duration = String.valueOf(durationMs(file));
        String width = probe(file, "v:0", "width");
        List<DataSource> sources = Arrays.asList(DataSource.toDataSource(path),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)));
        for (DataSource source : sources) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            if (!width.isEmpty()) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                        probe(file, "v:0", "height"));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            }
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
        }
        return file;
    }

    /** Runs the main looper until the condition holds, as ffmpeg's callbacks arrive there. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out after " + timeoutMs + " ms");
    }

    /** Waits for the screen's FFmpeg run to fail; its dialog is then gone, the failure shown, the screen kept. */
    public static void assertSaveFailed(Activity screen) {
        waitFor(() -> ShadowLog.getLogsForTag(com.arthenica.mobileffmpeg.Config.TAG).stream()
                .anyMatch(l -> l.msg.contains("failed with returnCode")), 60000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
