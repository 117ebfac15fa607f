// SKELETON: placeholder so the build compiles; to be written fully.
package com.xiaopo.flying.sticker;

public class DeleteIconEvent implements StickerIconEvent {
}
