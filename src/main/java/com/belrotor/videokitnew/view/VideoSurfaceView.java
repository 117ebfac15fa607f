// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoSurfaceView extends GLSurfaceView {

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(MediaPlayer mediaPlayer, Object effect) {
    }
}
