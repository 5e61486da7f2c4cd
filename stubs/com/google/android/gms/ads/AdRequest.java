/*
 * Stand-in for the Google Mobile Ads (AdMob) API of com.google.android.gms:play-services-ads-api,
 * which no served package has. Only the members the app calls. No ad is ever served: every load
 * ends in the failure callback (see AdLoads).
 */
package com.google.android.gms.ads;

/** An ad request; its error codes are those of the real API. */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_APP_ID_MISSING = 8;
    public static final int ERROR_CODE_MEDIATION_NO_FILL = 9;

    protected AdRequest(Builder builder) {
    }

    /** Builds an AdRequest. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
