/*
 * A sticker whose content is a wrap-content text label showing a placeholder prompt, styled white
 * with a dark shadow. A GestureDetector sees every touch before the base class handles move, pinch
 * and tap, and a double tap hands the current text to the listener for editing. The colour setters
 * switch between a plain text colour and a gradient shader on the text paint. Closing forwards to
 * the close listener.
 */
package com.ixrevik.elf2yourself2018.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixrevik.elf2yourself2018.R;

public class TextStickerView extends StickerView {
    private TextView textView;
    private GestureDetector detector;
    private OnDoubleTapListener doubleTapListener;
    private OnCloseListener closeListener;

    public interface OnDoubleTapListener {
        void onDoubleTap(String text);
    }

    public interface OnCloseListener {
        void onClose();
    }

    public TextStickerView(Context context) {
        // The wrap-content frame lets the sticker grow with its text instead of taking the fixed
        // square of image stickers.
        super(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int pad = dp(context, 8);
        textView = new TextView(context);
        textView.setPadding(pad, pad, pad, pad);
        textView.setText(getContext().getString(R.string.double_tap_to_edit));
        textView.setTextSize(24);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(2, 1, 1, Color.BLACK);
        setContent(textView, LayoutParams.WRAP_CONTENT);

        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) doubleTapListener.onDoubleTap(getText());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is fed first but its result is ignored, so the base class still drags and
        // taps on the same events.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onClosed() {
        if (closeListener != null) closeListener.onClose();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    // Plain colour; drops any gradient
    public void setColorText(int color) {
        // The shader is cleared first because a shader on the paint overrides the text colour.
        textView.getPaint().setShader(null);
        textView.setTextColor(color);
        textView.invalidate();
    }

    public void setFont(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    // Horizontal three-colour gradient across the text
    public void setGradientColors(int a, int b, int c) {
        // Uses the laid-out width, or the measured text width before layout, or else 1 px, so the
        // gradient never has zero length.
        float w = textView.getWidth();
        if (w <= 0) w = textView.getPaint().measureText(getText());
        if (w <= 0) w = 1;
        // The gradient is fixed in pixels, so text that later changes width keeps the old span,
        // with the end colours clamped beyond it.
        textView.getPaint().setShader(new LinearGradient(0, 0, w, 0,
                new int[]{a, b, c}, null, Shader.TileMode.CLAMP));
        textView.invalidate();
    }

    public void setTextGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }
}
