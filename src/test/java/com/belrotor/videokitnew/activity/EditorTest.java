/*
 * Drives the editor screen end to end: it taps each of the eleven list icons and checks the
 * activity each one starts. It then checks save against the MediaStore insert and the copied
 * bytes, and close against the deletion of the input. Last, a second editor opened on the now
 * missing input must report the failure. The steps share one input file and must run in this
 * order, because the final part depends on close having deleted that file.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The wide-screen qualifier gives the list room to lay out all its items, so
 * findViewHolderForAdapterPosition can return a holder for every position without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp")
public class EditorTest {

    @Test
    public void iconsOpenScreensSaveCopiesToMyCreationBackDeletesInput() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File in = TestMedia.video(new File(storage, "VideoKit/Video/in.mp4"), 160, 120, 1, true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("VideoPath", in.getPath())).setup().get();
        // Runs the work posted to the main looper during setup, so the list is laid out before its
        // holders are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = editor.findViewById(R.id.recycler_view);
        assertEquals(11, list.getAdapter().getItemCount());
        // Entry i names the screen that icon i must start, and null means the tap starts nothing.
        // There are ten entries for eleven icons because icon 10 opens a share chooser, which is
        // checked apart below.
        Class<?>[] screens = {null, null, AddMusicActivity.class, null, VideoBrightnessActivity.class, null,
                VideoCropActivity.class, null, AddTextToVideo.class, VideoReverseActivity.class};
        for (int i = 0; i < 11; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each tap is judged only by
            // what that tap started.
            Intent started = shadowOf(editor).getNextStartedActivity();
            if (i == 10) {
                // The chooser carries the real share intent in EXTRA_INTENT. The file goes out as
                // a content URI that maps the input's path under external storage onto the file
                // provider.
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals("video/mp4", send.getType());
                assertEquals("content://com.belrotor.videokitnew.fileprovider/videokit/Video/in.mp4",
                        String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
            } else if (screens[i] == null) {
                assertNull(started);
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                assertEquals(in.getPath(), started.getStringExtra("VideoPath"));
                // Only icon 8, the text screen, passes a default text. For every other screen the
                // extra must be absent.
                assertEquals(i == 8 ? editor.getString(R.string.default_text) : null,
                        started.getStringExtra("defaulttext"));
            }
        }

        editor.findViewById(R.id.btn_save).performClick();
        ShadowContentResolver resolver = shadowOf(editor.getContentResolver());
        // Save runs behind a progress dialog, so the test polls until it is hidden, with a limit
        // of 10000, before it reads the recorded insert.
        TestMedia.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals("video/mp4", values.getAsString(MediaStore.Video.Media.MIME_TYPE));
        File saved = new File(values.getAsString(MediaStore.Video.Media.DATA));
        assertEquals(new File(storage, "VideoKit/MyCreation"), saved.getParentFile());
        // The copy's name is Vid_ followed by exactly thirteen digits.
        assertTrue(saved.getName().matches("Vid_\\d{13}\\.mp4"));
        // The copy must match the input byte for byte.
        assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(saved.toPath()));

        // Close must delete the input and finish the editor.
        editor.findViewById(R.id.btn_close).performClick();
        assertFalse(in.exists());
        assertTrue(editor.isFinishing());

        // With the input gone the copy fails, and the user is told so.
        EditorActivity failing = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("VideoPath", in.getPath())).setup().get();
        failing.findViewById(R.id.btn_save).performClick();
        TestMedia.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // The failure is reported in a Material snackbar, whose text view is looked up by the
        // library's id.
        TextView message = failing.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("File not saved", message.getText().toString());
    }
}
