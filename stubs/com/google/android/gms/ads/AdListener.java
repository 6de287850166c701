// Stand-in for the ad SDK's listener, under the member names MyApp calls. No ad network is reached.
package com.google.android.gms.ads;

public class AdListener {
    /** Loaded. */
    public void a() {
    }

    /** Closed. */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
