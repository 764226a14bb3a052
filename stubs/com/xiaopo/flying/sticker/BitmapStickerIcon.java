// Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves;
// written for this project from what its callers use.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/**
 * An icon shown at one corner of the selected sticker: 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right. Its event says what a touch on it does.
 */
public class BitmapStickerIcon {

    final Drawable drawable;
    final int corner;
    StickerIconEvent event;

    public BitmapStickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }
}
