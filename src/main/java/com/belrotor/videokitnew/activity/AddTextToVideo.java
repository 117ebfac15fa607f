/*
 * Plays a chosen video with one movable text sticker on top, lets the user restyle that text in a
 * dialog, and on save burns the sticker into the video with FFmpeg. onCreate reads the video path
 * and metadata and starts playback. onPrepared fits the VideoView to its container and builds the
 * StickerView and its first sticker. Double-tapping the sticker opens addTextDialog, whose Add
 * button swaps in a new sticker. The save path needs both onPrepared (for stickerView) and the
 * metadata step (for rotation and the video size). It renders the sticker layer to a PNG as wide
 * as the displayed video and overlays it at 0:0 in an async FFmpeg run. On success it hands the
 * output path to a fresh EditorActivity through the ad callback.
 */
package com.belrotor.videokitnew.activity;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.ColorAdapter;
import com.belrotor.videokitnew.adapter.FontListAdapter;
import com.belrotor.videokitnew.listener.HelloIconEvent;
import com.belrotor.videokitnew.model.ColorModel;
import com.belrotor.videokitnew.model.model.AdsCallMethod;
import com.belrotor.videokitnew.utils.FileUtil;
import com.belrotor.videokitnew.utils.VideoControl;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Handles its own save and back clicks, and receives showComplete from AdsCallMethod once the ad
 * step after a successful save is done.
 */
public class AddTextToVideo extends BaseActivity implements View.OnClickListener, AdsCallMethod.AdsCallMethodCallbackListener {

    private static final String TAG = "AddTextToVideo";
    private String videoPath;
    VideoView videoView;
    RelativeLayout relativeLayout;
    private Typeface tf;
    private ProgressDialog progressDialog;
    private long durationInMs;
    private String command = "null";
    /**
     * Text, font and colour for the next sticker; being static, they outlive this instance and can
     * be read from other classes. onCreate resets the font to the bundled font and the colour to
     * white.
     */
    public static String defaultText;
    public static Typeface defaultFont;
    public static int textcolor;
    ArrayList<String> fontName;
    ArrayList<Integer> font;

    RecyclerView.Adapter fontAdapter;
    RecyclerView.LayoutManager fontLayoutManager;
    public static RecyclerView mRecyclerView;
    private TextSticker sticker;
    private StickerView stickerView;
    public static ArrayList<ColorModel> colorList;
    private ColorAdapter adapter;
    private GridView gridView;
    /**
     * 0 means the next tap on the case button upper-cases the text; 1 means it lower-cases it.
     */
    private int capitalFlag;
    public static EditText etName;
    private LinearLayout text_effect_layout, color_effect_layout;
    public static ImageView btn_back, btn_save;
    String output_path;
    public static String font_Name_check;
    /**
     * Picked in the dialog and only applied when addTextSticker builds the next sticker, so a
     * choice made before Cancel still holds for the next Add.
     */
    private Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Stored frame size in pixels from the file metadata, before any rotation is applied.
     */
    public static float videowidth;
    public static float videoheight;
    /**
     * On-screen size of the fitted VideoView, written in onPrepared.
     */
    public static float layoutwidth;
    public static float layoutheight;
    /**
     * Rotation in degrees as the metadata string; save uses it to decide which stored dimension is
     * the displayed width.
     */
    String rotation;
    LinearLayout demoLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before the content view is added, so the layout is first measured in fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text_to_video);

        new AdsCallMethod(this);
        // Used for dialog titles and buttons, and as the starting sticker font.
        tf = Typeface.createFromAsset(getAssets(), "fonts/aftaserifthin.otf");
        textcolor = Color.WHITE;
        defaultFont = tf;

        // making application folder
        String folderName = "VideoKit";
        String app_folder = makeAppFolder(folderName);
        String folder = "Video";
        makeSubAppFolder(app_folder, folder);

        // fetching font from assets folder
        fontName = new ArrayList(getAssetFiles("inputfont"));
        // reading the input video path from the intent
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            defaultText = intent.getStringExtra("defaulttext");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }
        // getting video duration from file
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));

        //Initiate
        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);

        // Sets the same path again after 100 ms; the player prepares again and onPrepared runs a
        // second time, which re-fits the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoPath(videoPath);
            }
        }, 100);
        //Metadata
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // If this throws, rotation stays null, and the static video sizes keep whatever they held
        // before, which may be 0 or values from an earlier instance. Save then stops with a message.
        try {
            retriever.setDataSource(videoPath);
            String metaHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String metaWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // For a phone clip stored as 1920x1080 with rotation "90", the picture is shown 1080
            // wide, which is why save swaps the dimensions for 90 and 270.
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Video", "Resolution: " + " Width: " + metaWidth + " Height: " + metaHeight + " :Rotation: " + rotation);

            videoheight = Float.parseFloat(metaHeight);
            videowidth = Float.parseFloat(metaWidth);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Letterbox fit. A 1920x1080 video (ratio 1.78) in a 1080x1500 container (ratio
                // 0.72) is wider, so it gets width 1080 and height 1080/1.78, about 607. A taller
                // video fills the height instead.
                float videoProportion = (float) mp.getVideoWidth() / mp.getVideoHeight();
                float screenWidth = demoLinearLayout.getWidth();
                float screenHeight = demoLinearLayout.getHeight();
                float screenProportion = screenWidth / screenHeight;

                // Get the VideoView layout parameters
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = (int) screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = (int) screenHeight;
                }

                Log.e("Aspect Video", "Resolution: W: " + lp.width + " H: " + lp.height);
                layoutheight = lp.height;
                layoutwidth = lp.width;

                videoView.setLayoutParams(lp);
                // stickerView is only assigned here, so addTextSticker and the save branch both
                // need at least one prepare to have finished first.
                stickerView = findViewById(R.id.sticker_view);
                Drawable closeDrawable = ContextCompat.getDrawable(AddTextToVideo.this, R.drawable.sticker_ic_close_white_18dp);
                // The second argument picks the corner of the sticker where the icon is drawn.
                BitmapStickerIcon deleteIcon = new BitmapStickerIcon(closeDrawable, 1);
                deleteIcon.setIconEvent(new DeleteIconEvent());
                Drawable zoomDrawable = ContextCompat.getDrawable(AddTextToVideo.this, R.drawable.sticker_ic_scale_white_18dp);
                BitmapStickerIcon zoomIcon = new BitmapStickerIcon(zoomDrawable, 3);
                zoomIcon.setIconEvent(new ZoomIconEvent());
                Drawable flipDrawable = ContextCompat.getDrawable(AddTextToVideo.this, R.drawable.sticker_ic_flip_white_18dp);
                BitmapStickerIcon flipIcon = new BitmapStickerIcon(flipDrawable, 0);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());
                Drawable heartDrawable = ContextCompat.getDrawable(AddTextToVideo.this, R.drawable.sticker_ic_close_white_18dp);
                BitmapStickerIcon heartIcon = new BitmapStickerIcon(heartDrawable, 2);
                heartIcon.setIconEvent(new HelloIconEvent());

                // Only the zoom and flip icons are shown on the sticker.
                stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon));
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                stickerView.setLocked(false);
                stickerView.setConstrained(true);
                sticker = new TextSticker(AddTextToVideo.this);
                sticker.setText(defaultText);
                sticker.setTextColor(Color.WHITE);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();

                stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(@NonNull Sticker sticker) {
                        Log.d("AddTextToVideo", "onStickerAdded");
                    }

                    @Override
                    public void onStickerClicked(@NonNull Sticker sticker) {
                        Log.d("AddTextToVideo", "onStickerClicked");
                    }

                    @Override
                    public void onStickerDeleted(@NonNull Sticker sticker) {
                        Log.d("AddTextToVideo", "onStickerDeleted");
                    }

                    @Override
                    public void onStickerDragFinished(@NonNull Sticker sticker) {
                        Log.d("AddTextToVideo", "onStickerDragFinished");
                    }

                    @Override
                    public void onStickerZoomFinished(@NonNull Sticker sticker) {
                        Log.d("AddTextToVideo", "onStickerZoomFinished");
                    }

                    @Override
                    public void onStickerFlipped(@NonNull Sticker sticker) {
                        Log.d("AddTextToVideo", "onStickerFlipped");
                    }

                    @Override
                    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                        Log.d("AddTextToVideo", "onDoubleTapped: double tap will be with two click");
                        // The dialog is built on the UI thread, since it creates and shows views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addTextDialog();
                            }
                        });
                    }
                });

                // A later prepare (the delayed reload, or a return from the background) keeps the
                // sticker already placed.
                if (stickerView.getStickerCount() == 0) {
                    addTextSticker(textcolor);
                }
            }
        });


        // Called before the player is prepared; VideoView keeps the request and starts playing
        // once preparation ends.
        videoView.start();

        // repeat the video when finished
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts the same player to loop, so onPrepared does not run again and the
                // sticker stays.
                mp.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener.
                return true;
            }
        });


        // Must run before any save, because the save branch shows progressDialog at once.
        initUI();

        // save button
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // back button
        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);

        AdsCallMethod.showGoogleBannerAds(this);

    }

    /**
     * Builds a new dialog on each double tap, seeded with the current text and font. Add replaces
     * every sticker with one new sticker that uses the current colour, font and alignment. Cancel
     * only closes, leaving the sticker as it was.
     */
    private void addTextDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_text_dialog);
        // Back and outside taps do not close it, so the only exits are Add with non-blank text and
        // Cancel.
        dialog.setCancelable(false);

        text_effect_layout = dialog.findViewById(R.id.text_effect_layout);
        text_effect_layout.setVisibility(View.VISIBLE);

        color_effect_layout = dialog.findViewById(R.id.color_effect_layout);

        TextView text = dialog.findViewById(R.id.txt_toolbar_title_dialog);
        text.setText("Input Text");
        text.setTypeface(tf);

        etName = dialog.findViewById(R.id.et_save);
        etName.setTypeface(defaultFont);
        etName.setText(defaultText);
        // Puts the cursor after the last character so typing appends.
        etName.setSelection(etName.getText().length());
        etName.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard open; both Add and Cancel hide it again before dismissing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // A new, empty list is handed to FontListAdapter with the font names on every open.
        font = new ArrayList();
        mRecyclerView = dialog.findViewById(R.id.font_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(fontLayoutManager);
        fontAdapter = new FontListAdapter(this, fontName, font);
        mRecyclerView.setAdapter(fontAdapter);

        // The palette is rebuilt from the colour resource array with nothing selected, replacing
        // the static list on each open.
        final int[] colorsRawArrays = getResources().getIntArray(R.array.colorNumberList);
        colorList = new ArrayList<>();
        for (int i = 0; i < colorsRawArrays.length; i++) {
            ColorModel colorModel = new ColorModel();
            colorModel.setColor(colorsRawArrays[i]);
            colorModel.setSelected(false);
            colorList.add(colorModel);
        }
        gridView = dialog.findViewById(R.id.grid_view_color);
        // Because adapter was just cleared, a new ColorAdapter is made and the grid is sized for
        // each dialog.
        adapter = null;
        if (adapter == null) {
            adapter = new ColorAdapter(this, colorList);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            Configuration config = getResources().getConfiguration();
            // Sets the grid's cell size and column count for the current orientation.
            orientationBasedUI(config.orientation);
        } else {
            adapter.notifyDataSetChanged();
        }

        Button btnAdd = dialog.findViewById(R.id.btn_add_text_dialog);
        btnAdd.setTypeface(tf);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input such as "   " is refused with a toast, but text like " Hi " is kept
                // as typed, spaces included.
                if (etName.getText().toString().trim().length() >= 1) {
                    imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                    defaultText = etName.getText().toString();
                    dialog.dismiss();
                    // Clearing first keeps exactly one text sticker on the view.
                    stickerView.removeAllStickers();
                    addTextSticker(textcolor);

                } else {
                    Toast.makeText(AddTextToVideo.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnCancel = dialog.findViewById(R.id.btn_cancel_text_dialog);
        btnCancel.setTypeface(tf);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        ImageView btnCap = dialog.findViewById(R.id.btn_cap);
        btnCap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Switches the whole text between upper and lower case. capitalFlag is a field,
                // so its state carries over between dialogs. Lower-casing does not bring back the
                // original mixed case.
                if (capitalFlag == 0) {
                    capitalFlag = 1;
                    // "Hello" becomes "HELLO"; the next tap gives "hello".
                    etName.setText(etName.getText().toString().toUpperCase());
                } else {
                    capitalFlag = 0;
                    etName.setText(etName.getText().toString().toLowerCase());
                }
            }
        });
        ImageView btnLeft = dialog.findViewById(R.id.btn_left_text);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit box gravity is set together with the sticker alignment, so the preview
                // in the box lines up like the sticker. ALIGN_NORMAL goes with LEFT.
                etName.setGravity(Gravity.LEFT);
                defaultAlignment = Layout.Alignment.ALIGN_NORMAL;
            }
        });

        ImageView btnCenter = dialog.findViewById(R.id.btn_center_text);
        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setGravity(Gravity.CENTER);
                defaultAlignment = Layout.Alignment.ALIGN_CENTER;
            }
        });

        ImageView btnRight = dialog.findViewById(R.id.btn_right_text);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ALIGN_OPPOSITE goes with RIGHT.
                etName.setGravity(Gravity.RIGHT);
                defaultAlignment = Layout.Alignment.ALIGN_OPPOSITE;
            }
        });

        ImageView btnColor = dialog.findViewById(R.id.btn_color);
        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the text tools for the colour grid inside the same dialog; Done swaps them
                // back.
                text_effect_layout.setVisibility(View.GONE);
                color_effect_layout.setVisibility(View.VISIBLE);

            }
        });

        Button btnDone = dialog.findViewById(R.id.btn_set_color);
        btnDone.setTypeface(tf);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color_effect_layout.setVisibility(View.GONE);
                text_effect_layout.setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:

                // Shown before any work starts; each branch below either dismisses it or leaves it
                // to the FFmpeg callback.
                progressDialog.show();
                Bitmap originalBitmap = null;
                File file = new File(makeSubAppFolder(makeAppFolder("VideoKit"), "Sticker"));
                // Timestamped PNG path in the Sticker folder that receives the rescaled overlay
                // FFmpeg reads.
                String strMyImagePath = file.getPath() + "/" + System.currentTimeMillis() + ".png";
                // File that stickerView renders the sticker layer into before it is rescaled.
                File inputfile = FileUtil.getNewFile(AddTextToVideo.this, "Sticker");
                if (inputfile != null && rotation != null) {
                    if (rotation.equals("90") || rotation.equals("270")) {
                        // Rotated 90 or 270, the displayed width is the stored height, so the
                        // layer is sized to videoheight, e.g. 1080 for a 1920x1080 clip with
                        // rotation 90.
                        stickerView.save(inputfile, stickerView, videoheight);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        originalBitmap = decodeFile(inputfile.getPath(), videoheight);
                    } else if (rotation.equals("0") || rotation.equals("180")) {
                        // Upright or upside-down video keeps the stored width as the displayed
                        // width.
                        stickerView.save(inputfile, stickerView, videowidth);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        originalBitmap = decodeFile(inputfile.getPath(), videowidth);
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(strMyImagePath);
                        // PNG is lossless, so the quality value 100 does not change the output.
                        originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Stops the save when the temp file could not be made or no rotation was read;
                    // break skips the FFmpeg step.
                    progressDialog.dismiss();
                    Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                    break;
                }
                String folderName = "VideoKit";
                String app_folder = makeAppFolder(folderName);
                String folder = "Video";
                // Each save writes a new timestamped file in the Video folder.
                output_path = makeSubAppFolder(app_folder, folder) + "/VID_" + System.currentTimeMillis() + ".mp4";

                // Overlays the PNG with its top-left corner at the video's top-left. -y overwrites
                // the output; the output is 25 fps at 5000k video bitrate, with 2-channel audio at
                // 22050 Hz and 48000 bit/s.
                String[] command = new String[]{"-y", "-i", videoPath, "-i", strMyImagePath, "-filter_complex", "overlay=0:0", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", output_path};

                if (command.length != 0) {
                    execFFmpegBinary(command);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(AddTextToVideo.this, "null command", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btnback_text:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    // Scales the image at the given path to the given width, keeping its aspect ratio
    private Bitmap decodeFile(String path, float size) {
        int msize = 0;
        Bitmap original, out;
        original = BitmapFactory.decodeFile(path);
        if (original != null) {
            msize = (int) size;
            int o_width = original.getWidth();
            int o_height = original.getHeight();
            int msizeWidth = msize;
            int msizeheight = (int) (o_height * size / o_width);
            out = Bitmap.createScaledBitmap(original, msizeWidth, msizeheight, true);
        } else
            out = null;
        return out;
    }

    // Adds the current text as an editable sticker
    public void addTextSticker(int color) {
        // Any failure, such as stickerView not yet assigned, is logged and no sticker is added.
        try {
            TextSticker sticker = new TextSticker(AddTextToVideo.this);
            sticker.setText(defaultText);
            sticker.setTextColor(color);
            sticker.setTextAlign(defaultAlignment);
            // The typeface is set first, so the text is fitted in the chosen font.
            sticker.setTypeface(defaultFont);
            sticker.resizeText();
            stickerView.addSticker(sticker);

        } catch (Exception e) {
            Log.e(TAG, "addTextSticker: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-sizes the colour grid when the device rotates while the activity stays alive.
        orientationBasedUI(newConfig.orientation);
    }

    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        if (adapter != null) {
            // With an 8-column grid in portrait, a 1080 px wide screen gives 135 px cells;
            // landscape uses 15 columns, e.g. 2340/15 = 156 px.
            int cellSize = metrics.widthPixels / 15;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                cellSize = metrics.widthPixels / 8;
            }
            adapter.setLayoutParams(cellSize);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 8 : 15);
    }

    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    public void execFFmpegBinary(final String[] command) {
        // Runs in the background; the callback reports the return code once FFmpeg ends.
        FFmpeg.executeAsync(command, new ExecuteCallback() {

            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {

                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    deleteFile(videoPath);
                    String folderName = "VideoKit";
                    String app_folder = makeAppFolder(folderName);
                    String folder = "Sticker";
                    deleteTemp(makeSubAppFolder(app_folder, folder));
                    // Closes the EditorActivity held in that static field; a new one with the
                    // output path is started through the ad step and showComplete.
                    EditorActivity.editorActivity.finish();
                    progressDialog.dismiss();
                    Intent intent = new Intent(AddTextToVideo.this, EditorActivity.class);
                    intent.putExtra("VideoPath", output_path);
                    // The intent is not started here; AdsCallMethod passes it back through
                    // showComplete.
                    AdsCallMethod.loadSequenceAd(AddTextToVideo.this, intent);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                    progressDialog.dismiss();
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    progressDialog.dismiss();
                    Toast.makeText(AddTextToVideo.this, "Video not saved", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Registered after the run starts, and forwards each FFmpeg log line to Logcat.
        Config.enableLogCallback(new LogCallback() {

            @Override
            public void apply(LogMessage message) {
                Log.e(Config.TAG, message.getText());
                if (message.getText().contains("time=")) {


                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide animation for leaving back toward the previous screen.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Playback pauses while the screen is hidden and resumes in onResume.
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
            // Stops playback and releases the player when the activity ends.
            videoView.stopPlayback();
        }
    }

    @Override
    public void showComplete(Intent intent, Activity activity) {
        // Opens EditorActivity on the saved output and closes this screen, with a forward slide
        // animation.
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
