/*
 * Checks the brightness screen. A raised slider value must produce a measurably brighter output,
 * which is then opened in a new editor while the input is deleted and the old editor finishes. A
 * missing input must fail without leaving the screen, and a portrait input saved at the default
 * setting must hand back the input untouched. Brightness is measured with ffmpeg's signalstats
 * filter, and the shader text of the effect classes is checked directly.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.TestMedia;
import com.belrotor.videokitnew.view.BrightnessEffect;
import com.belrotor.videokitnew.view.NoEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoBrightnessActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own input file at the same
     * path.
     */
    private final File in = TestMedia.video(
            new File(Environment.getExternalStorageDirectory(), "VideoKit/Video/in.mp4"), 160, 120, 1, false);
    private EditorActivity editor;

    /**
     * Opens an editor first so the tests can check whether that editor finishes once the
     * brightness screen saves.
     */
    private VideoBrightnessActivity open() {
        editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("VideoPath", in.getPath())).setup().get();
        return Robolectric.buildActivity(VideoBrightnessActivity.class,
                new Intent(editor, VideoBrightnessActivity.class).putExtra("VideoPath", in.getPath())).setup().get();
    }

    /**
     * Averages YAVG, the mean luma of each frame, over all frames. Substring 23 skips the prefix
     * "lavfi.signalstats.YAVG=", which is 23 characters long. getAsDouble throws if no line
     * matched.
     */
    private static double luma(File f) {
        return Arrays.stream(TestMedia.run("ffmpeg", "-v", "error", "-i", f.getPath(), "-vf",
                        "signalstats,metadata=print:file=-", "-f", "null", "-").split("\n"))
                .filter(l -> l.startsWith("lavfi.signalstats.YAVG="))
                .mapToDouble(l -> Double.parseDouble(l.substring(23))).average().getAsDouble();
    }

    @Test
    public void brighterSaveRunsLutyuvAndOpensEditorOnOutput() {
        double inLuma = luma(in);
        VideoBrightnessActivity screen = open();
        // A 160x120 input with no rotation is shown on the landscape surface only.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mVideoSurfaceViewL).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.mVideoSurfaceViewP).getVisibility());

        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(15);
        screen.findViewById(R.id.btn_save).performClick();
        // The render runs off the main thread, so the test waits up to 60000 for the next screen
        // to be started.
        TestMedia.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 60000);

        String out = shadowOf(screen).getNextStartedActivity().getStringExtra("VideoPath");
        assertTrue(out, out.matches(".*/VideoKit/Video/VID_\\d+\\.mp4"));
        // The output's average luma must exceed the input's by more than 20.
        assertTrue(luma(new File(out)) > inLuma + 20);
        assertFalse(in.exists());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedSaveDismissesDialogAndKeepsScreen() {
        VideoBrightnessActivity screen = open();
        // The file is deleted after the screen has opened, so only the save step meets the missing
        // input.
        in.delete();
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(15);
        screen.findViewById(R.id.btn_save).performClick();
        TestMedia.assertSaveFailed(screen);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void portraitVideoAtFactorOneReopensInput() {
        // A rotation of 90 makes the screen treat the video as portrait.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(in.getPath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        VideoBrightnessActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mVideoSurfaceViewP).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.mVideoSurfaceViewL).getVisibility());

        // The slider is left untouched, so save only reopens the editor on the unchanged input.
        // One idle of the main looper is enough, with no polling.
        screen.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(in.getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("VideoPath"));
        assertTrue(in.exists());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shadersCarryTheirFactor() {
        // The factor appears in the shader as a multiplier of the RGB channels, printed as given,
        // for example 1.5 and 0.3.
        assertTrue(new BrightnessEffect(1.5f).getShader().contains("color.rgb * 1.5"));
        assertTrue(new BrightnessEffect(0.3f).getShader().contains("color.rgb * 0.3"));
        // With no effect, the shader must contain no multiplication at all.
        assertFalse(new NoEffect().getShader().contains("*"));
    }
}
