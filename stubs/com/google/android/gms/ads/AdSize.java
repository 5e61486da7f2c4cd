/*
 * Stand-in for the Google Mobile Ads (AdMob) API of com.google.android.gms:play-services-ads-api,
 * which no served package has. Only the members the app calls. No ad is ever served: every load
 * ends in the failure callback (see AdLoads).
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored adaptive banner: the given width, a height of about a sixth of it (50..90 dp). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 6)));
    }

    /** Inline adaptive banner of the given width with the given maximum height. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    /** Inline adaptive banner of the given width, as high as the screen allows. */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        float density = context.getResources().getDisplayMetrics().density;
        return new AdSize(width, (int) (context.getResources().getDisplayMetrics().heightPixels / density));
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
