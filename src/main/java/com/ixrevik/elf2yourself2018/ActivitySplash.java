/*
 * Splash screen that starts the remote config download, loads an interstitial and applies stored
 * ads settings, then opens the home screen after 2000 ms.
 */
package com.ixrevik.elf2yourself2018;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;

public class ActivitySplash extends Activity {
    Handler handler = new Handler();

    Runnable openHomeRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(getApplicationContext(), ActivityHome.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MyApp app = (MyApp) getApplication();
        app.fetchConfig(app.requestLiveDataCode, "https://config.example/uc?id=CONFIG_FILE_ID");
        app.loadInterstitial();
        // Applies settings saved by an earlier run, since the fetch just started completes only
        // after onCreate returns.
        app.loadAdsData();
        handler.postDelayed(openHomeRunnable, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the pending open means that leaving the splash before 2 s closes it without
        // ever reaching the home screen.
        handler.removeCallbacks(openHomeRunnable);
        finish();
    }
}
