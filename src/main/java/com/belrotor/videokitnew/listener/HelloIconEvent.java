// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.listener;

public class HelloIconEvent implements com.xiaopo.flying.sticker.StickerIconEvent {
}
