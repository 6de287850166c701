/*
 * Gathers the image I/O one activity needs: starting the camera or gallery for a result, opening
 * store pages, reading a text asset, rendering a view to a bitmap, and saving or sharing a bitmap
 * as PNG. Files handed to other apps go out as FileProvider content URIs with the matching read or
 * write grant. The camera's output path is kept in the activity's preferences between openCamera
 * and getCapturedImageUri, so the result can still be found if the activity is recreated in
 * between.
 */
package common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Camera, gallery and store links, and reading, capturing, saving and sharing images for one
 * activity.
 */
public class ImageCapture {
    private Activity activity;

    public ImageCapture(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the camera with a new output file. Its path is kept so that a later instance finds it.
     */
    public void openCamera(int requestCode) {
        // A timestamped name gives each capture a new file in the app's own pictures folder.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        // The path is saved before the camera starts, because a field would be lost if the
        // activity is destroyed while the camera app runs.
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("CapturedImage", file.getPath()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toSharedUri(file));
        // Lets the camera app write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public Uri getCapturedImageUri() {
        // Reads the path stored by the last openCamera. A plain file URI works here because it
        // stays inside this app.
        return Uri.fromFile(new File(activity.getPreferences(Activity.MODE_PRIVATE).getString("CapturedImage", "")));
    }

    public void pickFromGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public void rateApp() {
        // Both paths name this app's own package, so the store opens its page.
        openStore("details?id=" + activity.getPackageName(), "apps/details?id=" + activity.getPackageName());
    }

    public void showMoreApps(String publisher) {
        // The publisher is URL-encoded, so names with spaces or symbols still form a valid query.
        openStore("search?q=pub:" + Uri.encode(publisher), "apps/developer?id=" + Uri.encode(publisher));
    }

    // Opens the store app, or the store's web page when no store app takes the link
    private void openStore(String marketPath, String webPath) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" + webPath)));
        }
    }

    public String readAsset(String name) throws IOException {
        InputStream in = activity.getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Loops until read returns no more bytes at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
        // buffer reads still decodes correctly.
        return out.toString("UTF-8");
    }

    public Bitmap captureView(View view) {
        // The view must already be laid out, because its current width and height set the bitmap
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children as they currently appear, backgrounds included.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the picture into the pictures folder under the app's name and tells the gallery.
     */
    public void saveImage(Bitmap bitmap) {
        // A folder named after the app's label in the shared pictures directory, created by
        // writeImage if it is missing.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        if (writeImage(bitmap, file)) {
            // Makes the new file show up in the gallery; nothing is scanned when writing fails.
            MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
        }
    }

    /**
     * Shares the picture and text, through a chooser or to the one app named by packageName.
     * Returns false when the picture can't be written or that app is missing.
     */
    public boolean shareImage(Bitmap bitmap, String packageName, String text, String title, int requestCode) {
        // A named app is checked first, so a missing one returns false without writing the file or
        // starting anything.
        if (!packageName.equals("")) {
            try {
                activity.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        // One cache file is reused, so each share overwrites the previous picture.
        File file = new File(activity.getExternalCacheDir(), "share.png");
        if (!writeImage(bitmap, file)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, toSharedUri(file));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The request code lets the caller see in onActivityResult when the share screen returns.
        activity.startActivityForResult(packageName.equals("") ? Intent.createChooser(intent, title)
                : intent.setPackage(packageName), requestCode);
        return true;
    }

    private boolean writeImage(Bitmap bitmap, File file) {
        try {
            // Creates any missing folders. The result is not checked, so a failure shows up when
            // the stream is opened.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // A file handed to another app goes through the FileProvider
    private Uri toSharedUri(File file) {
        // The authority is the package name plus ".provider", which must match the provider
        // declared for the app.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }
}
