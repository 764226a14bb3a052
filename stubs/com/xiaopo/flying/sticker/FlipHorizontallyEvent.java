// Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves;
// written for this project from what its callers use.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** The flip event: a tap on the icon mirrors the selected sticker left to right. */
public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrent();
    }
}
