/*
 * Tests saving and sharing the finished picture from the edit screen. Edit builds a known picture:
 * a blue 400x200 photo, a line at y 130 from x 200 to 300 in the colour at the bar's centre, and
 * the first sticker. AssertPicture checks that the output has rlContent's size and each part at
 * its place. Saving is checked with storage permission granted and refused. Sharing is checked
 * through the chooser and the content URI it carries.
 */
package com.ixrevik.elf2yourself2018;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest extends EditScreen {
    /** Blue photo, cyan stroke bottom right, red ball sticker top left. */
    private void edit() throws Exception {
        open(400, 200, Color.BLUE);
        find(R.id.llDraw).performClick();
        idle();
        View bar = find(R.id.csbDrawColor);
        // Action 0 is ACTION_DOWN; a touch at the bar's centre picks the colour that assertPicture
        // expects as cyan.
        touch(bar, 0, bar.getWidth() / 2f, bar.getHeight() / 2f);
        stroke(find(R.id.drawingView), 200, 130, 300, 130);
        // Back leaves draw mode so that the sticker panel can open.
        find(R.id.llBack).performClick();
        find(R.id.llSticker).performClick();
        clickItem(R.id.rvStickerCategory, 0);
        clickItem(R.id.rvSticker, 0);
        // The sticker's container has view id 1, and its first child is the image view that loads
        // the sticker.
        ImageView sticker = (ImageView) ((ViewGroup) find(1)).getChildAt(0);
        waitFor(() -> sticker.getDrawable() != null);
    }

    private void assertPicture(Bitmap b) {
        View content = find(R.id.rlContent);
        assertEquals(content.getWidth(), b.getWidth());
        assertEquals(content.getHeight(), b.getHeight());
        // Row 130 lies on the stroke, and row 100 lies 30 px above it, on bare photo.
        assertTrue(near(Color.CYAN, b.getPixel(250, 130)));
        assertTrue(near(Color.BLUE, b.getPixel(250, 100)));
        assertTrue(near(0xFFD32F2F, b.getPixel(75, 75))); // the sticker
        assertTrue(near(Color.BLUE, b.getPixel(5, 5))); // deselected: no close control
    }

    private File album() {
        // The album is a folder named after the app in the public pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
    }

    @Test
    public void saveWritesThePictureAndToasts() throws Exception {
        edit();
        // Granting permissions first lets save write the file without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        find(R.id.llSave).performClick();
        idle();
        File[] files = album().listFiles();
        assertEquals(1, files.length);
        assertPicture(BitmapFactory.decodeFile(files[0].getPath()));
        // The saved file is handed to the media scanner so other apps can find it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));
        // The toast uses the app's custom layout rather than plain text.
        assertEquals(R.id.custom_toast_layout, ShadowToast.getLatestToast().getView().getId());
    }

    @Test
    public void saveDeniedWritesNothing() throws Exception {
        open(400, 200, Color.BLUE);
        find(R.id.llSave).performClick();
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        // Save asks for storage with request code 9.
        assertEquals(9, r.requestCode);
        activity.onRequestPermissionsResult(9, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // After refusal no album folder exists and no toast was shown.
        assertFalse(album().exists());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shareOffersThePicture() throws Exception {
        edit();
        find(R.id.llShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        // The picture is shared as a content URI, and reading it through the content resolver must
        // give the same picture as a save.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertPicture(BitmapFactory.decodeStream(in));
        }
    }
}
