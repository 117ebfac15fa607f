/*
 * Lets the user mark a region over a playing video and re-encodes only that region with FFmpeg.
 * onCreate reads the clip's frame size and rotation, builds a transparent bitmap of that size for
 * the crop overlay, fits the looping preview into its container, and fills a horizontal list of
 * crop presets. Pressing save reads the crop rectangle from CropVideoView's static fields and
 * starts an asynchronous FFmpeg run behind a modal progress dialog. On success the output path
 * travels through the ad sequence, which calls back showComplete to open the editor on the new
 * file.
 */
package com.belrotor.videokitnew.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.CropAdapter;
import com.belrotor.videokitnew.cropvideo.CropVideoView;
import com.belrotor.videokitnew.model.model.AdsCallMethod;
import com.belrotor.videokitnew.utils.VideoControl;

import java.util.ArrayList;
import java.util.Arrays;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class VideoCropActivity extends BaseActivity implements View.OnClickListener, View.OnDragListener, AdsCallMethod.AdsCallMethodCallbackListener {

    private static final String TAG = "VideoCropActivity";
    /**
     * Public static, so other classes can read them without an instance; each onCreate overwrites
     * them, so they hold the views and values of the most recently created crop screen.
     */
    public static ImageView btn_save, btn_back;
    public static CropVideoView cropVideoView;
    public static RecyclerView cropRecyclerView;
    public static String videoRotation;
    /**
     * Frame size parsed from the file's metadata; if reading or parsing throws, the empty catch
     * leaves them at their previous values, which are 0 on first use.
     */
    public static int xResolution, yResolution;
    VideoView videoView;
    LinearLayout demoLinearLayout;
    RecyclerView.Adapter cropAdapter;
    RecyclerView.LayoutManager cropLayoutManager;
    private String videoPath,output_path;
    private ProgressDialog progressDialog;
    private RelativeLayout videoview_layout;
    private long durationInMs;
    /**
     * Parallel to cropName: entry i of each list describes the same preset, and both hold eight
     * entries, so a new preset has to go into both lists at the same position.
     */
    ArrayList<Integer> cropImageArray = new ArrayList<>(Arrays.asList(R.drawable.custome_presed, R.drawable.original_presed, R.drawable.portrait_presed,
            R.drawable.landscape_presed, R.drawable.three_presed, R.drawable.five_presed, R.drawable.seven_presed, R.drawable.sixteen_presed));
    ArrayList<String> cropName = new ArrayList<>(Arrays.asList("custom", "orignal", "portrait", "landscape", "three2", "five4", "sevan8", "sixtin9"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        new AdsCallMethod(this);
        setMyFont(findViewById(android.R.id.content));
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));
        cropVideoView = findViewById(R.id.CropImageView);
        videoview_layout = findViewById(R.id.videoLayout);
        videoview_layout.setOnDragListener(this);

        // Metadata comes back as strings, e.g. width "1920", height "1080", rotation "90", which
        // are parsed to int below.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath);
            String height = metadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoRotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("myLog", "Resolution: " + height + " : " + width + " :Rotation: " + videoRotation);

            if (videoRotation.equals("90") || videoRotation.equals("270")) {
                xResolution = Integer.parseInt(height);
                yResolution = Integer.parseInt(width);
            }
            xResolution = Integer.parseInt(width);
            yResolution = Integer.parseInt(height);
            metadataRetriever.release();
        } catch (Exception e) {

        }

        videoView = findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        // Sets the same path a second time after a one-second delay, so the VideoView opens the
        // source again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoPath(videoPath);
            }
        }, 1000);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);

        cropRecyclerView = findViewById(R.id.crop_recycler_view);
        cropRecyclerView.setHasFixedSize(true);
        cropLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        cropRecyclerView.setLayoutManager(cropLayoutManager);
        cropAdapter = new CropAdapter(this, cropName, cropImageArray);
        cropRecyclerView.setAdapter(cropAdapter);

        // MINI_KIND asks for a small frame from the video; it is scaled up to the full frame size
        // so the overlay bitmap has the video's pixel dimensions.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        Bitmap bitmap;
        int x = xResolution, y = yResolution;
        // For a quarter-turn rotation, width and height are swapped: with xResolution 1920,
        // yResolution 1080 and rotation "90", the scaled bitmap is 1080 wide and 1920 high.
        if (videoRotation.equals("90") || videoRotation.equals("270")) {
            bitmap = Bitmap.createScaledBitmap(thumb, y, x, true);
        } else {
            bitmap = Bitmap.createScaledBitmap(thumb, x, y, true);
        }

        // Transparent placeholder of the video's size for the crop overlay
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(mutableBitmap);
        Paint tempPaint = new Paint();
        // With zero alpha, drawing the thumbnail leaves the target pixels transparent, so only the
        // bitmap's dimensions matter to the crop view.
        tempPaint.setAlpha(0);
        tempCanvas.drawBitmap(thumb, 0, 0, tempPaint);
        cropVideoView.setImageBitmap(mutableBitmap);
        // Starts in free-form mode, so the crop box can take any width-to-height ratio.
        cropVideoView.setFixedAspectRatio(false);

        // Fits the preview inside demoLinearLayout while keeping the video's aspect ratio, using
        // the width of the real decoded frame.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                float videoWidth = mp.getVideoWidth();
                float videoHeight = mp.getVideoHeight();
                float videoProportion = videoWidth / videoHeight;
                float dWidth = demoLinearLayout.getWidth();
                float dHeight = demoLinearLayout.getHeight();
                float screenProportion = dWidth / dHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                // A video wider than the container fills its width: 1920x1080 (1.778) in a
                // 1080x1500 container (0.72) gives 1080x607; otherwise the height is filled and
                // the width scaled.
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
        // Restarting on completion loops the preview.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // completion listener is not called.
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

        initUI();
        AdsCallMethod.showGoogleBannerAds(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // Its return value is discarded; the rectangle for FFmpeg comes from the static
                // fields read in the command below.
                cropVideoView.getCroppedImage();
                try {

                    // Each save writes a new file named VID_<current time in milliseconds>.mp4 in
                    // the app's Video subfolder.
                    output_path = makeSubAppFolder(makeAppFolder("VideoKit"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";
                    // FFmpeg's crop filter takes out_w:out_h:x:y, so MINUS_W and MINUS_H give the
                    // output size and X and Y its top-left offset in source pixels; audio is
                    // stream-copied while video is re-encoded as MPEG-4 at 2097152 bit/s (2
                    // Mbit/s).
                    String[] command = {"-y", "-i", videoPath, "-filter:v", "crop=" + CropVideoView.MINUS_W + ":" + CropVideoView.MINUS_H + ":" + CropVideoView.X + ":" + CropVideoView.Y, "-c:a", "copy", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", output_path};
                    if (command.length != 0) {
                        // The dialog cannot be cancelled by the user and is dismissed only in the
                        // FFmpeg callback.
                        progressDialog.show();
                        execFFmpegBinary(command);
                    } else {
                        Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }
                break;
            case R.id.btnback_text:
                onBackPressed();
                break;

        }
    }

    /**
     * On success, this closes the current EditorActivity, deletes the input, and hands the output
     * path to a new EditorActivity through the ad flow. On cancel or any other return code the
     * progress dialog is dismissed and the screen stays open; a failure is also shown in a Toast.
     */
    public void execFFmpegBinary(String[] command) {
        // executeAsync returns at once and calls apply when the run ends; the return code picks
        // the branch below.
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    progressDialog.dismiss();
                    // Finishes the editor screen held in EditorActivity's static field before a
                    // new one is started, so the old editor does not stay underneath.
                    EditorActivity.editorActivity.finish();
                    deleteFile(videoPath);
                    Intent resultIntent = new Intent(VideoCropActivity.this, EditorActivity.class);
                    resultIntent.putExtra("VideoPath", output_path);
                    // showComplete receives the intent given here, starts it and finishes this
                    // screen.
                    AdsCallMethod.loadSequenceAd(VideoCropActivity.this, resultIntent);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                    progressDialog.dismiss();
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    progressDialog.dismiss();
                    Toast.makeText(VideoCropActivity.this, "Video not saved", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Registers FFmpeg's log callback, forwarding each log line to Logcat while the run goes
        // on.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                String logMessage = message.getText();
                Log.e(Config.TAG, logMessage);
                logMessage.contains("time=");
            }
        });
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {

        // While a drag moves over the video layout, the view passed as the drag's local state is
        // centred on the pointer: at x=500 a 100-wide view gets left edge 450.
        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            float x = event.getX();
            float y = event.getY();
            View myView = (View) event.getLocalState();
            myView.setX(x - (myView.getWidth() / 2));
            myView.setY(y - (myView.getHeight() / 2));
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this listener
        // receiving the later location events.
        return true;
    }

    private void initUI() {
        // Runs at the end of onCreate, so the dialog exists before any save; not cancellable, so
        // back cannot close it while encoding.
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
            // Playback restarts each time the screen comes back to the foreground.
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Releases the player when the screen is destroyed.
            videoView.stopPlayback();
        }
    }

    /**
     * This slide is the reverse of the forward transition in showComplete.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void showComplete(Intent intent, Activity activity) {
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
