/*
 * Home screen that passes a picked video through a background copy and into the editor. The pick
 * button opens a system chooser for any video type under REQUEST_PICK_VIDEO. A matching OK result
 * starts copyVideoFile with the returned Uri, and that task's onPostExecute starts EditorActivity
 * with the copy's path in the "VideoPath" extra. A static field exposes the latest instance
 * through getHomeActivity, and back goes to exitApp instead of the default finish.
 */
package com.belrotor.videokitnew.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.model.model.AdsCallMethod;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Home screen: picks a video and opens the editor on a working copy of it under VideoKit/Video,
 * since the editor deletes its input on back.
 */
public class MainActivity extends BaseActivity {

    public static final int REQUEST_PICK_VIDEO = 101;
    /**
     * Cleared in onDestroy only while it still points at the instance being destroyed, so a late
     * destroy of an older instance cannot null out a newer one.
     */
    private static MainActivity homeActivity;

    public static MainActivity getHomeActivity() {
        return homeActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setMyFont(findViewById(android.R.id.content));
        homeActivity = this;
        findViewById(R.id.btn_pick_video).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_video)), REQUEST_PICK_VIDEO);
        });
        AdsCallMethod.showGoogleBannerAds(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri are ignored, so the copy
        // runs only with a usable source.
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new copyVideoFile(data.getData()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * Copies the picked video to VideoKit/Video/VID_<millis>.mp4 off the main thread, then opens
     * the editor on the copy.
     */
    private class copyVideoFile extends AsyncTask<Void, Void, String> {
        private final Uri uri;

        copyVideoFile(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Built from the folder paths returned by BaseActivity's makeAppFolder and
            // makeSubAppFolder; the millisecond timestamp gives each copy its own name.
            String copyPath = makeSubAppFolder(makeAppFolder("VideoKit"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copyPath)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop; only the bytes
                // actually read are written.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return copyPath;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String copyPath) {
            if (copyPath != null) {
                Intent intent = new Intent(MainActivity.this, EditorActivity.class);
                intent.putExtra("VideoPath", copyPath);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeActivity == this) {
            homeActivity = null;
        }
    }
}
