/*
 * Lets the user change a video's brightness with a seek bar, previews the change live, and saves
 * it with an FFmpeg re-encode. onCreate reads the input path from the "VideoPath" extra, pulls the
 * rotation and duration metadata, and builds one MediaPlayer that stays shared by the surface view
 * and every preview effect. Each seek move wraps the same player in a new BrightnessEffect. On
 * save, a factor of 1.0 reopens the editor on the untouched input. Any other factor runs FFmpeg in
 * the background, and success deletes the input and hands the output path to the editor through
 * the ad sequence.
 */
package com.belrotor.videokitnew.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.model.model.AdsCallMethod;
import com.belrotor.videokitnew.utils.VideoControl;
import com.belrotor.videokitnew.view.BrightnessEffect;
import com.belrotor.videokitnew.view.NoEffect;
import com.belrotor.videokitnew.view.VideoSurfaceView;

import java.io.File;
import java.io.IOException;

public class VideoBrightnessActivity extends AppCompatActivity implements View.OnClickListener, AdsCallMethod.AdsCallMethodCallbackListener {
    private String TAG = "VideoBrightnessActivity";
    /**
     * Brightness multiplier from the seek bar: progress divided by 10, so 0.0 to 2.0, with 1.0
     * meaning unchanged.
     */
    float progressValue = 0.0f;
    private VideoSurfaceView mVideoView;
    private MediaPlayer mMediaPlayer = null;
    private long durationInMs;
    private ImageView backIv, tickIv;
    private String rotation;
    private SeekBar seekBar;
    MediaMetadataRetriever retriever;
    public String videoInputPath = null;
    RelativeLayout relativeLayout;
    String videoOutputPath = null;
    ProgressDialog progressDialog;
    LinearLayout demoLinearLayout;
    private Typeface typeface;
    double videoDuration = 0.0;

    double checkVal = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is set on the window before super.onCreate and setContentView, so
        // the first layout is already drawn without a status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_brithness_activity);
        new AdsCallMethod(this);
        ViewGroup rootView = findViewById(android.R.id.content);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/aftaserifthin.otf");
        setMyFont(rootView);
        initializeView();

        //banner ads
        AdsCallMethod.showGoogleBannerAds(this);
    }

    /**
     * Walks the view tree depth-first and applies the asset typeface to every TextView, which
     * includes subclasses such as buttons. ViewGroups are checked first so that nested layouts are
     * searched rather than skipped.
     */
    public void setMyFont(ViewGroup viewtree) {
        for (int i = 0; i < viewtree.getChildCount(); i++) {
            View child = viewtree.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMyFont((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public void initializeView() {

        demoLinearLayout = findViewById(R.id.demoLinearLayout);

        relativeLayout = findViewById(R.id.videoview_layout);
        if (getIntent().getStringExtra("VideoPath") != null) {
            videoInputPath = getIntent().getStringExtra("VideoPath");
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoInputPath);
            // String.valueOf turns missing rotation metadata into the text "null", so rotation is
            // never null and such videos use the landscape surface.
            rotation = String.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            videoDuration = Double.parseDouble(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        }
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoInputPath));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoInputPath);
        videoDuration = Double.parseDouble(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            this.retriever.release();
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Duration is in milliseconds, so checkVal is one percent of the clip, for example 250.0
        // for a 25000 ms video.
        checkVal = videoDuration / 100;
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(videoInputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initializeViews();
        initUI();

    }

    private void initializeViews() {
        // Rotation 90 or 270 means the frames are shown upright in portrait, so the portrait
        // surface is used. Every other value, including "null", uses the landscape surface.
        if (rotation.equals("90") || rotation.equals("270")) {
            mVideoView = findViewById(R.id.mVideoSurfaceViewP);
            mVideoView.setVisibility(View.VISIBLE);
        } else {
            mVideoView = findViewById(R.id.mVideoSurfaceViewL);
            mVideoView.setVisibility(View.VISIBLE);
        }


        // Resizes the surface whenever the player reports the video size, so the preview keeps the
        // video's aspect ratio inside the container.
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> setFitToFillAspectRatio(mp, width, height));
        mVideoView.init(mMediaPlayer, new NoEffect());
        backIv = findViewById(R.id.btn_back);
        tickIv = findViewById(R.id.btn_save);
        backIv.setOnClickListener(this);
        tickIv.setOnClickListener(this);

        seekBar = findViewById(R.id.seekBar);
        // A range of 0 to 20 starting at 10 gives multipliers from 0.0 to 2.0 with 1.0 in the
        // middle; for example, progress 15 gives 1.5.
        seekBar.setMax(20);
        seekBar.setProgress(10);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                progressValue = Float.valueOf(progress) / 10;

                // Re-initialises the view with the same player and a new effect for each change,
                // so the preview updates as the bar moves.
                mVideoView.init(mMediaPlayer, new BrightnessEffect(progressValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts the preview with a factor of 1.0 to match the initial progress of 10.
        progressValue = Float.valueOf(10) / 10;
        mVideoView.init(mMediaPlayer, new BrightnessEffect(progressValue));
        mMediaPlayer.setOnPreparedListener((mediaPlayer) -> mediaPlayer.setLooping(true));

    }

    /**
     * Fits the video inside the container without cropping. Example: a 1920x1080 video (1.78) in a
     * 1080x1920 container (0.5250) takes the first branch, giving width 1080 and height 1080/1.78,
     * about 607. A 1080x1920 video (0.5625) in a 1080x1080 container instead fills the height,
     * giving width 607 and height 1080.
     */
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth,
                                         int videoHeight) {
        if (mp != null) {
            float videoProportion = (float) videoWidth / videoHeight;

            final int screenWidth = relativeLayout.getWidth();
            final int screenHeight = relativeLayout.getHeight();
            final float screenProportion = (float) screenWidth / screenHeight;

            android.view.ViewGroup.LayoutParams lp = mVideoView
                    .getLayoutParams();
            if (videoProportion > screenProportion) {
                lp.width = screenWidth;
                lp.height = (int) (screenWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * screenHeight);
                lp.height = screenHeight;
            }
            mVideoView.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                try {
                    // A factor of exactly 1.0 means progress is back at 10, so no re-encode is
                    // needed and the original file is passed on.
                    if (progressValue == 1) {

                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Closes the editor that launched this screen before a new editor is
                        // opened with the chosen path.
                        EditorActivity.editorActivity.finish();
                        Intent intent = new Intent(VideoBrightnessActivity.this, EditorActivity.class);
                        intent.putExtra("VideoPath", videoInputPath);
                        // The intent goes to AdsCallMethod.loadSequenceAd; showComplete, this
                        // class's listener method, starts an intent it receives and finishes this
                        // screen.
                        AdsCallMethod.loadSequenceAd(this, intent);

                    } else {
                        String folderPath = makeAppFolder("VideoKit");
                        String sub = makeSubAppFolder(folderPath, "Video");
                        // Output goes to VideoKit/Video under external storage, named from the
                        // current time in milliseconds so each save gets a new file.
                        String path = sub + "/VID_" + System.currentTimeMillis() + ".mp4";
                        videoOutputPath = path;


                        // -y overwrites without asking, and lutyuv multiplies only the luma
                        // channel by the factor, for example y=val*1.5 at progress 15. Video is
                        // re-encoded as mpeg4 at 2097152 bits per second, and audio at 48000 bits
                        // per second, two channels, 22050 Hz.
                        String command[] = {"-y", "-i", videoInputPath, "-vf", "lutyuv=y=val*" + progressValue, "-vcodec", "mpeg4", "-b:v", "2097152",
                                "-b:a", "48000", "-ac", "2", "-ar", "22050", videoOutputPath};
                        if (command.length != 0) {
                            // The dialog is not cancelable, which blocks input until the FFmpeg
                            // callback dismisses it.
                            progressDialog.show();
                            execFFmpegBinary(command);
                        } else {
                            Toast.makeText(this, "null command", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The command runs asynchronously; the result arrives in the ExecuteCallback with a return
     * code compared against Config's success and cancel codes.
     */
    public void execFFmpegBinary(String[] command) {

        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Only on success is the input file deleted and the editor reopened on the output.
                // Cancel or failure dismisses the dialog, and the input stays in place.
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    // Removes the source only after the new file exists, so the editor continues
                    // with the brightened copy.
                    delete_File(videoInputPath);
                    try {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                    EditorActivity.editorActivity.finish();
                    Intent intent = new Intent(VideoBrightnessActivity.this, EditorActivity.class);
                    intent.putExtra("VideoPath", videoOutputPath);
                    AdsCallMethod.loadSequenceAd(VideoBrightnessActivity.this, intent);
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                    progressDialog.dismiss();
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    progressDialog.dismiss();
                    Toast.makeText(VideoBrightnessActivity.this, "Video not saved", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sends every FFmpeg log line to logcat at error level while the command runs.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                Log.e(Config.TAG, logMessage.getText());
                if (logMessage.getText().contains("time=")) {
                }
            }
        });

    }

    /**
     * Creates the named folder under external storage if it is missing. Both branches return the
     * same path, so the caller gets it whether the folder existed or not.
     */
    public String makeAppFolder(String foldername) {
        String path;
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + foldername);
        if (!folder.exists()) {
            folder.mkdirs();
            path = folder.getPath();
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + "/" + foldername);
            path = folder.getPath();
        }
        return path;
    }

    /**
     * Same as makeAppFolder, but under the given root instead of the storage root.
     */
    public String makeSubAppFolder(String root, String foldername) {
        String path;
        File folder = new File(root + "/" + foldername);
        if (!folder.exists()) {
            folder.mkdirs();
            path = folder.getPath();
        } else {
            folder = new File(root + "/" + foldername);
            path = folder.getPath();
        }
        return path;
    }


    private void initUI() {

        // Built here but only shown when a save starts re-encoding.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    /**
     * The returned value is false on every path, so callers cannot learn from it whether the file
     * was removed.
     */
    public boolean delete_File(String path) {

        try {
            new File(path).delete();
            Log.e(TAG, "deleteFile: " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    @Override
    public void onBackPressed() {
        // IllegalStateException is caught because stop can throw it when the player is not in a
        // state that allows stopping.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onBackPressed();
        // Slides this screen out to the right as it closes.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Passes pause and resume to the surface view so its rendering follows the activity
            // lifecycle.
            mVideoView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public void showComplete(Intent intent, Activity activity) {
        startActivity(intent);
        finish();
        this.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }
}
