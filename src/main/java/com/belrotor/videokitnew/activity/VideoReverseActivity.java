/*
 * Reverses a video with FFmpeg, dropping its audio, and hands the result to the editor screen. The
 * input loops in an aspect-fitted preview whose prepare callback also records the frame size. On
 * save, a clip at least 720 pixels wide and at least 26 seconds long is first downscaled to 320
 * pixels wide into a separate file, and the reverse runs on that file; other clips are reversed
 * directly. Both stages share execFFmpegBinary, whose callback uses the isVideoScale flag to tell
 * the scaling run from the final one and chains the second command. After the final success the
 * output path goes through the ad sequence, which calls back showComplete.
 */
package com.belrotor.videokitnew.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.model.model.AdsCallMethod;
import com.belrotor.videokitnew.utils.VideoControl;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class VideoReverseActivity extends BaseActivity implements View.OnClickListener, AdsCallMethod.AdsCallMethodCallbackListener {

    private static final String TAG = "VideoReverseActivity";
    public static ImageView btn_save, btn_back;
    VideoView videoView;
    LinearLayout demoLinearLayout;
    private String videoPath, output_path;
    private ProgressDialog progressDialog;
    /**
     * Frame size recorded in onPrepared; both stay 0 until the player is prepared, so a save
     * before that takes the direct reverse path.
     */
    private int videoWidth, videoHeight;
    private long durationInMs;
    private CheckBox rev_audio_video;
    /**
     * Set to true when the downscale run starts and cleared in its successful callback; while
     * true, the callback chains the reverse instead of finishing.
     */
    private boolean isVideoScale = false;
    /**
     * Downscaled copy of the input; null when the clip is reversed directly.
     */
    private String scaleVideoPath;
    /**
     * Label of the stage now running, set before each FFmpeg run.
     */
    private String videoProcess;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_reverse_activity);
        new AdsCallMethod(this);
        setMyFont(findViewById(android.R.id.content));
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));
        videoView = findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        // Sets the same path again after 100 ms, so the VideoView opens the source a second time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoPath(videoPath);
            }
        }, 100);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        // Besides storing the frame size, fits the preview into demoLinearLayout keeping the
        // aspect ratio: 1280x720 (1.778) in a 1080x1920 container (0.5625) becomes 1080x607.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                float videoWidth = mp.getVideoWidth();
                VideoReverseActivity.this.videoWidth = (int) videoWidth;
                float videoHeight = mp.getVideoHeight();
                VideoReverseActivity.this.videoHeight = (int) videoHeight;

                float videoProportion = videoWidth / videoHeight;
                float dWidth = demoLinearLayout.getWidth();
                float dHeight = demoLinearLayout.getHeight();

                float screenProportion = dWidth / dHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = (int) dWidth;
                    lp.height = (int) (dWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * dHeight);
                    lp.height = (int) dHeight;
                }
                Log.e("Aspect Video", "Resolution: W: " + lp.width + " H: " + lp.height);
                videoView.setLayoutParams(lp);
            }
        });
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                return true;
            }
        });

        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        rev_audio_video = findViewById(R.id.rev_audio_video);
        initUI();
        AdsCallMethod.showGoogleBannerAds(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // Wide, long videos are first downscaled, then reversed
                if (videoWidth >= 720) {
                    // 26000 ms is 26 seconds: 1280x720 at 30000 ms takes the two-stage path, while
                    // 1280x720 at 20000 ms, or 640x360 at any length, goes straight to
                    // executeCommand.
                    if (durationInMs >= 26000) {
                        isVideoScale = true;
                        Log.e(TAG, "isVideoScale: " + isVideoScale + " videoWidth:" + videoWidth);
                        scaleVideoPath = makeSubAppFolder(makeAppFolder("VideoKit"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";
                        // scale=320:-2 sets the width to 320 and picks the height that keeps the
                        // aspect ratio, rounded to an even number, e.g. 1280x720 becomes 320x180;
                        // -an drops the audio.
                        String[] command = {"-y", "-i", videoPath, "-vf", "scale=320:-2", "-an", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", scaleVideoPath};
                        if (command.length != 0) {
                            progressDialog.show();
                            videoProcess = "video scale.";
                            execFFmpegBinary(command);
                        } else {
                            Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();
                        }
                    } else executeCommand();
                } else executeCommand();
                break;
            case R.id.btnback_text:
                onBackPressed();
                break;

        }
    }

    /**
     * Reverses the original input in a single run; it does not set isVideoScale, and with that
     * flag false the callback treats this run as the final stage.
     */
    public void executeCommand() {
        try {
            output_path = makeSubAppFolder(makeAppFolder("VideoKit"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";
            // FFmpeg's reverse filter holds every decoded frame in memory before writing them out
            // in reverse order, so memory use grows with resolution and length.
            String[] commandToreverseExecute = {"-i", videoPath, "-vf", "reverse", "-an", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", output_path};
            if (commandToreverseExecute.length != 0) {
                progressDialog.show();
                videoProcess = "video reverse..";
                execFFmpegBinary(commandToreverseExecute);
            } else {
                Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Runs one command asynchronously; on success it either chains the reverse of the downscaled
     * copy or ends the flow, while cancel or failure dismisses the dialog and leaves the screen
     * open, with a Toast on failure.
     */
    public void execFFmpegBinary(String[] command) {
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    if (isVideoScale) {
                        // Cleared before chaining so the reverse run's callback takes the final
                        // branch.
                        isVideoScale = false;
                        // A fresh output name is built for the reverse run; the dialog stays up
                        // from the first stage, so show is called on an already showing dialog.
                        output_path = makeSubAppFolder(makeAppFolder("VideoKit"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";
                        String[] commandToreverse = {"-i", scaleVideoPath, "-vf", "reverse", "-an", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", output_path};
                        if (commandToreverse.length != 0) {
                            progressDialog.show();
                            videoProcess = "video reverse.";
                            execFFmpegBinary(commandToreverse);
                        } else {
                            Toast.makeText(VideoReverseActivity.this, "null command", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        deleteFile(videoPath);
                        deleteFile(scaleVideoPath);
                        progressDialog.dismiss();
                        // Finishes the editor screen held in EditorActivity's static field before
                        // a new editor is started on the reversed file.
                        EditorActivity.editorActivity.finish();
                        Intent resultIntent = new Intent(VideoReverseActivity.this, EditorActivity.class);
                        resultIntent.putExtra("VideoPath", output_path);
                        AdsCallMethod.loadSequenceAd(VideoReverseActivity.this, resultIntent);
                    }
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                    progressDialog.dismiss();
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    progressDialog.dismiss();
                    Toast.makeText(VideoReverseActivity.this, "Video not saved", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Registers FFmpeg's log callback, forwarding each log line to Logcat during the run.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                String logMessage = message.getText();
                Log.e(Config.TAG, logMessage);
                logMessage.contains("time=");
            }
        });
    }

    /**
     * Runs at the end of onCreate, so the dialog exists before any save; not cancellable, so back
     * cannot dismiss it while FFmpeg works.
     */
    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right, the reverse of the forward slide in showComplete.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void showComplete(Intent intent, Activity activity) {
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
