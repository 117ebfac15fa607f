/*
 * Checks the crop screen on a 320x240 video. Touch drags are given in video pixels and mapped to
 * view coordinates. The chosen rectangle is read back through static fields of CropVideoView. Save
 * renders a new file beside the input, reopens the editor on it, and deletes the input, and
 * ffprobe confirms the output size. Before each screen opens, a frame taken by ffmpeg is
 * registered with the metadata retriever so the thumbnail can be built.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.TestMedia;
import com.belrotor.videokitnew.cropvideo.CropVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCropTest {

    private final File dir = new File(Environment.getExternalStorageDirectory(), "VideoKit/Video");
    private File input;
    private EditorActivity editor;
    private VideoCropActivity crop;
    private CropVideoView view;

    @Before
    public void openCropScreen() {
        // Every test starts on a fresh 320x240 input. Tests that need another video call open
        // again.
        open(TestMedia.video(new File(dir, "in.mp4"), 320, 240, 1, true));
    }

    private void open(File video) {
        input = video;
        // ThumbnailUtils (SDK 35) asks for the frame at half the duration (getFrameAtTime).
        long halfUs = TestMedia.durationMs(input) * 1000 / 2;
        File png = new File(dir.getParentFile(), "frame.png");
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-ss", halfUs / 1e6 + "", "-i", input.getPath(),
                "-frames:v", "1", png.getPath());
        // The frame is keyed by the absolute path and the same microsecond time that the thumbnail
        // request will use.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(input.getAbsolutePath()), halfUs,
                BitmapFactory.decodeFile(png.getPath()));
        editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("VideoPath", input.getPath())).setup().get();
        crop = Robolectric.buildActivity(VideoCropActivity.class,
                new Intent(editor, VideoCropActivity.class).putExtra("VideoPath", input.getPath())).setup().get();
        view = crop.findViewById(R.id.CropImageView);
    }

    private void pick(int position) {
        RecyclerView list = crop.findViewById(R.id.crop_recycler_view);
        // Scrolling and then idling the looper lays out the target item, so a holder exists for it
        // even off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Drags from one point to another, both given in video pixels. */
    private void drag(float x1, float y1, float x2, float y2) {
        // Fit-centre mapping. For an 800x480 view, s is min(2.5, 2) = 2, ox is (800 - 640) / 2 =
        // 80 and oy is 0, so video point (10, 10) becomes (100, 20).
        float s = Math.min(view.getWidth() / 320f, view.getHeight() / 240f);
        float ox = (view.getWidth() - 320 * s) / 2, oy = (view.getHeight() - 240 * s) / 2;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = i == 0 ? x1 : x2, y = i == 0 ? y1 : y2;
            // All three events share one timestamp. DOWN goes to the start point, and MOVE and UP
            // both go to the end point.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], ox + x * s, oy + y * s, 0));
        }
    }

    private void assertRect(int x, int y, int w, int h) {
        // The rectangle is read from the static fields only after this call.
        view.getCroppedImage();
        assertArrayEquals(new int[]{x, y, w, h},
                new int[]{CropVideoView.X, CropVideoView.Y, CropVideoView.MINUS_W, CropVideoView.MINUS_H});
    }

    /** Saves and checks the new video's place and its size. */
    private void save(int width, int height) {
        crop.findViewById(R.id.btn_save).performClick();
        // A one-element array lets the lambda keep the intent it takes. Because
        // getNextStartedActivity removes the intent, it cannot be fetched a second time.
        Intent[] next = new Intent[1];
        TestMedia.waitFor(() -> (next[0] = shadowOf(crop).getNextStartedActivity()) != null, 60000);
        assertEquals(EditorActivity.class.getName(), next[0].getComponent().getClassName());
        File out = new File(next[0].getStringExtra("VideoPath"));
        assertTrue(out.getName(), out.getName().matches("VID_\\d+\\.mp4") && out.getParentFile().equals(input.getParentFile()));
        assertTrue(editor.isFinishing());
        assertFalse(input.exists());
        assertEquals(width + "", TestMedia.probe(out, "v:0", "width"));
        assertEquals(height + "", TestMedia.probe(out, "v:0", "height"));
    }

    @Test
    public void sixteenNinePresetCropsTheVideo() {
        // Before any preset is picked, the crop covers the whole 320x240 frame.
        assertEquals(320, view.getCroppedImage().getWidth());
        assertEquals(240, view.getCroppedImage().getHeight());
        // Position 7 gives a 16:9 crop, so 320 wide becomes 180 high.
        pick(7);
        save(320, 180);
    }

    @Test
    public void originalPresetOfARotatedVideoKeepsTheWholeShownFrame() {
        File phone = new File(dir, "phone.mp4");
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-i", input.getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=90", phone.getPath());
        TestMedia.register(phone);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(phone.getPath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        open(phone);
        pick(1);
        // The preset at position 1 keeps the whole shown frame, which for the rotated video is
        // 240x320.
        assertRect(0, 0, 240, 320);
        save(240, 320);
    }

    @Test
    public void failedSaveIsShownAndKeepsTheScreen() {
        // The input is deleted after the screen opened, so only the save step meets the missing
        // file.
        input.delete();
        crop.findViewById(R.id.btn_save).performClick();
        TestMedia.assertSaveFailed(crop);
    }

    @Test
    public void customDraggedRectangleCropsToItsSize() {
        drag(0, 0, 40, 20);
        // Dragging the top-left corner from (0,0) to (40,20) leaves a 280x220 rectangle at
        // (40,20).
        assertRect(40, 20, 280, 220);
        save(280, 220);
    }

    @Test
    public void rectangleKeepsRatioAndStaysInsideImage() {
        pick(7);
        // The 16:9 crop is centred: (240 - 180) / 2 = 30.
        assertRect(0, 30, 320, 180);
        drag(320, 210, 256, 210); // corner
        // Dragging the corner to x = 256 gives width 256 and height 256 × 9 / 16 = 144.
        assertRect(0, 30, 256, 144);
        drag(0, 100, 64, 100); // left edge: height follows, centred
        // The width becomes 256 - 64 = 192 and the height 192 × 9 / 16 = 108. The old vertical
        // centre, 30 + 72 = 102, is kept, so y = 102 - 54 = 48.
        assertRect(64, 48, 192, 108);
        drag(160, 102, 1160, 1102); // move far off: stops at the border
        // The drag starts at the rectangle's centre (160, 102). The rectangle stops at x = 320 -
        // 192 = 128 and y = 240 - 108 = 132.
        assertRect(128, 132, 192, 108);
        drag(128, 132, -872, -868); // grow far: largest 16:9 that fits
        // The bottom edge stays at 132 + 108 = 240. Full width 320 gives height 180, so y = 60.
        assertRect(0, 60, 320, 180);
        pick(0); // custom: free, clamped to the image
        drag(0, 60, -50, -940);
        // Free mode clamps the dragged corner to (0,0), so the rectangle becomes the whole 320x240
        // image.
        assertRect(0, 0, 320, 240);
        drag(320, 240, 200, 200);
        // Without a ratio, the corner lands exactly at (200, 200).
        assertRect(0, 0, 200, 200);
    }
}
