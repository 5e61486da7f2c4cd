/*
 * Stand-in for the Google Mobile Ads (AdMob) API of com.google.android.gms:play-services-ads-api,
 * which no served package has. Only the members the app calls. No ad is ever served: every load
 * ends in the failure callback (see AdLoads).
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Not part of the real API: ends every load of this stand-in on the main thread with no fill. */
public final class AdLoads {
    private AdLoads() {
    }

    /** The error every load ends with. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad: this build has no ad service",
                "com.google.android.gms.ads");
    }

    /** Posts the failure to the main thread, as the real SDK reports loads asynchronously. */
    public static void fail(final AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(noFill());
            }
        });
    }
}
