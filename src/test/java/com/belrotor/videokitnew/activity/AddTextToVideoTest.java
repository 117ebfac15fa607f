/*
 * Robolectric tests of AddTextToVideo, reached by clicking the tool at adapter position 8 in
 * EditorActivity's list, over a real 640x480 one-second video made by ffmpeg. setUp feeds the
 * VideoView's prepared listener a MediaPlayer that reports 640x480, and the screen then shows its
 * text sticker. Tests open the sticker's edit dialog by double tap and draw the StickerView into a
 * bitmap to check colour and position. They also compare the first frame before and after save to
 * find where the text was burnt in. Static fields of AddTextToVideo and EditorActivity are read
 * and driven directly.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.TestMedia;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddTextToVideoTest {

    /**
     * The text colour expected after picking entry 2 of the colour grid.
     */
    private static final int RED = 0xFFF44336;
    private final File kit = new File(Environment.getExternalStorageDirectory(), "VideoKit");
    private File in;
    private AddTextToVideo screen;
    private StickerView stickers;
    /**
     * Reports a 640x480 video to the prepared listener without loading any media.
     */
    private final MediaPlayer mp = new MediaPlayer() {
        public int getVideoWidth() { return 640; }
        public int getVideoHeight() { return 480; }
    };

    @Before
    public void setUp() {
        in = TestMedia.video(new File(kit, "Video/in.mp4"), 640, 480, 1, false);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("VideoPath", in.getPath())).setup().get();
        // Scrolling first lays out the holder at position 8, so findViewHolderForAdapterPosition
        // does not return null.
        EditorActivity.mRecyclerView.scrollToPosition(8);
        idle();
        EditorActivity.mRecyclerView.findViewHolderForAdapterPosition(8).itemView.performClick();
        // The screen is started from the intent the editor fired, so it gets the editor's extras.
        screen = Robolectric.buildActivity(AddTextToVideo.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        shadowOf((VideoView) screen.findViewById(R.id.demovideoview)).getOnPreparedListener().onPrepared(mp);
        idle();
        stickers = screen.findViewById(R.id.sticker_view);
    }

    @Test
    public void textIsEditedAndBurntIntoTheVideo() {
        // Before any edit, the default text draws white ink in the middle third.
        assertTrue(count(render(), 0xFFFFFFFF) > 100);
        Dialog d = openDialog();
        EditText et = d.findViewById(R.id.et_save);
        assertEquals("Your Text", et.getText().toString());
        et.setText("Hello world from the beach");
        click(d, R.id.btn_color);
        ((ViewGroup) d.findViewById(R.id.grid_view_color)).getChildAt(2).performClick();
        click(d, R.id.btn_set_color);
        ((ViewGroup) d.findViewById(R.id.font_recycler_view)).getChildAt(2).performClick();
        // Grid entry 2 of the font list is this font file, and the EditText gets the same typeface
        // object.
        assertEquals("DejaVuSerifCondensed-Bold.ttf", AddTextToVideo.font_Name_check);
        assertSame(AddTextToVideo.defaultFont, et.getTypeface());
        click(d, R.id.btn_add_text_dialog);
        assertFalse(d.isShowing());
        assertEquals("Hello world from the beach", AddTextToVideo.defaultText);
        Bitmap shown = render();
        // No white is left and red is present, so the sticker was redrawn with the new text
        // colour.
        assertEquals(0, count(shown, 0xFFFFFFFF));
        assertTrue(count(shown, RED) > 100);
        // The text is fitted in the chosen font: its ink stays inside the 80-high sticker box.
        int top = shown.getHeight(), bottom = -1;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (shown.getPixel(x, y) == RED) { top = Math.min(top, y); bottom = y; }
            }
        }
        // The sticker box is centred vertically and 80 pixels high.
        int boxTop = (shown.getHeight() - 80) / 2;
        assertTrue(top + ".." + bottom, top >= boxTop && bottom < boxTop + 80);

        byte[] before = frame(in);
        screen.findViewById(R.id.btn_save).performClick();
        File[] pngs = new File(kit, "Sticker").listFiles();
        assertEquals(2, pngs.length);
        for (File png : pngs) {
            assertEquals(640, BitmapFactory.decodeFile(png.getPath()).getWidth());
        }
        Intent[] next = new Intent[1];
        // The FFmpeg run can be slow, so the wait allows up to 120 s.
        TestMedia.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 120000);
        assertEquals(EditorActivity.class.getName(), next[0].getComponent().getClassName());
        File out = new File(next[0].getStringExtra("VideoPath"));
        assertEquals(new File(kit, "Video"), out.getParentFile());
        assertTrue(out.getName().matches("VID_\\d+\\.mp4") && out.exists());
        assertEquals(0, new File(kit, "Sticker").list().length);
        assertTrue(EditorActivity.editorActivity.isFinishing());
        byte[] after = frame(out);
        // The text box is the middle 200x80 of the 320x240 view: x 120..520, y 160..320 of the frame.
        int inside = 0, outside = 0;
        for (int p = 0; p < 640 * 480; p++) {
            int x = p % 640, y = p / 640, diff = 0;
            for (int c = 0; c < 3; c++) {
                diff += Math.abs((before[3 * p + c] & 255) - (after[3 * p + c] & 255));
            }
            // A pixel counts as changed when its R, G and B differences add up to more than 150.
            if (diff > 150) {
                if (x >= 120 && x < 520 && y >= 160 && y < 320) inside++; else outside++;
            }
        }
        // Over 1000 pixels must change inside the box, and fewer than one twentieth of that number
        // outside it.
        assertTrue(inside + " " + outside, inside > 1000 && outside < inside / 20);
    }

    @Test
    public void dialogBranches() {
        Dialog d = openDialog();
        EditText et = d.findViewById(R.id.et_save);
        // Text made only of spaces is refused like empty text.
        et.setText("  ");
        click(d, R.id.btn_add_text_dialog);
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        et.setText("Ab c");
        // Each press of btn_cap toggles between all upper case and all lower case.
        click(d, R.id.btn_cap);
        assertEquals("AB C", et.getText().toString());
        click(d, R.id.btn_cap);
        assertEquals("ab c", et.getText().toString());

        click(d, R.id.btn_color);
        // The colour grid replaces the effect layout until btn_set_color.
        assertEquals(View.GONE, d.findViewById(R.id.text_effect_layout).getVisibility());
        ViewGroup grid = d.findViewById(R.id.grid_view_color);
        grid.getChildAt(3).performClick();
        grid.getChildAt(5).performClick();
        idle();
        for (int i = 0; i < AddTextToVideo.colorList.size(); i++) {
            // Only the last tapped entry, 5, stays selected, and only its cell has a
            // non-transparent background.
            assertEquals(i == 5, AddTextToVideo.colorList.get(i).isSelected());
            assertEquals(i == 5, ((ColorDrawable) grid.getChildAt(i).getBackground()).getColor() != 0);
        }
        assertEquals(AddTextToVideo.colorList.get(5).getColor(), AddTextToVideo.textcolor);
        click(d, R.id.btn_set_color);
        assertEquals(View.VISIBLE, d.findViewById(R.id.text_effect_layout).getVisibility());

        // The left button gives left-aligned text, the right button right-aligned.
        int[] buttons = {R.id.btn_left_text, R.id.btn_right_text};
        for (int i = 0; i < 2; i++) {
            click(d, buttons[i]);
            assertEquals(i == 0 ? Gravity.LEFT : Gravity.RIGHT, AddTextToVideo.etName.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            click(d, R.id.btn_add_text_dialog);
            Bitmap b = render();
            // The mean x of text-coloured pixels tells which side the text sits on: left of centre
            // for left alignment, right of centre for right.
            long sum = 0, n = 0;
            for (int x = 0; x < b.getWidth(); x++) {
                for (int y = 0; y < b.getHeight(); y++) {
                    if (b.getPixel(x, y) == AddTextToVideo.textcolor) { sum += x; n++; }
                }
            }
            assertTrue(i == 0 ? sum / n < b.getWidth() / 2 : sum / n > b.getWidth() / 2);
            // Adding the text closed the dialog, so it is opened again for the next button.
            d = openDialog();
        }
    }

    @Test
    public void preparedAgainKeepsOneStickerAndFailedSavesAreShown() {
        // A second prepared callback must not add a second sticker.
        shadowOf((VideoView) screen.findViewById(R.id.demovideoview)).getOnPreparedListener().onPrepared(mp);
        assertEquals(1, stickers.getStickerCount());

        // Without the input file, the FFmpeg run fails.
        in.delete();
        screen.findViewById(R.id.btn_save).performClick();
        TestMedia.assertSaveFailed(screen);

        // A video whose metadata can't be read has no rotation: save stops with a message.
        String unreadPath = new File(kit, "Video/unread.mp4").getPath();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadPath), new IllegalArgumentException());
        AddTextToVideo unread = Robolectric.buildActivity(AddTextToVideo.class,
                new Intent().putExtra("VideoPath", unreadPath)).setup().get();
        unread.findViewById(R.id.btn_save).performClick();
        assertEquals("the file is null", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private Dialog openDialog() {
        // A double tap at the sticker's centre. Events come at t, t+50, t+100 and t+150 ms, and
        // the second down/up pair has a down time 100 ms after the first.
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            long down = t + (i / 2) * 100;
            stickers.dispatchTouchEvent(MotionEvent.obtain(down, t + i * 50, actions[i], x, y, 0));
        }
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private Bitmap render() {
        // ARGB_8888, so getPixel returns exact colours for the equality checks.
        Bitmap b = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(b));
        return b;
    }

    /** Pixels of the colour in the middle third, clear of the icons at the sticker's corners. */
    private static int count(Bitmap b, int color) {
        int n = 0;
        // Only x from one third to two thirds of the width is scanned; y covers the full height.
        for (int x = b.getWidth() / 3; x < b.getWidth() * 2 / 3; x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    private static byte[] frame(File video) {
        File raw = new File(video.getPath() + ".rgb");
        // Decodes the first frame to raw rgb24: 3 bytes per pixel, 640·480·3 bytes for these
        // videos.
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-i", video.getPath(), "-frames:v", "1", "-f", "rawvideo",
                "-pix_fmt", "rgb24", raw.getPath());
        try {
            return Files.readAllBytes(raw.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
