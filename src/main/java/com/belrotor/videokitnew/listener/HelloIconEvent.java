/*
 * Reacts to the finger lifting on its sticker icon by logging a debug line under the tag
 * HelloIconEvent and showing a short toast through the sticker view's context.
 */
package com.belrotor.videokitnew.listener;

import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Says hello when its sticker icon is tapped.
 */
public class HelloIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Log.d("HelloIconEvent", "Hello");
        Toast.makeText(stickerView.getContext(), "Hello", Toast.LENGTH_SHORT).show();
    }
}
