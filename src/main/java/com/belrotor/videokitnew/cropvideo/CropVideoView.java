// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.cropvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class CropVideoView extends View {

    public static int X, Y, MINUS_W, MINUS_H;

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
    }

    public void setFixedAspectRatio(boolean fixed) {
    }

    public Bitmap getCroppedImage() {
        return null;
    }
}
