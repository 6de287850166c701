/*
 * A finger-drawing surface that keeps finished strokes in an offscreen bitmap the size of the view
 * and draws it over whatever lies behind the view. Touch builds a Path, and on lift the path is
 * drawn into the layer and reset, while a stroke in progress is drawn live on top. One Paint
 * serves for plain colour, a tiled pattern, or erasing with CLEAR, and the setters change it for
 * the stroke in progress and the ones after.
 */
package com.ixrevik.elf2yourself2018.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DrawingView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Strokes live in this offscreen layer so the background photo stays untouched.
    private Bitmap layer;
    private Canvas layerCanvas;
    /**
     * Starting width in pixels, also used as the initial stroke width. It is kept so callers can
     * read back the current brush size.
     */
    private float lastBrushSize = 20;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(lastBrushSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-size layout gets no bitmap because createBitmap rejects zero dimensions. The
        // layer stays null until a real size arrives.
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = layer;
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        // Keep earlier strokes when the view is resized.
        if (old != null) {
            layerCanvas.drawBitmap(old, 0, 0, null);
            // The old bitmap is drawn at the top-left and then freed, so strokes beyond a smaller
            // new size are cut off.
            old.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
        // An eraser stroke in progress is not shown until it is applied to the layer.
        if (paint.getXfermode() == null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a new contour at the finger; the previous lift has already reset the
                // path.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // The eraser clears each new segment as it moves so the photo shows through
                // immediately.
                if (paint.getXfermode() != null && layerCanvas != null) {
                    // Draws only the segment since the last move, then restarts the path at the
                    // current point. The next segment continues from there without clearing older
                    // ones again.
                    layerCanvas.drawPath(path, paint);
                    path.reset();
                    path.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(x, y);
                // Before the first layout there is no layer, so the stroke is dropped when the
                // path is reset.
                if (layerCanvas != null) {
                    layerCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
        }
        // Redraws after every event so the live path follows the finger.
        invalidate();
        return true;
    }

    // A plain colour replaces any pattern shader.
    public void setColorInteger(int color) {
        // The shader must be cleared, because a shader set by setColor would otherwise override
        // the colour.
        paint.setShader(null);
        paint.setColor(color);
    }

    // Paints with a tiled pattern image, e.g. "assets://Pattern/a.png".
    public void setColor(String uri) {
        // Loads synchronously on the calling thread. When loading fails, the paint is left as it
        // was.
        Bitmap pattern = ImageLoader.getInstance().loadImageSync(uri);
        if (pattern == null) {
            return;
        }
        // An opaque colour lets the bitmap shader draw at full alpha, while the shader supplies
        // the pixels.
        paint.setColor(0xFF000000);
        paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    // Eraser strokes clear the layer, revealing the photo beneath.
    public void setErase(boolean erase) {
        // CLEAR makes the covered layer pixels transparent. Passing false restores normal drawing
        // and keeps the colour or shader.
        paint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    public void setBrushSize(float size) {
        // Also changes the width of the stroke in progress, because it is committed with the same
        // paint.
        lastBrushSize = size;
        paint.setStrokeWidth(size);
    }
}
