/*
 * A movable, pinch-resizable overlay placed in a RelativeLayout, framed by a white border with a
 * close tag at its top-left while selected. The base constructor builds the frame and selects it,
 * then subclasses add their content with setContent; the public constructor adds an image. One
 * finger drags the view by raw screen deltas, a second finger scales it, and a tap without
 * movement runs the click listener and then selects the view again. Closing removes the view from
 * its parent and calls onClosed.
 */
package com.ixrevik.elf2yourself2018.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevik.elf2yourself2018.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StickerView extends FrameLayout {
    private TextView closeView;
    private GradientDrawable border;
    private ImageView imageView;
    private int touchSlop;
    /**
     * Raw screen coordinates from the latest down, used to tell a tap from a drag, and from the
     * latest move, used to compute each step's shift.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Finger distance and scale when the second finger went down; later distances scale from these
     * values.
     */
    private float startDist, startScale;
    /**
     * pinching marks a two-finger gesture and moved marks a drag past the slop; both block the tap
     * on lift and reset only on the next down.
     */
    private boolean pinching, moved;

    public StickerView(Context context) {
        // A fixed 150dp square whose image fills it inside the margins.
        this(context, dp(context, 150), dp(context, 150));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContent(imageView, LayoutParams.MATCH_PARENT);
    }

    // Builds the frame only; subclasses add their content
    protected StickerView(Context context, int width, int height) {
        super(context);
        // Assumes the parent is a RelativeLayout, because its layout params are set here before
        // the view is added anywhere.
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // Movement smaller than this many pixels still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(dp(context, 1), Color.WHITE);

        int size = dp(context, 24);
        closeView = new TextView(context);
        closeView.setText(R.string.close);
        closeView.setTextColor(Color.WHITE);
        closeView.setBackgroundColor(Color.RED);
        closeView.setGravity(Gravity.CENTER);
        closeView.setTextSize(12);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) parent.removeView(StickerView.this);
                onClosed();
            }
        });
        addView(closeView, new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        // A new sticker starts selected, showing its border and close tag.
        select();
    }

    // Adds the content under the close control, inset by half its size
    protected void setContent(View content, int size) {
        LayoutParams lp = new LayoutParams(size, size);
        // 12dp is half the 24dp close tag, so the tag sits over the corner of the content.
        int m = dp(getContext(), 12);
        lp.setMargins(m, m, m, m);
        // Index 0 puts the content below the close tag in drawing order, so the tag stays on top
        // and tappable.
        addView(content, 0, lp);
    }

    // Called after the close control removed the sticker
    protected void onClosed() {
    }

    protected static int dp(Context context, float value) {
        // Rounds to the nearest pixel. For example, 1dp at density 1.5 gives 2 pixels, where plain
        // truncation would give 1.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setImage(String uri) {
        // Does nothing for subclasses that never created the image view.
        if (imageView != null) ImageLoader.getInstance().displayImage(uri, imageView);
    }

    public void deselect() {
        closeView.setVisibility(GONE);
        setBackground(null);
        setSelected(false);
    }

    private void select() {
        closeView.setVisibility(VISIBLE);
        setBackground(border);
        setSelected(true);
    }

    // Finger distance in screen pixels (local distance times scale)
    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // getX and getY are in the view's own coordinates, which shrink as it scales, so
        // multiplying by the scale keeps the ratio in screen terms.
        return (float) Math.sqrt(dx * dx + dy * dy) * getScaleX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view moves under the finger, and local
                // coordinates would shift with each setX.
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                pinching = false;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger leaves the start values
                // alone.
                if (event.getPointerCount() == 2) {
                    startDist = distance(event);
                    startScale = getScaleX();
                    pinching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    // A start distance of 0, with both fingers at one spot, would divide by zero,
                    // so the scale is left unchanged then.
                    if (event.getPointerCount() >= 2 && startDist > 0) {
                        // For example, fingers that start 100 px apart at scale 1 and spread to
                        // 150 give 1.5. The result never drops below 0.2.
                        float scale = Math.max(0.2f, startScale * distance(event) / startDist);
                        setScaleX(scale);
                        setScaleY(scale);
                    }
                } else {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    setX(getX() + x - lastX);
                    setY(getY() + y - lastY);
                    lastX = x;
                    lastY = y;
                    // Once past the slop, the gesture counts as a drag for good, even if the
                    // finger returns.
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)
                        moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap deselects everyone via the click listener, then selects this one
                if (!pinching && !moved) {
                    performClick();
                    select();
                }
                break;
        }
        return true;
    }
}
