package com.belrotor.videokitnew.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * A new timestamped .png file under VideoKit/folder, or null when the folder cannot be made.
     */
    public static File getNewFile(Context context, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoKit/" + folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, System.currentTimeMillis() + ".png");
    }
}
