/*
 * Lets the user pick an audio track from the device library, preview a slice of it chosen on a
 * two-thumb seek bar, and replace the sound of the incoming video with that slice. Picking a track
 * builds a new MediaPlayer and starts playback, and the StateObserver handler then polls about
 * every 50 ms to move the progress thumb and loop back at the right thumb. Saving copies the track
 * into the app's audio folder on a background task, then runs two FFmpeg commands one after the
 * other: first a trim from the stored start time, then a mux of the trimmed audio with the video.
 * audioFlag tells their shared callback which stage has finished, and on success the editor screen
 * is reopened with the new video through the ad sequence.
 */
package com.belrotor.videokitnew.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.MyLibraryAdapter;
import com.belrotor.videokitnew.listener.SingleCallback;
import com.belrotor.videokitnew.model.AudioInfo;
import com.belrotor.videokitnew.model.model.AdsCallMethod;
import com.belrotor.videokitnew.utils.Preferen;
import com.belrotor.videokitnew.utils.VideoControl;
import com.belrotor.videokitnew.view.VideoSliceSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Handles the back, save and play/pause buttons itself, and receives from AdsCallMethod the intent
 * of the next screen.
 */
public class AddMusicActivity extends BaseActivity implements View.OnClickListener, AdsCallMethod.AdsCallMethodCallbackListener {

    private static final String TAG = "AddMusicActivity";
    /**
     * Filled once in onCreate and handed to the adapter, which shows it as the library list.
     */
    public ArrayList<AudioInfo> allAudio = new ArrayList<>();
    private TextView start_time;
    private TextView end_time;
    private TextView play_stop;
    public ImageView btn_back;
    private ImageView btn_save, btn_play;
    private TextView titleBar;

    RecyclerView audioLibraryRecyclerView;
    public MyLibraryAdapter myLibraryAdapter;
    private LinearLayout music_control_layout;
    private TextView song_name;

    /**
     * audioPath is set when a list item is tapped; videoPath comes from the "VideoPath" extra and
     * is both the mux input and the file deleted after a successful save.
     */
    private String audioPath, videoPath;
    private VideoSliceSeekBar seekbar = null;
    /**
     * Replaced by a new instance on every track pick; the first instance has no data source.
     */
    private MediaPlayer mp = new MediaPlayer();

    private ProgressDialog progressDialog;
    private long durationInMs;
    /**
     * Thumb positions in whole seconds through integer division, e.g. 65400 ms gives 65.
     */
    private int mStartPos, mEndPos;
    /**
     * Position in milliseconds where playback resumes: set on pause, moved when the left thumb
     * changes during playback, and the target the observer loops back to.
     */
    int startPos;
    /**
     * Stays 0 until the seek bar first reports a change; while 0 the observer keeps polling
     * without checking the right thumb.
     */
    private int oneTimeFlag;

    private Preferen pref;
    /**
     * Trimmed audio written by the first FFmpeg stage, read by the mux stage and deleted once the
     * mux succeeds.
     */
    private String output_audio_path;
    private String video_output_path;
    private String command = "null";
    private String tempAudioPath;
    /**
     * Holds the trim arguments; it begins as a one-element placeholder and is replaced in
     * onPostExecute.
     */
    String[] complexCommand = {"null"};
    /**
     * Save stage: 0 before saving, 1 once save is pressed (trim runs next), 2 after the trim
     * succeeds (mux runs).
     */
    private int audioFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before the content view is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_music_activity);
        new AdsCallMethod(this);

        setMyFont(this.findViewById(android.R.id.content));

        pref = new Preferen(getApplicationContext());

        // The audio list is loaded before the adapter is built, so the adapter gets the complete
        // list.
        allAudio = getAllAudioFiles();

        Intent inboundIntent = getIntent();
        if (inboundIntent != null) {
            videoPath = inboundIntent.getStringExtra("VideoPath");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }

        titleBar = findViewById(R.id.txt_TitleBar);

        audioLibraryRecyclerView = findViewById(R.id.audio_recyclerview);
        audioLibraryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        myLibraryAdapter = new MyLibraryAdapter(getApplicationContext(), allAudio);
        audioLibraryRecyclerView.setAdapter(myLibraryAdapter);

        music_control_layout = findViewById(R.id.playerr_layout);

        myLibraryAdapter.setItemClickCallback(new SingleCallback<Boolean, AudioInfo, Integer>() {
            @Override
            public void onSingleCallback(Boolean response, final AudioInfo audioInfo, final Integer position) {
                // A tap only acts when it carries an AudioInfo; a null item leaves the player as
                // it is.
                if (audioInfo != null) {
                    music_control_layout.setVisibility(View.VISIBLE);
                    audioPath = audioInfo.getAudioPath().toString();
                    durationInMs = VideoControl.getDuration(AddMusicActivity.this, Uri.parse(audioPath));
                    song_name.setText(getFileName(audioPath));

                    try {
                        // The previous player is released before a new one replaces it, so two
                        // tracks never play at once and its resources are freed.
                        if (mp != null) {
                            mp.release();
                        }
                        mp = new MediaPlayer();
                        try {
                            mp.setDataSource(audioPath);
                            mp.prepare();
                            // Range and both thumbs are reset to the whole track, e.g. a 180000 ms
                            // track starts with the slice 0..180000.
                            seekbar.setMaxValue(mp.getDuration());
                            mp.seekTo(0);
                            seekbar.setLeftProgress(0);
                            seekbar.setRightProgress(mp.getDuration());
                            seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                            mp.start();
                            // Playback starts before polling, so the first tick already reads a
                            // moving position.
                            videoStateObserver.startVideoProgressObserving();
                            // The text of play_stop doubles as the play state that the play/pause
                            // button reads.
                            play_stop.setText("isPlaying");
                            btn_play.setImageResource(R.drawable.ic_btn_pause);
                            start_time.setText(getTotalTime(mp.getCurrentPosition()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Audio error", Toast.LENGTH_SHORT).show();
                        }

                        // Runs even when preparing failed, on the new player that replaced the old
                        // one.
                        seekbar.setMaxValue(mp.getDuration());
                        // Restarts the player when it ends, so a track that plays past its end
                        // starts again.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.start();
                            }
                        });

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Video error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_play = findViewById(R.id.btn_paly_pause);
        btn_play.setOnClickListener(this);

        start_time = findViewById(R.id.total_time);
        song_name = findViewById(R.id.song_name);
        song_name.setSelected(true);

        end_time = findViewById(R.id.current_time);
        seekbar = findViewById(R.id.seek_bar);
        play_stop = findViewById(R.id.play_stop);

        seekbar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                Log.e("leftThumb:", leftThumb + " rightThumb:" + rightThumb);
                start_time.setText(BaseActivity.getTimeForTrackFormat(leftThumb, true));

                // Stored in preferences for the -ss argument, as the left thumb plus 1 ms with an
                // "00:" prefix. Picking a track resets the left thumb to 0, which lands here too,
                // so the stored value always belongs to the track shown.
                pref.putString("startingTime", "00:" + BaseActivity.getTimeForTrackFormat(leftThumb + 1, true));

                end_time.setText(BaseActivity.getTimeForTrackFormat(rightThumb, true));

                // Turns on the right-thumb check in the observer.
                oneTimeFlag = 1;
                mStartPos = leftThumb / 1000;
                mEndPos = rightThumb / 1000;

                // When only the right thumb moved, playback goes on untouched; when the left thumb
                // moved during playback, it restarts from the new left edge. When paused, startPos
                // is kept, so resuming continues from the pause point.
                if (startPos == leftThumb) {
                    startPos = leftThumb;
                } else if (startPos != leftThumb && mp.isPlaying()) {
                    mp.pause();
                    mp.seekTo(seekbar.getLeftProgress());
                    startPos = leftThumb;
                    seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                    mp.start();
                    videoStateObserver.startVideoProgressObserving();
                }
            }
        });

        // Creates the progress dialog that copyAudioFile replaces when saving starts.
        initUI();

        AdsCallMethod.showGoogleBannerAds(this);
    }


    @Override
    public void showComplete(Intent i, Activity activity) {
        AddMusicActivity.this.startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    private void initUI() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback_text:
                onBackPressed();
                break;
            case R.id.btn_save:

                // Set before the copy so that the first FFmpeg success starts the mux stage.
                audioFlag = 1;
                if (complexCommand.equals("null")) {
                    EditorActivity.editorActivity.finish();
                    Intent in = new Intent(AddMusicActivity.this, EditorActivity.class);
                    in.putExtra("VideoPath", videoPath);
                    AdsCallMethod.loadSequenceAd(AddMusicActivity.this, in);
                } else {
                    // Saving only starts while the preview is playing; a paused or unused player
                    // shows a prompt instead.
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.pause();
                            // Playback is paused first so the preview stops during the save.
                            copyAudioFile(audioPath);
                        } else
                            Toast.makeText(AddMusicActivity.this, "Select Audio File.", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.btn_paly_pause:

                if (play_stop.getText().equals("isPlaying")) {

                    // Remembers where playback stopped so the next press resumes from there.
                    startPos = mp.getCurrentPosition();
                    mp.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                } else {
                    mp.seekTo(startPos);
                    // The thumb is first drawn at the left edge; the observer moves it to the real
                    // position within one tick.
                    seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                    mp.start();
                    videoStateObserver.startVideoProgressObserving();
                    play_stop.setText("isPlaying");
                    btn_play.setImageResource(R.drawable.ic_btn_pause);
                }
                break;
        }
    }


    /**
     * Shows a spinner that can't be cancelled and stays up until the last FFmpeg callback or a
     * failure dismisses it.
     */
    private void copyAudioFile(String audio_path) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new copyAudioFile(audio_path).execute("");
    }

    /**
     * Copies the chosen track on a background thread, then builds and starts the trim on the main
     * thread in onPostExecute.
     */
    private class copyAudioFile extends AsyncTask<String, Void, Boolean> {
        String a_path;

        public copyAudioFile(String bgm_path) {
            this.a_path = bgm_path;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            int count = 0;
            try {

                FileInputStream fin = new FileInputStream(a_path);
                // The copy always goes to audio.mp3 in the app's audio subfolder, and
                // FileOutputStream truncates it, so each save overwrites the previous copy.
                File file = new File(makeSubAppFolder(makeAppFolder("VideoKit"), "audio") + "/audio.mp3");
                deleteFile(file.getPath());
                tempAudioPath = makeSubAppFolder(makeAppFolder("VideoKit"), "audio") + "/audio.mp3";

                FileOutputStream fout = new FileOutputStream(tempAudioPath);

                byte[] buf = new byte[1024];
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // count bytes actually read.
                while ((count = fin.read(buf)) > 0) {
                    fout.write(buf, 0, count);
                }

                fin.close();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On a failed copy no FFmpeg command runs and the dialog is closed here.
            if (!success) {
                progressDialog.dismiss();
                Toast.makeText(AddMusicActivity.this, "Video not saved", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                output_audio_path = makeSubAppFolder(makeAppFolder("VideoKit"), "audio") + "/temp.mp3";
                File outputAudioFile = new File(output_audio_path);
                // Any earlier temp.mp3 is removed; the -y argument would overwrite it as well.
                if (outputAudioFile.exists()) {
                    outputAudioFile.delete();
                }

                // A stored start of exactly 00:00:00 is moved to one second before it is used for
                // -ss.
                if (pref.getString("startingTime").equals("00:00:00")) {
                    pref.putString("startingTime", "00:00:01");
                }
                // With -ss after the input, ffmpeg drops the audio before the stored start time;
                // -y overwrites the output and -acodec copy keeps the audio stream as it is.
                complexCommand = new String[]{"-y", "-i", tempAudioPath, "-strict", "experimental", "-acodec", "copy",
                        "-ss", pref.getString("startingTime"), "-vcodec", "mpeg4",
                        "-b:v", "2097152", "-b:a", "48000", "-ac", "2",
                        "-ar", "22050", output_audio_path};

                if (complexCommand.length != 0) {
                    execFFmpegBinary(complexCommand);
                } else {
                    Toast.makeText(AddMusicActivity.this, complexCommand.toString(), Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Runs FFmpeg asynchronously; both stages use this same callback and audioFlag picks the next
     * step, so the mux is started from inside the trim's success callback.
     */
    public void execFFmpegBinary(final String[] command) {
        FFmpeg.executeAsync(command, new ExecuteCallback() {

            @Override
            public void apply(final long executionId, final int returnCode) {

                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    if (audioFlag == 1) {
                        // Trimmed audio is ready; now mux it into the video
                        audioFlag = 2;

                        // Output named with the current time in milliseconds, so each save writes
                        // a new file.
                        video_output_path = makeSubAppFolder(makeAppFolder("VideoKit"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                        // -map 0:v:0 takes the picture from the video and -map 1:a:0 the sound
                        // from the trimmed audio; -shortest stops at the shorter input and -c copy
                        // copies both streams.
                        String video_command = "-i " + videoPath + " -i " + output_audio_path + " -strict experimental " + "-vcodec mpeg4 -b 2097152 " + "-c copy" + " -map 0:v:0 -map 1:a:0 -shortest " + video_output_path;
                        // The string is split on single spaces to form the argument array.
                        String[] muxCommand = video_command.split(" ");

                        if (muxCommand.length != 0) {
                            execFFmpegBinary(muxCommand);
                        } else {
                            Toast.makeText(AddMusicActivity.this, "null command", Toast.LENGTH_LONG).show();
                        }


                    } else if (audioFlag == 2) {
                        // Last stage: the old editor is closed, the trimmed audio and the source
                        // video are deleted, and the editor reopens with the new file through the
                        // ad sequence, which calls showComplete.
                        progressDialog.dismiss();

                        EditorActivity.editorActivity.finish();
                        deleteFile(output_audio_path);
                        deleteFile(videoPath);
                        Intent intent = new Intent(AddMusicActivity.this, EditorActivity.class);
                        intent.putExtra("VideoPath", video_output_path);
                        AdsCallMethod.loadSequenceAd(AddMusicActivity.this, intent);
                    }

                } else if (returnCode == Config.RETURN_CODE_CANCEL) {

                    // A cancelled command only closes the dialog; no toast is shown.
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                    progressDialog.dismiss();
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    progressDialog.dismiss();
                    Toast.makeText(AddMusicActivity.this, "Video not saved", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Registered on every call, after the command is queued, and forwards each FFmpeg log line
        // to Logcat.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                Log.e(Config.TAG, message.getText());

                if (message.getText().contains("time=")) {

                }
            }
        });
    }

    private StateObserver videoStateObserver = new StateObserver();

    /**
     * Handler created at field init on the main thread, so its messages and delayed runnables run
     * there, where the player and seek bar are touched.
     */
    private class StateObserver extends Handler {
        /**
         * Keeps a second message from being queued while one is pending; it is cleared when that
         * message is handled.
         */
        private boolean alreadyStarted = false;

        /**
         * Each tick schedules this runnable, which calls startVideoProgressObserving again and so
         * queues the next tick.
         */
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {

            // Cleared first, so a start call made during this tick, such as the loop restart
            // below, can queue a new message.
            alreadyStarted = false;

            seekbar.videoPlayingProgress(mp.getCurrentPosition());

            // Before any seek bar change, polling goes on without a stop condition.
            if (oneTimeFlag == 0) {
                postDelayed(observerWork, 50);
            } else {
                // Stops when the player is not playing or has reached the right thumb; e.g. with
                // the right thumb at 30000 and the position at 30020, a playing track jumps back
                // to startPos and polling restarts.
                if (!(mp.isPlaying() && mp.getCurrentPosition() < seekbar.getRightProgress())) {

                    // Reached the right thumb: loop back to the selected start
                    if (mp.isPlaying()) {
                        mp.pause();
                        mp.seekTo(startPos);
                        seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                        mp.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                    // Runs in both stop cases; polling then stays off until the next start call.
                    seekbar.setSliceBlocked(false);
                    seekbar.removeVideoStatusThumb();

                } else {
                    postDelayed(observerWork, 50);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is paused before the screen is left so sound does not carry over into the next
        // screen.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mp != null) {
            // The player is paused while the screen is hidden and started again in onResume.
            mp.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mp != null) {
            mp.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before the player is released, so the handler never reads a
        // released MediaPlayer.
        videoStateObserver.removeCallbacksAndMessages(null);
        if (mp != null) {
            mp.stop();
            mp.release();
        }
    }
}
