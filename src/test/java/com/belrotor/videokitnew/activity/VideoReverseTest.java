/*
 * Checks the reverse screen. Clips are generated with ffmpeg, opened in an editor, and the reverse
 * icon is tapped. The started intent is launched, and the video view's prepared callback is fired
 * by hand with the probed size. A successful save must reopen the editor on a silent file in the
 * same folder whose first frame matches the input's last frame. A failed save must leave both
 * screens open.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp")
public class VideoReverseTest {

    private final File dir = new File(Environment.getExternalStorageDirectory(), "VideoKit/Video");
    private EditorActivity editor;

    /**
     * Builds a test-pattern video with a sine audio track, so a silent result shows that the sound
     * was dropped.
     */
    private File clip(String name, String size, int rate, int seconds) {
        File f = new File(dir, name);
        dir.mkdirs();
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=" + rate
                + ":duration=" + seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "mpeg4", "-b:v",
                "64k", f.getPath());
        return TestMedia.register(f);
    }

    /** Editor on the video, tap on the reverse icon, the started screen prepared at the video's size. */
    private VideoReverseActivity openReverse(File video) {
        int w = Integer.parseInt(TestMedia.probe(video, "v:0", "width"));
        int h = Integer.parseInt(TestMedia.probe(video, "v:0", "height"));
        editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("VideoPath", video.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) editor.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(9).itemView.performClick();
        VideoReverseActivity reverse = Robolectric.buildActivity(VideoReverseActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // The listener is called directly with a MediaPlayer whose size getters return the probed
        // width and height.
        shadowOf((VideoView) reverse.findViewById(R.id.demovideoview)).getOnPreparedListener().onPrepared(new MediaPlayer() {
            public int getVideoWidth() { return w; }
            public int getVideoHeight() { return h; }
        });
        return reverse;
    }

    private File result(VideoReverseActivity reverse) {
        reverse.findViewById(R.id.btn_save).performClick();
        // Polls for up to 60000 until the render has started the next screen.
        TestMedia.waitFor(() -> shadowOf(reverse).peekNextStartedActivity() != null, 60000);
        Intent next = shadowOf(reverse).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertTrue(reverse.isFinishing());
        File out = new File(next.getStringExtra("VideoPath"));
        assertEquals(dir, out.getParentFile());
        assertTrue(out.getName().matches("VID_\\d+\\.mp4"));
        // No audio stream means the probe prints nothing for codec_type.
        assertEquals("", TestMedia.probe(out, "a", "codec_type"));
        return out;
    }

    private byte[] firstFrame(File video, String filter) throws Exception {
        File raw = new File(dir, "frame.raw");
        // Writes one frame as 8-bit grey raw pixels, so a 160x120 frame gives 19200 bytes.
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-i", video.getPath(), "-vf", filter, "-frames:v", "1",
                "-pix_fmt", "gray", "-f", "rawvideo", raw.getPath());
        byte[] bytes = Files.readAllBytes(raw.toPath());
        raw.delete();
        return bytes;
    }

    @Test
    public void saveOpensEditorOnReversedSilentCopy() throws Exception {
        File in = clip("my clip.mp4", "160x120", 2, 2);
        // Reversing the input makes its first frame the input's last one, which is the expected
        // first frame of the output.
        byte[] last = firstFrame(in, "reverse");
        File out = result(openReverse(in));
        assertFalse(in.exists());
        byte[] first = firstFrame(out, "null");
        assertEquals(last.length, first.length);
        long diff = 0;
        for (int i = 0; i < last.length; i++) {
            // The mask reads each byte as 0 to 255 rather than as a signed value.
            diff += Math.abs((last[i] & 0xff) - (first[i] & 0xff));
        }
        // The mean absolute difference per pixel must stay under 2. For 19200 bytes the sum must
        // stay under 38400.
        assertTrue("mean diff " + diff / (double) last.length, diff < 2L * last.length);
    }

    @Test
    public void failedCommandKeepsScreenAndWideLongVideoIsScaledFirst() {
        File gone = clip("gone.mp4", "160x120", 2, 1);
        VideoReverseActivity failing = openReverse(gone);
        // The clip is deleted after the screen opened, so only the save command fails.
        gone.delete();
        failing.findViewById(R.id.btn_save).performClick();
        TestMedia.assertSaveFailed(failing);
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(failing).getNextStartedActivity());

        // A 720x404 clip at 1 frame per second lasting 26 seconds must come out 320 wide.
        File out = result(openReverse(clip("wide clip.mp4", "720x404", 1, 26)));
        assertEquals("320", TestMedia.probe(out, "v:0", "width"));
        // Only the output may remain in the folder: both inputs were deleted and nothing else was
        // left behind.
        assertArrayEquals(new String[]{out.getName()}, dir.list());
    }
}
