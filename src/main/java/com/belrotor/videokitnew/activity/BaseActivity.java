/*
 * Shared base for the app's activities: on creation it builds a VideoKit folder tree on external
 * storage and loads a serif font asset, and it offers helpers that subclasses call as needed. The
 * helpers apply that font across a view hierarchy, create and delete folders and files, list
 * assets, query MediaStore for audio, read video size and duration with MediaMetadataRetriever,
 * format milliseconds as clock strings, copy a silent audio asset to storage and show an exit
 * dialog. The typeface is set only in onCreate, so setMyFont works only after super.onCreate has
 * run.
 */
package com.belrotor.videokitnew.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.model.AudioInfo;
import com.belrotor.videokitnew.utils.Constant;
import com.belrotor.videokitnew.utils.Preferen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate and applied by setMyFont to every TextView it visits; it is null
     * before onCreate.
     */
    private Typeface typeface;
    /**
     * Built from the application context in onCreate, so subclasses can use it only after calling
     * super.onCreate.
     */
    public Preferen preferen;
    private static final String TAG = "BaseActivity";

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferen = new Preferen(getApplicationContext());
        // Each call goes through makeAppFolder, which creates VideoKit under the external storage
        // root if it is absent, and then adds one subfolder. mkdirs also creates missing parents,
        // so the order of these calls does not matter. "Audio" and "audio" are two separate names
        // here, and copyAssets writes into "Audio".
        makeSubAppFolder(makeAppFolder("VideoKit"), "Video");
        makeSubAppFolder(makeAppFolder("VideoKit"), "Audio");
        makeSubAppFolder(makeAppFolder("VideoKit"), "Sticker");
        makeSubAppFolder(makeAppFolder("VideoKit"), "audio");
        // The path is relative to the assets root. createFromAsset throws if the font asset is
        // missing, which would abort onCreate.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/aftaserifthin.otf");
    }

    /**
     * Walks the view tree depth first. Any TextView, including subclasses such as Button and
     * EditText, gets the font, and any other ViewGroup is recursed into. Plain views are skipped.
     */
    public void setMyFont(ViewGroup group) {

        int count = group.getChildCount();

        View v;

        for (int i = 0; i < count; i++) {

            v = group.getChildAt(i);

            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            } else if (v instanceof ViewGroup)
                setMyFont((ViewGroup) v);
        }
    }

    /**
     * Returns the path of <external storage root>/folderName and creates that directory and any
     * missing parents first. Both branches build the same path string.
     */
    public String makeAppFolder(String folderName) {

        String pathName;
        File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName);

        if (!file.exists()) {
            file.mkdirs();
            pathName = file.getPath();

        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
            pathName = file.getPath();
        }

        return pathName;
    }

    /**
     * Works like makeAppFolder but relative to a given parent path. For example,
     * makeSubAppFolder(makeAppFolder("VideoKit"), "Audio") yields <root>/VideoKit/Audio.
     */
    public String makeSubAppFolder(String foldername, String subFolder) {

        String pathName;
        File file = new File(foldername + "/" + subFolder);

        if (!file.exists()) {
            file.mkdirs();
            pathName = file.getPath();

        } else {
            file = new File(foldername + "/" + subFolder);
            pathName = file.getPath();
        }

        return pathName;
    }

    /**
     * Lists the entry names, not full paths, directly under an asset folder. It returns null for
     * an empty or absent folder and also when listing throws IOException, so callers must
     * null-check. A non-null result is never empty.
     */
    public ArrayList<String> getAssetFiles(String path) {
        AssetManager assetManager = getAssets();

        String[] files;
        ArrayList<String> fileList = null;

        try {
            files = assetManager.list(path);
            if (files.length == 0) {
                return null;
            } else {
                fileList = new ArrayList();

                for (int i = 0; i < files.length; i++) {
                    Log.e(TAG, "getAllFont: " + files[i]);
                    fileList.add(files[i]);
                }
            }
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
        }

        return fileList;
    }

    /**
     * Returns the text from the last dot onward, including the dot: "clip.mp4" gives ".mp4". For a
     * name with no dot, lastIndexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getFileExtension(String fileName) {

        return fileName.substring(fileName.lastIndexOf("."));
    }

    /**
     * Returns the last path segment, e.g. "/a/b/clip.mp4" gives "clip.mp4". A null argument makes
     * the File constructor throw NullPointerException, which is caught, so the method returns
     * null.
     */
    public static String getFileName(String str) {

        File file;
        String name = null;

        try {
            file = new File(str);
            name = file.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Deletes the entries directly inside a directory but keeps the directory itself. File.delete
     * fails on non-empty directories, so nested folders that still hold files stay. A path that is
     * not a directory is left untouched.
     */
    public void deleteTemp(String temp) {

        File file;

        try {
            file = new File(temp);

            if (file.isDirectory()) {

                String[] fileNames = file.list();

                for (int i = 0; i < fileNames.length; i++) {
                    Log.e(TAG, "deleteTemp: "+ fileNames[i]);
                    new File(file, fileNames[i]).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides Context.deleteFile, which only handles names in the app's private files directory,
     * so that it deletes by full path instead.
     */
    @Override
    public boolean deleteFile(String path) {

        File fileDelete;

        try {
            fileDelete = new File(path);
            fileDelete.delete();

            Log.e(TAG, "deleteFile: "+ path);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Queries all external audio in MediaStore and builds one AudioInfo per row. Rows with
     * duration 0 are skipped, and so are rows whose DATA path no longer exists on disk. Any
     * exception stops reading and returns the items collected so far. The cursor is closed on both
     * the normal path and the exception path.
     */
    public ArrayList<AudioInfo> getAllAudioFiles() {

        ArrayList<AudioInfo> audioFiles = new ArrayList<>();
        Cursor cursor = null;

        try {
            String[] proj = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST,
            };

            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    AudioInfo audioInfo = new AudioInfo();

                    if ((cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))) != 0) {
                        audioInfo.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        audioInfo.setAudioPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        audioInfo.setCreateTime(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
                        audioInfo.setAudioName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                        audioInfo.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                        audioInfo.setAlbumId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        audioInfo.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));


                        // Drops index entries whose file has since been deleted or moved.
                        if (new File(audioInfo.getAudioPath()).exists()) {
                            audioFiles.add(audioInfo);
                        }
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }

        return audioFiles;
    }

    /**
     * Splits milliseconds into hh:mm:ss, taking each part modulo its unit: 3,725,000 ms gives
     * 01:02:05. Hours wrap at 24, so 90,000,000 ms (25 h) prints 01:00:00.
     */
    public String getTotalTime(int millis) {

        String hms = null;

        try {
            int hours = (int) (TimeUnit.MILLISECONDS.toHours(millis) % 24);
            int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
            int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) % 60);

            hms = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hms;
    }

    /**
     * Returns the video width in pixels, or 0 if the source cannot be opened. If the width key is
     * missing, extractMetadata returns null and Integer.parseInt(null) throws
     * NumberFormatException. That is a subclass of IllegalArgumentException, so this case also
     * yields 0.
     */
    public long getVideoWidth(String filePath) {

        long videoWidth = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(filePath);
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

        } catch (IllegalArgumentException e) {

            e.printStackTrace();

        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return videoWidth;
    }

    /**
     * Works like getVideoWidth but reads the height key, with the same 0 fallback.
     */
    public long getVideoHeight(String filePath) {

        long videoHeight = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(filePath);
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return videoHeight;
    }

    /**
     * Reads the duration in milliseconds through a Uri. Any failure returns 0, including a missing
     * key, where parseLong(null) throws. The string is read before release, so parsing does not
     * depend on the retriever.
     */
    public static long getTotalVideoDuration(Context context, Uri uri) {

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();

            return Long.parseLong(time);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * True when the device reports any camera, whether front, back or external.
     */
    public boolean hasCamera() {

        return (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }

    @SuppressLint("DefaultLocale")
    public static String getTimeForTrackFormat(int timeInMilli, boolean forceTwoDigitMinutes) {

        int minutes = timeInMilli / 60000;
        int seconds = (timeInMilli - minutes * 60 * 1000) / 1000;
        StringBuilder time = new StringBuilder();

        if (forceTwoDigitMinutes && minutes < 10) {
            time.append("0");
        }
        time.append(minutes);
        time.append(":");
        if (seconds < 10) {
            time.append("0");
        }
        time.append(seconds);

        return time.toString();
    }

    /**
     * Copies the bundled clip audio/mute10sec.aac into VideoKit/Audio, overwriting any earlier
     * copy. It returns without writing if the asset cannot be opened or the output file cannot be
     * created.
     */
    public void copyAssets() {

        String outputPath = makeSubAppFolder(makeAppFolder("VideoKit"), "Audio");
        AssetManager assetManager = getAssets();

        InputStream assetsMute = null;

        try {
            assetsMute = assetManager.open("audio/mute10sec.aac");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        File outputDir = new File(outputPath);

        File outputFile;

        outputFile = new File(outputDir, "mute10sec.aac");

        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        byte[] buffer = new byte[1024];
        int bytesRead;

        try {
            // read returns -1 at the end of the stream, so the > 0 test ends the loop there.
            // Copying in 1 KB chunks keeps memory use flat for any file size.
            while ((bytesRead = assetsMute.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            assetsMute.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with three actions. Close finishes both the home activity and this one,
     * continue only dismisses, and rate dismisses and then calls Constant.rateApp with this
     * package name. Touching outside does not cancel the dialog.
     */
    public void exitApp() {

        @SuppressLint("InflateParams")
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the exit_app layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.exit_app);

        TextView btnRate = dialog.findViewById(R.id.btnRate);
        TextView closeApp = dialog.findViewById(R.id.closeApp);
        final ImageView btnContinue = dialog.findViewById(R.id.btnContinue);

        closeApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Finishes the activity returned by MainActivity.getHomeActivity as well as this
                // one, so that both the home screen and the current screen close.
                MainActivity.getHomeActivity().finish();
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Constant.rateApp(BaseActivity.this, getPackageName());
            }
        });

        dialog.show();
    }
}
