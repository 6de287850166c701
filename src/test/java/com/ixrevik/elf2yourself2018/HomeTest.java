/*
 * Tests ActivityHome. The camera and gallery buttons must lead to ActivityEdit with the picture's
 * URI in IMAGEURI. Rate and More open store links, with the web page used when no store app
 * resolves. The banner and exit dialog are checked last. SetUp builds and resumes the activity and
 * drains the looper. Click performs a click and returns the intent it started, and editedImage
 * takes the next started intent and requires it to target ActivityEdit.
 */
package com.ixrevik.elf2yourself2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<ActivityHome> controller;
    private ActivityHome activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ActivityHome.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // GetNextStartedActivity consumes the intent it returns, so successive calls see
        // successive starts, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String editedImage() {
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        return edit.getStringExtra("IMAGEURI");
    }

    @Test
    public void cameraPictureOpensTheEditScreen() throws Exception {
        Intent camera = click(R.id.llCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is asked to write into a content URI that the app supplies.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writing three bytes through the content resolver plays the camera's part.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(camera, ActivityHome.RESULT_OK, null);
        // The edit screen's URI must resolve to a file path holding the very bytes written to the
        // content URI.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(Uri.parse(editedImage()).getPath())));
    }

    @Test
    public void galleryPickOpensTheEditScreenOnlyWithPermission() {
        click(R.id.llGallery);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Answers request code 9 with both permissions denied; no picker or edit screen is
        // started.
        activity.onRequestPermissionsResult(9, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once both storage permissions are granted, the gallery button starts the picker
        // directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent picker = click(R.id.llGallery);
        assertEquals("image/*", picker.getType());
        shadowOf(activity).receiveResult(picker, ActivityHome.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("content://media/external/images/7", editedImage());
    }

    @Test
    public void rateAndMoreOpenTheStore() {
        assertEquals("market://details?id=com.ixrevik.elf2yourself2018", click(R.id.llRate).getDataString());
        assertEquals("market://search?q=pub:Example%20Studio", click(R.id.llMore).getDataString());
        // With no store app the store's web page opens in the browser.
        String web = "https://play.google.com/store/apps/details?id=com.ixrevik.elf2yourself2018";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser only for the web form of the rate link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that nothing resolves fails, so the market
        // link fails and the web address is started instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(web, click(R.id.llRate).getDataString());
    }

    @Test
    public void bannerAndExitDialog() {
        ViewGroup adLayout = activity.findViewById(R.id.adLayout);
        // The banner is the first child of adLayout.
        assertTrue(adLayout.getChildAt(0) instanceof AdView);

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog and keeps the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing() && !activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The exit is logged under the Analytics tag with a message starting "HOME Exit".
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("HOME Exit")));
        controller.destroy();
        // Destroying the home screen clears the app's adListener.
        assertNull(((MyApp) activity.getApplication()).adListener);
    }
}
