/*
 * Checks the background grid. Tapping an item must start the background screen with that item's
 * index, and that screen must show the matching drawable and save it beneath a pasted image. It
 * reuses the static helpers of ChangeBackgroundMainTest, including pasteAndSave.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static com.elrovik.background.changer.eraser.autobackground.ChangeBackgroundMainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectBackgroundTest {
    @Test
    public void pickBackground() throws Exception {
        Activity a = Robolectric.buildActivity(SelectBackground.class,
                new Intent().putExtra("orientation", 1)).setup().get();
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.select_bg_grid);
        // The grid must list 26 backgrounds.
        assertEquals(26, grid.getAdapter().getItemCount());
        View item = grid.getLayoutManager().findViewByPosition(3);
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        // A zero-length drag at the item's centre taps it through the grid's touch handling.
        TestSupport.drag(grid, x, y, x, y);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeBackground.class.getName(), i.getComponent().getClassName());
        // Position 3 is sent as the index, and the screen built from that intent shows bg_4, so
        // index n maps to drawable n+1.
        assertEquals(3, i.getIntExtra("background", -1));
        Activity c = Robolectric.buildActivity(ChangeBackground.class, i).setup().get();
        Bitmap bg = res(R.drawable.bg_4);
        assertTrue(shown(c).sameAs(bg));
        // The saved creation's corner must keep the background's corner pixel.
        assertEquals(bg.getPixel(0, 0), pasteAndSave(c).getPixel(0, 0));
    }
}
