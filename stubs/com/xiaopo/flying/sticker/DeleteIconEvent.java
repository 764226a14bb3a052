// Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves;
// written for this project from what its callers use.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** A tap on the icon removes the selected sticker. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrent();
    }
}
