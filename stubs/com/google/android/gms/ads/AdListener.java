// Stand-in for the ad SDK's listener, under the member names MyApp calls. No ad network is reached.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
