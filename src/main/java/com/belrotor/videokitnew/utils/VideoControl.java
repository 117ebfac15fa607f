package com.belrotor.videokitnew.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class VideoControl {

    /**
     * Duration of the media in milliseconds, or 0 when it cannot be read.
     */
    public static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
