/*
 * Draws a horizontal colour slider: a rounded bar filled with a gradient through fixed colour
 * stops, and a ring thumb at the touched point. Touch down and move set a 0..1 fraction along the
 * bar, redraw, and report a colour computed from the same stops, so the reported colour matches
 * what is under the thumb. The bar geometry comes from onSizeChanged, so touches are ignored until
 * the view has been laid out.
 */
package com.ixrevik.elf2yourself2018.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    // Stops shared by the gradient and the picked colour.
    private static final int[] COLORS = {0xFF000000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000, 0xFFFFFFFF};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    /**
     * Thumb position along the bar, from 0 at the left end to 1 at the right; it starts at 0.
     */
    private float fraction;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // A grey ring shows over every colour.
        thumbPaint.setColor(Color.GRAY);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * density);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 40dp high when the layout leaves the height open.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Inset so the thumb fits at both ends.
        float r = h / 2f;
        // The bar takes the middle 30% of the height. For example, at h = 40 px it spans y 14 to
        // 26 and is inset 20 px at each side.
        bar.set(r, h * 0.35f, w - r, h * 0.65f);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        // The ring radius is a third of the height, for example 13.3 px at h = 40, so it fits
        // inside the h/2 inset at the ends.
        canvas.drawCircle(bar.left + fraction * bar.width(), getHeight() / 2f, getHeight() / 3f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && bar.width() > 0) {
            // Clamping pins the thumb at either end when a drag goes past it. For example, x at
            // bar.left plus a quarter of bar.width() gives 0.25.
            fraction = Math.max(0, Math.min(1, (event.getX() - bar.left) / bar.width()));
            invalidate();
            if (listener != null) {
                // The first value is the fraction as a whole percentage from 0 to 100, and the
                // alpha is always passed as 255.
                listener.onColorChanged(Math.round(fraction * 100), 255, colorAt(fraction));
            }
        }
        // Every event is consumed, even before layout, so the whole gesture stays with this view.
        return true;
    }

    // Interpolates the two stops around f (0..1).
    private static int colorAt(float f) {
        // With nine stops there are eight segments. f = 0.5 gives p = 4, i = 4 and t = 0, exactly
        // the fifth stop. f = 1 gives p = 8, capped to i = 7 with t = 1, so the last stop is used
        // without reading past the array.
        float p = f * (COLORS.length - 1);
        int i = Math.min((int) p, COLORS.length - 2);
        float t = p - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(mix(Color.red(a), Color.red(b), t), mix(Color.green(a), Color.green(b), t),
                mix(Color.blue(a), Color.blue(b), t));
    }

    private static int mix(int a, int b, float t) {
        // A linear step from a to b, rounded; for example, a = 0, b = 255 and t = 0.5 give 128.
        return Math.round(a + (b - a) * t);
    }
}
