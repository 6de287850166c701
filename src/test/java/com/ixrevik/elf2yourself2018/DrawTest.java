/*
 * Tests drawing on the edit screen by stroking the drawing view and reading back its rendered
 * pixels. OpenDrawing opens a green 400x200 photo and fixes the centre column and rows at 20, 50
 * and 80 percent of the view height. It also reads the first pattern tile's colour, then enters
 * draw mode. Px renders the whole view, photo background included, into a bitmap, so erased paint
 * reads as the photo colour. Native graphics mode makes the canvas really rasterise the strokes.
 */
package com.ixrevik.elf2yourself2018;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest extends EditScreen {
    private static final int PHOTO = Color.GREEN;
    private View dv;
    private float x, y1, y2, y3;
    private int tile;

    private void openDrawing() throws Exception {
        open(400, 200, PHOTO);
        dv = find(R.id.drawingView);
        x = dv.getWidth() / 2f;
        // The three rows lie far enough apart that a 50 px stroke on one row does not reach
        // another row's sample point.
        y1 = dv.getHeight() * 0.2f;
        y2 = dv.getHeight() * 0.5f;
        y3 = dv.getHeight() * 0.8f;
        // Pattern items are the files of assets/Pattern in list order: solid tiles.
        String name = activity.getAssets().list("Pattern")[0];
        tile = BitmapFactory.decodeStream(activity.getAssets().open("Pattern/" + name)).getPixel(0, 0);
        // The tile colour must differ from both red and the photo, or the pattern checks could
        // pass with the wrong paint.
        assertFalse(near(Color.RED, tile) || near(PHOTO, tile));
        find(R.id.llDraw).performClick();
        idle();
    }

    private int px(float y) {
        // A fresh ARGB bitmap of the view's size receives the full draw pass on every call, so
        // each sample shows the current strokes.
        Bitmap b = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
        dv.draw(new Canvas(b));
        return b.getPixel((int) x, (int) y);
    }

    private boolean shown(int id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    private void line(float y) {
        // The stroke runs across the middle half of the view, from one quarter to three quarters
        // of its width, so it always crosses x.
        stroke(dv, dv.getWidth() / 4f, y, dv.getWidth() * 3 / 4f, y);
    }

    /** Touches the colour bar where it is pure red. */
    private void pickRed() {
        View bar = find(R.id.csbDrawColor);
        // The point lies h/2 plus one eighth of the remaining width from the bar's left edge, at
        // mid height. For a bar 400 wide and 40 high that is 20 + 45 = 65.
        float h = bar.getHeight(), at = h / 2 + (bar.getWidth() - h) / 8;
        touch(bar, MotionEvent.ACTION_DOWN, at, h / 2);
        touch(bar, MotionEvent.ACTION_UP, at, h / 2);
    }

    @Test
    public void strokesPaintColourPatternAndSizeAndTheEraserRestoresThePhoto() throws Exception {
        openDrawing();
        assertFalse(shown(R.id.rlContainerSticker));
        assertFalse(shown(R.id.imageView));
        assertTrue(shown(R.id.llPanelDraw));

        // After picking red, one line at y1 turns that row red, while y2 still shows the photo.
        pickRed();
        line(y1);
        assertTrue(near(Color.RED, px(y1)));
        assertTrue(near(PHOTO, px(y2)));

        // 18px from the line is inside a 50px wide stroke and outside a 10px one.
        AppCompatSeekBar size = (AppCompatSeekBar) find(R.id.sbDrawSize);
        // Size progress is set in between strokes, so each line uses the size set just before it.
        size.setProgress(50);
        line(y2);
        assertTrue(near(Color.RED, px(y2 + 18)));
        size.setProgress(10);
        line(y3);
        assertTrue(near(Color.RED, px(y3)));
        assertTrue(near(PHOTO, px(y3 - 18)));

        // Choosing pattern 0 paints the next line with the tile. The eraser then brings back the
        // photo on y1, while the red line on y2 is left alone.
        clickItem(R.id.rvDrawPattern, 0);
        line(y1);
        assertTrue(near(tile, px(y1)));
        find(R.id.llDrawEraser).performClick();
        line(y1);
        assertTrue(near(PHOTO, px(y1)));
        assertTrue(near(Color.RED, px(y2)));

        // Back leaves draw mode: the sticker layer and the overlay show again and the draw panel
        // hides.
        find(R.id.llBack).performClick();
        idle();
        assertTrue(shown(R.id.rlContainerSticker));
        assertTrue(shown(R.id.imageView));
        assertFalse(shown(R.id.llPanelDraw));
    }

    @Test
    public void choosingAPatternOrColourEndsTheEraser() throws Exception {
        openDrawing();
        // The eraser is turned on before each choice. The pattern line and the red line then
        // paint, which shows that both choices turn the eraser off.
        find(R.id.llDrawEraser).performClick();
        clickItem(R.id.rvDrawPattern, 0);
        line(y1);
        assertTrue(near(tile, px(y1)));
        find(R.id.llDrawEraser).performClick();
        pickRed();
        line(y2);
        assertTrue(near(Color.RED, px(y2)));
    }
}
