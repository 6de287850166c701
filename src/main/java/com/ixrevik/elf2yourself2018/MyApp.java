/*
 * Application object shared by all screens, holding ad state and remote config. A download chain
 * starts from fetchConfig: the live-data result is stored, its ads-file version is compared with
 * the stored one to fetch a newer ads file, and then its image-file version is checked the same
 * way; downloaded ads and image files are stored in preferences and reported to their listeners.
 * loadAdsData turns the stored ads file into per-slot enable flags and delays that
 * showInterstitial uses, while loadBanner and attachBanner keep one banner view that a screen
 * attaches to its layout.
 */
package com.ixrevik.elf2yourself2018;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ixrevik.elf2yourself2018.model.AdsConfig;
import com.ixrevik.elf2yourself2018.model.ConfigResponse;
import com.ixrevik.elf2yourself2018.storage.PreferenceStore;
import com.google.gson.Gson;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MyApp extends Application {

    //=============================================================================================== DATA LOAD

    final int requestLiveDataCode = 20;
    private final int requestImageCode = 21;
    private final int requestAdsConfigCode = 22;

    private int requestType;
    private PreferenceStore preferences;
    private AdsLoadedListener adsListener;
    private ImageLoadedListener imageListener;

    public boolean adLoaded, interstitialLoaded = false;

    AdStateListener adListener;

    /**
     * The index is the slot number passed to showInterstitial; until loadAdsData reads stored
     * settings, only slot 1 is enabled and no slot has a delay.
     */
    private boolean[] slotEnabled = {false, true, false};
    private int[] slotDelays = {0, 0, 0};

    /**
     * Starts false and is set true by resetInterstitialRunnable, shortly after startup and again a
     * delay after each closed interstitial; showing an ad clears it.
     */
    private boolean canShowInterstitial = false;

    private Handler handler = new Handler();
    private Runnable resetInterstitialRunnable = new Runnable() {
        @Override
        public void run() {
            canShowInterstitial = true;
        }
    };

    private InterstitialAd interstitialAd;
    public AdView adView;

    interface AdStateListener {
        void onAdStateChanged(boolean adLoaded);
    }

    public interface AdsLoadedListener {
        void onAdsLoaded();
    }

    public interface ImageLoadedListener {
        void onImageLoaded();
    }

    public void setAdStateListener(AdStateListener listener) {
        adListener = listener;
    }

    public void setAdsLoadedListener(AdsLoadedListener listener) {
        adsListener = listener;
    }

    public void setImageLoadedListener(ImageLoadedListener listener) {
        imageListener = listener;
    }


    private String appLiveData = "";
    private Gson gson = new Gson();

    private void handleResponse(int requestType, String response) {
        // An empty response, such as no live data downloaded yet, ends the check without parsing.
        if (response.equals("")) {
            return;
        }
        try {
            ConfigResponse conf = gson.fromJson(response, ConfigResponse.class);
            switch (requestType) {
                case requestImageCode:
                    // Only the first entry's version counts: a remote 3 over a stored 2 saves 3
                    // and fetches that entry's URL, while an equal or lower version fetches
                    // nothing.
                    if (conf.getImageFiles().get(0).getVersion() > preferences.getInt("ImageVersion")) {
                        preferences.putInt("ImageVersion", conf.getImageFiles().get(0).getVersion());
                        fetchConfig(requestImageCode, conf.getImageFiles().get(0).getUrl());
                    }
                    break;
                case requestAdsConfigCode:
                    if (conf.getAdsFiles().get(0).getVersion() > preferences.getInt("AdsVersion")) {
                        // a new version ads file
                        preferences.putInt("AdsVersion", conf.getAdsFiles().get(0).getVersion());
                        fetchConfig(requestAdsConfigCode, conf.getAdsFiles().get(0).getUrl());
                    } else {
                        // no new ads version, check the image data of the stored live data
                        handleResponse(requestImageCode, appLiveData);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAdsData() {
        // When the stored string is empty, the current slot settings stay unchanged.
        String data = preferences.getString("AdsData");
        if (!data.equals("")) {
            try {
                AdsConfig ads = gson.fromJson(data, AdsConfig.class);
                interstitialDelay = ads.getInterstitialDelay();
                List<AdsConfig.AdSlot> slots = ads.getSlots();
                // Exactly three slots are read by index; if the file lists fewer, get throws, the
                // catch logs it, and slots copied before that keep their new values.
                for (int i = 0; i < slotEnabled.length; i++) {
                    slotEnabled[i] = slots.get(i).isEnabled();
                    slotDelays[i] = slots.get(i).getDelay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchConfig(int requestType, String url) {
        // requestType is one shared field read when the download completes, so it matches only
        // while a single download is in flight; the chain starts each next fetch from the previous
        // result handler.
        this.requestType = requestType;
        // The String array is passed as the varargs array itself, so doInBackground can cast its
        // Object array back to String[].
        new DownloadTask().execute(new String[]{url});
    }

    private class DownloadTask extends AsyncTask {

        /**
         * Lines are joined without separators. On any error it returns "", as text cut off
         * partway is no valid config.
         */
        protected String downloadText(String... url) {
            String response = "";
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                conn = (HttpURLConnection) new URL(url[0]).openConnection();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response += (line);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = "";
            } finally {
                // The reader is closed before the connection is disconnected, each guarded by a
                // null check for when opening failed partway.
                try {
                    if (reader != null)
                        reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null)
                    conn.disconnect();
            }
            return response;
        }

        protected void handleResult(String result) {
            if (result == null)
                result = "";
            Log.e("TAG", "result: " + result);
            switch (requestType) {
                case requestImageCode:
                    if (!result.equals("")) {
                        preferences.putString("ImageData", result);
                        if (imageListener != null)
                            imageListener.onImageLoaded();
                    }
                    break;
                case requestAdsConfigCode:
                    if (!result.equals("")) {
                        preferences.putString("AdsData", result);
                        // After a new ads file is stored, the image version check runs on the
                        // saved live data, and adsListener lets the home screen reload slot
                        // settings.
                        handleResponse(requestImageCode, appLiveData);
                        if (adsListener != null)
                            adsListener.onAdsLoaded();
                    }
                    break;
                case requestLiveDataCode:
                    if (!result.equals("")) {
                        appLiveData = result;
                        preferences.putString("AppLiveData", result);
                        // Stored in memory and preferences before handleResponse reads appLiveData
                        // for the ads and image checks.
                        handleResponse(requestAdsConfigCode, appLiveData);
                    }
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] strings) {
            // Runs off the main thread; its string result reaches handleResult through
            // onPostExecute on the main thread.
            return downloadText((String[]) strings);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    //=============================================================================================== ADS

    public void logEvent(String name, String param) {
        // The event name is also the bundle key, e.g. logEvent("HOME Camera", "Clicked") logs
        // event "HOME Camera" with parameter "HOME Camera" = "Clicked".
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(name, param);
        analytics.logEvent(name, bundle);
    }

    public void loadBanner() {
        // Together with releaseBanner this keeps at most one banner view; a failed load releases
        // it so the next call can create a new one.
        if (adLoaded || adView != null) {
            return;
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                if (adListener != null) {
                    // The listener set by a screen attaches the newly loaded banner.
                    adListener.onAdStateChanged(adLoaded);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                releaseBanner();
            }
        });
    }

    public void loadInterstitial() {
        try {
            // Each call builds a new interstitial; onAdClosed calls this again so a fresh ad
            // starts loading as soon as one is dismissed.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    interstitialLoaded = false;
                }

                @Override
                public void onAdClosed() {
                    loadInterstitial();
                    // interstitialDelay is in seconds, e.g. 30 gives 30000 ms before another
                    // interstitial may show.
                    handler.postDelayed(resetInterstitialRunnable, interstitialDelay * 1000);
                }
            });
            loadInterstitialRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInterstitial(final Activity activity, final int slot) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All four conditions must hold; slot must be 0 to 2 since it indexes the slot
                    // arrays.
                    if (interstitialAd != null && interstitialAd.isLoaded() && slotEnabled[slot] && canShowInterstitial) {
                        ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(getString(R.string.showing_ad));
                        progressDialog.show();
                        // The progress dialog stays up for the slot delay in seconds, e.g. a delay
                        // of 2 shows it for 2000 ms, then the ad is shown and the flag is cleared
                        // until the reset runnable fires.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                interstitialAd.show();
                                canShowInterstitial = false;
                            }
                        }, slotDelays[slot] * 1000);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInterstitialRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void attachBanner(ViewGroup linearLayout) {
        // A view can have only one parent, so the banner is removed from its previous container
        // before being added; adView must not be null here.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        linearLayout.addView(adView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.invalidate();
    }

    public void releaseBanner() {
        // Clearing adLoaded and nulling adView lets loadBanner's guard pass on the next call.
        adLoaded = false;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    //=============================================================================================== START

    private int interstitialDelay = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The image loader singleton is configured once here, before any screen runs, with FIFO
        // task order and an unlimited disk cache in the app cache directory.
        File cacheDir = StorageUtils.getCacheDirectory(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileCount(400)
                .build();
        ImageLoader.getInstance().init(config);
        // Preferences must exist before loadAdsData or any download result reads them;
        // Application.onCreate runs before the splash activity's onCreate.
        preferences = new PreferenceStore(getApplicationContext());
        // interstitialDelay is still 0 here, so canShowInterstitial becomes true almost at once
        // after startup.
        handler.postDelayed(resetInterstitialRunnable, interstitialDelay);
    }
}
