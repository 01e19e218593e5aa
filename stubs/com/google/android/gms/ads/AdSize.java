// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize): the two banner sizes
// the SDK uses (width x height in dp).
package com.google.android.gms.ads;

/**
 * No getWidth or getHeight here, unlike the SDK's AdSize.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
