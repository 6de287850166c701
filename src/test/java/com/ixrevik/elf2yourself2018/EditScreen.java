/*
 * Serves as the base for edit-screen tests. Open writes a single-colour PNG to the cache directory
 * and starts ActivityEdit with that file's URI in the IMAGEURI extra. It then waits until the
 * drawing view has a background, because the photo loads off the main thread. The other helpers
 * look up views, advance the main looper, click list items and send touch sequences. Near compares
 * colours with a tolerance so that antialiased or scaled pixels still match.
 */
package com.ixrevik.elf2yourself2018;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Opens ActivityEdit as the home screen does, on a photo file, and drives it by touch. */
public abstract class EditScreen {
    protected ActivityEdit activity;
    protected ActivityController<ActivityEdit> controller;

    @After
    public void destroyImageLoader() {
        // ImageLoader is a singleton shared across tests, so each test ends by destroying it.
        ImageLoader.getInstance().destroy();
    }

    /** Writes a photo of one colour and opens the edit screen on it, waiting for it to show. */
    protected ActivityEdit open(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The same file name is used on every call, so each open overwrites the previous photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("IMAGEURI", Uri.fromFile(file).toString());
        controller = Robolectric.buildActivity(ActivityEdit.class, intent).setup();
        activity = controller.get();
        // A background on the drawing view is the sign that the photo has loaded.
        waitFor(() -> find(R.id.drawingView).getBackground() != null);
        idle();
        return activity;
    }

    protected View find(int id) {
        return activity.findViewById(id);
    }

    protected void idle() {
        // Advancing by 100 ms also runs tasks posted with short delays, not only those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds: image loading runs on its own threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows up to 100 rounds of 20 ms sleep plus 100 ms of looper time. Sleeping lets the
        // loader threads work, and idling delivers their results on the main thread.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checks once more after the loop, so the test fails if the condition never became true.
        assertTrue(condition.call());
    }

    protected void clickItem(int listId, int position) {
        RecyclerView list = (RecyclerView) find(listId);
        // Idling first lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition
        // gives null for a row not laid out.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    protected void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0, which is enough for the
        // views' touch handling here.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A stroke in view coordinates, from (x1, y1) to (x2, y2). */
    protected void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // Adds one move at the midpoint, so the view sees the motion in two steps rather than one
        // jump.
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /**
     * Alpha is ignored, and each of red, green and blue must differ by less than 8. For example,
     * 0xFF0000 against 0xF80000 differs by 7 in red and counts as near.
     */
    protected static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }
}
