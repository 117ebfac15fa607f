/*
 * Full-screen editing screen for one video, whose path arrives in the "VideoPath" intent extra. It
 * plays that video in a loop, scaled to fit its container without distortion, and shows a
 * horizontal row of eleven effect icons through EffectListAdapter, which also receives the path.
 * Save copies the file into VideoKit/MyCreation under a timestamped name on an AsyncTask,
 * registers it with MediaStore and reports the result in a Snackbar. The progress dialog field is
 * shared: onClick shows it and the task dismisses it. Leaving with back deletes the input file.
 */
package com.belrotor.videokitnew.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.EffectListAdapter;
import com.belrotor.videokitnew.model.model.AdsCallMethod;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class EditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned the current instance in onCreate so that other classes can reach this screen
     * statically, as they can the list in mRecyclerView.
     */
    public static EditorActivity editorActivity;
    public static RecyclerView mRecyclerView;
    RecyclerView.Adapter effectAdapter;
    RecyclerView.LayoutManager effectLayoutManager;
    ArrayList<String> effName;
    ArrayList<Integer> effImage;
    private String videoInputPath;
    /**
     * Created anew on each save tap and dismissed by saveVideoFile.onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    private static final String TAG = "EditorActivity";

    private VideoView mVideoView;
    private RelativeLayout mVideoLayout;
    private ImageView btn_back, btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window flags are set before super.onCreate and setContentView so that the layout is full
        // screen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);
        // Must come after super.onCreate, which loads the typeface in BaseActivity.
        // android.R.id.content is the root that holds the inflated layout.
        setMyFont(findViewById(android.R.id.content));

        editorActivity = this;

        Intent MainIntent = getIntent();
        if (MainIntent != null) {
            // Stays null if the extra is absent. Playback, save and the delete on back press all
            // use this value.
            videoInputPath = MainIntent.getStringExtra("VideoPath");
            Log.e(TAG, "Incoming Input File: " + videoInputPath);
        }

        // Runs after videoInputPath is read, because the adapter is handed the path.
        initData();
        mVideoLayout = findViewById(R.id.layout_surface_view);
        mVideoView = findViewById(R.id.videoview);

        // The path is set in a post delayed by 100 ms. Preparing it then fires onPrepared below,
        // which sizes the view and starts playback.
        if (!mVideoView.isPlaying()) {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    mVideoView.setVideoPath(videoInputPath);
                }
            }, 100);
        }

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Fits the video inside the layout while keeping its aspect ratio. For example, a
                // 1920x1080 video (ratio 1.778) in a 1080x1500 layout (ratio 0.72) takes the first
                // branch: width 1080, height 1080/1.778, truncated to 607.
                float videoRatio = mediaPlayer.getVideoWidth()
                        / (float) mediaPlayer.getVideoHeight();
                int width = mVideoLayout.getWidth();
                int height = mVideoLayout.getHeight();
                float layoutRatio = width / (float) height;

                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();

                if (videoRatio > layoutRatio) {
                    params.width = width;
                    params.height = (int) (width / videoRatio);
                } else {
                    params.width = (int) (videoRatio * height);
                    params.height = height;
                }

                mVideoView.setLayoutParams(params);
                mediaPlayer.start();

            }
        });

        // Restarting from the completion callback plays the video again from the start, giving a
        // continuous loop.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                mediaPlayer.start();

            }
        });

        btn_back = findViewById(R.id.btn_close);
        btn_back.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        AdsCallMethod.showGoogleBannerAds(EditorActivity.this);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;

            case R.id.btn_save:
                // The dialog cannot be cancelled, so it stays up until the save task finishes.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getResources().getString(R.string.apply_loader));
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);

                // mutate gives this drawable its own state, so the accent tint does not spread to
                // other ProgressBars that share the same drawable.
                Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                mProgressDialog.setIndeterminateDrawable(drawable);
                mProgressDialog.show();

                // The clicked save button becomes the Snackbar anchor in onPostExecute.
                saveVideoFile(videoInputPath, v);
                break;
        }
    }

    private void saveVideoFile(String videoPath, View view) {

        // The "" argument is ignored, because the task takes the path from its constructor.
        new saveVideoFile(videoPath, view).execute("");
    }
    /*-----Initialize view and data-----*/

    private void initData() {

        effName = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"));
        // The adapter receives these eleven icon ids together with the input path.
        effImage = new ArrayList<>(Arrays.asList(R.drawable.trim_effect, R.drawable.motion_effect,
                R.drawable.music_effect, R.drawable.filter_effect, R.drawable.brightness_effect,
                R.drawable.rotate_effect, R.drawable.crop_effect, R.drawable.emoji_effect,
                R.drawable.text_effect, R.drawable.reverse_effect, R.drawable.share_effect));

        mRecyclerView = findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring.
        mRecyclerView.setHasFixedSize(true);
        effectLayoutManager = new LinearLayoutManager(EditorActivity.this, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(effectLayoutManager);
        effectAdapter = new EffectListAdapter(EditorActivity.this, effImage, videoInputPath);
        mRecyclerView.setAdapter(effectAdapter);

    }

    /*-----Default back navigation-----*/

    @Override
    public void onBackPressed() {

        // Deletes the input file by full path through BaseActivity.deleteFile before the screen
        // closes. The close button also routes here.
        deleteFile(videoInputPath);
        super.onBackPressed();
        // Must run after finish, which super.onBackPressed triggers. It replaces the default
        // transition with a slide.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (mVideoView != null) {

            // If the video is not playing after resume, the path is set again after 100 ms. That
            // prepares the video anew, and onPrepared restarts playback from the beginning.
            mVideoView.resume();

            if (!mVideoView.isPlaying()) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        mVideoView.setVideoPath(videoInputPath);
                    }
                }, 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // stopPlayback releases the underlying player when the screen is destroyed.
            mVideoView.stopPlayback();
        }
    }

    /**
     * doInBackground copies the file on a worker thread and returns whether the copy succeeded.
     * onPostExecute receives that result on the main thread.
     */
    private class saveVideoFile extends AsyncTask<String, Void, Boolean> {
        View v;
        String videoPath, savedPath;

        public saveVideoFile(String url, View view) {
            videoPath = url;
            v = view;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String timeStamp;
            FileInputStream inputStream;
            FileOutputStream output;

            try {

                inputStream = new FileInputStream(videoPath);

                // A millisecond timestamp keeps names distinct between saves, e.g.
                // VideoKit/MyCreation/Vid_<millis>.mp4. makeSubAppFolder creates MyCreation on the
                // first save.
                timeStamp = String.valueOf(new Date().getTime());

                savedPath = makeSubAppFolder(makeAppFolder("VideoKit"), "MyCreation") + "/Vid_" + timeStamp + ".mp4";
                output = new FileOutputStream(savedPath);

                byte[] buffer = new byte[1024];
                int read;

                // read returns -1 at the end of the stream, which ends the loop after the last
                // chunk has been written.
                while (((read = inputStream.read(buffer)) > 0)) {
                    output.write(buffer, 0, read);
                }

                inputStream.close();
                output.close();

                // Indexing by the DATA path lets MediaStore readers such as galleries find the
                // copy. DATE_TAKEN records the save time.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATA, savedPath);
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            } catch (IOException e) {
                // The copy failed, so nothing usable was saved.
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                // The copy is done; only the MediaStore entry failed.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Closes the dialog opened in onClick. The result then picks the Snackbar text.
            mProgressDialog.dismiss();
            super.onPostExecute(result);
            Snackbar snackbar = Snackbar.make(v, result ? "File Saved" : "File not saved", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }
}
