/*
 * Stand-in for the Google Mobile Ads (AdMob) API of com.google.android.gms:play-services-ads-api,
 * which no served package has. Only the members the app calls. No ad is ever served: every load
 * ends in the failure callback (see AdLoads).
 */
package com.google.android.gms.ads;

/** An ad error: code, message and domain. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
