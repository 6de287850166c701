// Stand-in for the ad SDK's banner sizes, under the name MyApp reads.
package com.google.android.gms.ads;

public class AdSize {
    /** As wide as its parent allows (width -1), 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
