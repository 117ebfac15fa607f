package com.belrotor.videokitnew.utils;

import android.content.Context;
import android.net.Uri;

import com.belrotor.videokitnew.activity.BaseActivity;

public class VideoControl {

    /**
     * Duration of the media in milliseconds, or 0 when it cannot be read.
     */
    public static long getDuration(Context context, Uri uri) {
        return BaseActivity.getTotalVideoDuration(context, uri);
    }
}
