/*
 * Robolectric tests of AddMusicActivity, opened over an EditorActivity on a video path. The
 * device's audio list is a RoboCursor of MediaStore rows. open records every MediaPlayer created
 * and makes illegal-state calls behave as they do on a device, so tests can check which players
 * were released. The media files are real, made by ffmpeg through TestMedia, so saving runs real
 * FFmpeg work and the tests wait on the main looper for its result. The tests cover listing,
 * preview, trimming and a successful mux, then a save with no track, a failed mux and asset
 * copying.
 */
package com.belrotor.videokitnew.activity;

import static android.provider.MediaStore.Audio.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.TestMedia;
import com.belrotor.videokitnew.view.VideoSliceSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMusicActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final File ext = Environment.getExternalStorageDirectory();
    private EditorActivity editor;
    /**
     * Holds the players in creation order, so the newest is last.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private AddMusicActivity open(String videoPath, Object[]... rows) {
        // onResume's start() on an unprepared player is an error callback on a device, not a crash.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        RoboCursor cursor = new RoboCursor();
        // The column order must match row(): path, name, duration, date added, album, album id,
        // artist.
        cursor.setColumnNames(Arrays.asList(DATA, DISPLAY_NAME, DURATION, DATE_ADDED, ALBUM, ALBUM_ID, ARTIST));
        cursor.setResults(rows);
        Intent in = new Intent(app, EditorActivity.class).putExtra("VideoPath", videoPath);
        // The editor is kept so tests can check that a successful save finishes it and a failed
        // one does not.
        editor = Robolectric.buildActivity(EditorActivity.class, in).setup().get();
        in = new Intent(editor, AddMusicActivity.class).putExtra("VideoPath", videoPath);
        ActivityController<AddMusicActivity> controller = Robolectric.buildActivity(AddMusicActivity.class, in);
        // Robolectric's MediaStore provider would answer before the cursor.
        ShadowContentResolver.registerProviderInternal("media", null);
        // Set before setup, because setup runs the activity's creation, which queries the list.
        shadowOf(controller.get().getContentResolver()).setCursor(EXTERNAL_CONTENT_URI, cursor);
        return controller.setup().get();
    }

    private static Object[] row(File file, long duration) {
        // Duration is in milliseconds, as a long.
        return new Object[]{file.getPath(), file.getName(), duration, "0", "album", 1, "artist"};
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapPreviewsAndSaveMuxesTrackFromLeftThumbIntoVideo() {
        File video = TestMedia.video(new File(ext, "VideoKit/Video/in.mp4"), 160, 120, 6, true);
        File a = TestMedia.audio(new File(ext, "Music/a.mp3"), 5);
        File b = TestMedia.audio(new File(ext, "Music/b.mp3"), 3);
        // Only two of the four rows are expected in the list: the row with zero duration and the
        // row for a file that doesn't exist are left out.
        AddMusicActivity act = open(video.getPath(), row(a, 5000), row(b, 3000), row(b, 0),
                row(new File(ext, "Music/gone.mp3"), 4000));
        idle();
        RecyclerView list = act.findViewById(R.id.audio_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a.mp3", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("b.mp3", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        idle();
        // b's player is freed once a replaces it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 2)).getState());
        VideoSliceSeekBar bar = act.findViewById(R.id.seek_bar);
        // The right thumb is expected at a's real length as read by ffprobe, not at the row's
        // 5000.
        int length = (int) TestMedia.durationMs(a);
        assertEquals("isPlaying", ((TextView) act.findViewById(R.id.play_stop)).getText().toString());
        assertEquals(0, bar.getLeftProgress());
        assertEquals(length, bar.getRightProgress());

        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Uses the same mapping as the bar's xOf. A down at the left padding is value 0, nearest
        // the left thumb, and the move drags it to 2000 ms.
        float x = bar.getPaddingLeft() + 2000 * track / length;
        for (MotionEvent e : new MotionEvent[]{MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), 20, 0),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 20, 0)}) {
            bar.dispatchTouchEvent(e);
        }
        assertEquals(2000, bar.getLeftProgress());

        act.findViewById(R.id.btn_save).performClick();
        // Saving finishes asynchronously, so the test waits up to 60 s for the next screen.
        TestMedia.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 60000);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("VideoPath"));
        assertEquals(new File(ext, "VideoKit/Video"), out.getParentFile());
        assertTrue(out.getName().matches("VID_\\d+\\.mp4"));
        assertEquals("160", TestMedia.probe(out, "v:0", "width"));
        assertEquals("mp3", TestMedia.probe(out, "a:0", "codec_name"));
        double audioMs = Double.parseDouble(TestMedia.probe(out, "a:0", "duration")) * 1000;
        // The track is cut from the left thumb to the right, so about length − 2000 ms of audio,
        // within 200 ms.
        assertEquals(length - 2000, audioMs, 200);
        assertTrue(new File(ext, "VideoKit/audio/audio.mp3").exists());
        assertFalse(new File(ext, "VideoKit/audio/temp.mp3").exists());
        // The input video is deleted, and the editor below is finished, so only the new editor
        // remains.
        assertFalse(video.exists());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWithNothingPlayingOnlyAsksForTrack() {
        // With no rows there is no track, so save has nothing to mux.
        AddMusicActivity act = open(new File(ext, "VideoKit/Video/in.mp4").getPath());
        act.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Select Audio File.", ShadowToast.getTextOfLatestToast());
        // No progress dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void failedMuxDismissesDialogAndKeepsScreen() {
        File a = TestMedia.audio(new File(ext, "Music/a.mp3"), 2);
        // This path has no file, so the mux fails.
        AddMusicActivity act = open(new File(ext, "VideoKit/Video/gone.mp4").getPath(), row(a, 2000));
        idle();
        ((RecyclerView) act.findViewById(R.id.audio_recyclerview)).getChildAt(0).performClick();
        act.findViewById(R.id.btn_save).performClick();
        TestMedia.assertSaveFailed(act);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void copyAssetsWithoutBundledClipCopiesNothing() {
        // The test assets hold no bundled clip, so nothing lands under VideoKit/Audio.
        open(new File(ext, "VideoKit/Video/in.mp4").getPath()).copyAssets();
        assertFalse(new File(ext, "VideoKit/Audio/mute10sec.aac").exists());
    }
}
