/*
 * Home screen offering camera, gallery, rating and more-apps actions, with each tap logged through
 * the application object. Camera and gallery picks come back through onActivityResult, which hands
 * the image URI to ActivityEdit. Ad state lives in MyApp: onCreate requests an interstitial for
 * slot 0 and registers a listener that reapplies stored ads data, onResume attaches the shared
 * banner, and onDestroy releases the banner and clears its listeners. Back presses show an exit
 * dialog built once in onCreate.
 */
package com.ixrevik.elf2yourself2018;

import common.base.BaseActivity;
import common.permission.PermissionHelper;
import common.utils.ImageCapture;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.LinearLayout;

public class ActivityHome extends BaseActivity implements View.OnClickListener {

    /**
     * Both codes are final fields with constant initializers, so they are compile-time constants
     * and can serve as case labels in onActivityResult.
     */
    private final int cameraRequestCode = 120;
    private final int galleryRequestCode = 110;

    private Activity activity;
    private AlertDialog.Builder exitDialog;
    private MyApp app;
    private ImageCapture imageCapture;

    private void openGallery() {
        // Permission request code 9 must match the check in the callback; if permission is denied
        // nothing happens and the gallery is not opened.
        PermissionHelper.requestPermission(activity, 9, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean isPermissionGranted) {
                if (requestCode == 9 && isPermissionGranted) {
                    imageCapture.pickFromGallery(galleryRequestCode);
                }
            }
        });
    }

    public void buildExitDialog() {
        // The builder is kept so onBackPressed can create a fresh dialog from it on every press.
        exitDialog = new AlertDialog.Builder(this);
        exitDialog.setMessage(getResources().getString(R.string.want_to_exit));
        exitDialog.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.logEvent("HOME Exit", "Clicked");
                ActivityHome.this.finish();
                dialog.cancel();
            }
        });
        exitDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.logEvent("HOME Cancel", "Clicked");
                dialog.cancel();
            }
        });
    }

    void loadBannerAd() {
        final LinearLayout banner = findViewById(R.id.adLayout);
        // With no banner loaded yet, loadBanner starts one (it returns at once if a view already
        // exists) and the listener below attaches it once loading completes; an already loaded
        // banner is attached right away.
        if (!app.adLoaded) {
            app.loadBanner();
        } else
            app.attachBanner(banner);
        // Each resume replaces MyApp's single listener, so only the latest banner container
        // receives the loaded banner.
        app.setAdStateListener(new MyApp.AdStateListener() {
            @Override
            public void onAdStateChanged(boolean loaded) {
                app.attachBanner(banner);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; both successful cases pass the image URI as a string under
        // "IMAGEURI" to ActivityEdit.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case cameraRequestCode:
                    Uri uri = new ImageCapture(activity).getCapturedImageUri();
                    Intent intent = new Intent(this, ActivityEdit.class);
                    intent.putExtra("IMAGEURI", uri.toString());
                    startActivity(intent);
                    break;
                case galleryRequestCode:
                    Uri mainUri = data.getData();
                    Intent intent2 = new Intent(this, ActivityEdit.class);
                    intent2.putExtra("IMAGEURI", mainUri.toString());
                    startActivity(intent2);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // buildExitDialog must have run in onCreate first, or this builder is null.
        exitDialog.create().show();
    }

    @Override
    public void onClick(View view) {
        // Each action runs before its analytics event is logged; ids other than these four are
        // ignored.
        switch (view.getId()) {
            case R.id.llCamera: {
                imageCapture.openCamera(cameraRequestCode);
                app.logEvent("HOME Camera", "Clicked");
            }
            break;
            case R.id.llGallery: {
                openGallery();
                app.logEvent("HOME Gallery", "Clicked");
            }
            break;
            case R.id.llRate: {
                imageCapture.rateApp();
                app.logEvent("HOME Rate", "Clicked");
            }
            break;
            case R.id.llMore: {
                imageCapture.showMoreApps("Example Studio");
                app.logEvent("HOME More", "Clicked");
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled before super.onCreate and setContentView so vector resources in the layout load
        // through the compat library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        app = (MyApp) getApplication();
        // When a newer ads file has been downloaded, the stored slot and delay settings are
        // reloaded into MyApp.
        app.setAdsLoadedListener(new MyApp.AdsLoadedListener() {
            @Override
            public void onAdsLoaded() {
                app.loadAdsData();
            }
        });
        // Slot 0 is disabled by default in MyApp, so this shows an interstitial only if downloaded
        // ads data enables it.
        app.showInterstitial(activity, 0);
        imageCapture = new ImageCapture(activity);
        findViewById(R.id.llCamera).setOnClickListener(this);
        findViewById(R.id.llGallery).setOnClickListener(this);
        findViewById(R.id.llRate).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);
        buildExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner view is shared app-wide, so it is released when this screen goes away, and
        // so are the listeners that hold this screen.
        app.releaseBanner();
        app.setAdStateListener(null);
        app.setAdsLoadedListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the banner is attached again whenever the
        // screen returns to the foreground.
        loadBannerAd();
    }
}
