/*
 * Tests ActivityEdit: content sized to the photo's aspect ratio, the frame overlay, and sticker
 * adding, selecting, dragging and closing. It also covers lists rebuilt on a template update and
 * back navigation through the panels. Each test opens a single-colour photo through EditScreen and
 * drives the screen by clicks and touches. Two tests reach MyApp's private imageListener by
 * reflection, to fire it and to check it is cleared.
 */
package com.ixrevik.elf2yourself2018;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevik.elf2yourself2018.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EditTest extends EditScreen {
    @Test
    public void contentTakesThePhotosRatio() throws Exception {
        open(400, 200, Color.GREEN);
        RelativeLayout container = (RelativeLayout) find(R.id.rlContainer);
        RelativeLayout content = (RelativeLayout) find(R.id.rlContent);
        // A 2:1 photo fills the container's width and takes half that as height; a container 360
        // wide gives content of 360x180.
        assertEquals(container.getWidth(), content.getWidth());
        assertEquals(container.getWidth() / 2, content.getHeight());
    }

    @Test
    public void landscapePhotoInAWiderContainerTakesItsHeight() throws Exception {
        open(202, 200, Color.GREEN);
        RelativeLayout container = (RelativeLayout) find(R.id.rlContainer);
        RelativeLayout content = (RelativeLayout) find(R.id.rlContent);
        // Checks the case's precondition: the container is wider than 202:200, so height becomes
        // the limit.
        assertTrue(container.getWidth() * 200 > container.getHeight() * 202);
        assertEquals(container.getHeight(), content.getHeight());
        // Width follows from the height by integer division; a height of 500 gives 500 * 202 / 200
        // = 505.
        assertEquals(container.getHeight() * 202 / 200, content.getWidth());
    }

    @Test
    public void frameFillsOverlayAndItemZeroClearsIt() throws Exception {
        open(200, 200, Color.GREEN);
        ImageView overlay = (ImageView) find(R.id.imageView);
        find(R.id.llFrame).performClick();
        // Item 1 loads a frame image asynchronously, so the test waits for it to show; item 0 then
        // clears the overlay.
        clickItem(R.id.rvFrame, 1);
        waitFor(() -> shows(overlay));
        clickItem(R.id.rvFrame, 0);
        assertFalse(shows(overlay));
    }

    // setImageBitmap(null) leaves an empty BitmapDrawable
    static boolean shows(ImageView v) {
        return v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() > 0;
    }

    @Test
    public void stickersAddSelectDragAndClose() throws Exception {
        open(200, 200, Color.GREEN);
        ViewGroup layer = (ViewGroup) find(R.id.rlContainerSticker);
        find(R.id.llSticker).performClick();
        // Category 0, then items 0 and 1, add two stickers to the layer; the one added last is the
        // one selected.
        clickItem(R.id.rvStickerCategory, 0);
        clickItem(R.id.rvSticker, 0);
        clickItem(R.id.rvSticker, 1);
        assertEquals(2, layer.getChildCount());
        View a = layer.getChildAt(0), b = layer.getChildAt(1);
        waitFor(() -> shows((ImageView) ((ViewGroup) b).getChildAt(0)));
        assertFalse(a.isSelected());
        assertTrue(b.isSelected());
        // A click on the layer itself deselects every sticker.
        find(R.id.rlContainerSticker).performClick();
        assertFalse(b.isSelected());
        // A tap inside sticker a selects it and moves it to the last child index, which draws it
        // on top.
        touch(a, ACTION_DOWN, 75, 75);
        touch(a, ACTION_UP, 75, 75);
        idle();
        assertTrue(a.isSelected());
        assertFalse(b.isSelected());
        assertSame(a, layer.getChildAt(1));
        float x = a.getX(), y = a.getY();
        // A drag from (75, 75) to (125, 105) moves the sticker by 50 and 30 to within half a
        // pixel.
        stroke(a, 75, 75, 125, 105);
        assertEquals(x + 50, a.getX(), 0.5);
        assertEquals(y + 30, a.getY(), 0.5);
        // A tap near the top-left corner of the selected sticker removes it, leaving only b in the
        // layer.
        touch(a, ACTION_DOWN, 5, 5);
        touch(a, ACTION_UP, 5, 5);
        idle();
        assertEquals(1, layer.getChildCount());
        assertSame(b, layer.getChildAt(0));
    }

    @Test
    public void templateUpdateRebuildsLists() throws Exception {
        open(200, 200, Color.GREEN);
        // The lenient JSON holds one page of four frame images and one category of three stickers.
        new PreferenceStore(activity).putString("ImageData",
                "{pages:[{images:[a,b,c,d]}],categories:[{name:e,items:[f,g,h]}]}");
        Field f = MyApp.class.getDeclaredField("imageListener");
        f.setAccessible(true);
        ((MyApp.ImageLoadedListener) f.get(activity.getApplication())).onImageLoaded();
        assertEquals(4, ((RecyclerView) find(R.id.rvFrame)).getAdapter().getItemCount());
        find(R.id.llSticker).performClick();
        assertEquals(1, ((RecyclerView) find(R.id.rvStickerCategory)).getAdapter().getItemCount());
        clickItem(R.id.rvStickerCategory, 0);
        assertEquals(3, ((RecyclerView) find(R.id.rvSticker)).getAdapter().getItemCount());
    }

    @Test
    public void backStepsOutThenAsks() throws Exception {
        open(200, 200, Color.GREEN);
        find(R.id.llSticker).performClick();
        clickItem(R.id.rvStickerCategory, 0);
        // Back in the sticker list first steps out to the category list.
        find(R.id.llBack).performClick();
        assertEquals(View.GONE, find(R.id.rvSticker).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.rvStickerCategory).getVisibility());
        // The next back closes the panel to the footer without a dialog, and only the back after
        // that asks.
        activity.onBackPressed();
        assertEquals(View.GONE, find(R.id.rvStickerCategory).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.llPanelFooter).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.want_to_go_back),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Confirming finishes the activity.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Destroying the activity clears MyApp's image listener, so no later callback reaches the
        // closed screen.
        controller.destroy();
        Field f = MyApp.class.getDeclaredField("imageListener");
        f.setAccessible(true);
        assertNull(f.get(activity.getApplication()));
    }
}
