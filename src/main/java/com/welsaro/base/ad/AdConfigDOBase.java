/*
 * Holds the settings for one ad placement and makes two random decisions for each instance. The
 * settings come either from the setters or from Gson, through the fields marked @Expose. On its
 * first call, isDisplayAd and isForceBlock each draw a number from 0 to 99 under a separate lock.
 * Each caches its outcome in transient fields, so every later call on the same object repeats that
 * answer. With the field defaults, displayRate 100 and forceClickRate 0, the ad is always
 * displayed and never force-blocked.
 */
package com.welsaro.base.ad;

import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.annotations.Expose;

public class AdConfigDOBase {
    private static final String CLASSNAME = "AdConfigDOBase";

    @Expose
    private String adId;

    @Expose
    private String[] arg;

    @Expose
    private int priority = 0;

    @Expose
    private int mediaType;

    @Expose
    private long size;

    @Expose
    private int displayRate = 100;

    @Expose
    private int forceClickRate = 0;

    private int adMaxWidth = -1;
    private int adMaxHeight = -1;
    // AdSize.LARGE_BANNER
    private boolean fixedHeight = true;
    // adaptive banner ad
    private boolean adaptiveSize = true;

    /**
     * These fields are transient, so Gson skips this cached state; each lock guards only its own
     * init flag and result.
     */
    private final transient Object mForceClickRandomLock = new Object();
    private transient boolean mIsForceBlockRandomInit = false;
    private transient boolean mIsForceBlock = false;

    private final transient Object mDisplayRateRandomLock = new Object();
    private transient boolean mIsDisplayRateRandomInit = false;
    private transient boolean mIsDisplayAd = true;
    /**
     * These are fixed codes for mediaType, and the set is not contiguous, so a new code must not
     * reuse an existing value.
     */
    public static final int MEDIA_AD_VIEW = 8;

    public static final int MEDIA_INMOBI = 4;

    public static final int MEDIA_VPON = 3;

    public static final int MEDIA_ADMOB = 1;

    public static final String ARG_DARK_THEME = "dark";
    public static final String ARG_DARK_THEME2 = "dark2";

    public static final int MEDIA_FACEBOOK_V5 = 12;

    public static final int MEDIA_MINTEGRAL = 11;
    public static final int MEDIA_MI = 5;
    public static final int MEDIA_IRONSOURCE = 10;
    public static final int MEDIA_HUAWEI = 13;

    public String getAdId() {
        return adId;
    }

    public int getAdMaxHeight() {
        return adMaxHeight;
    }

    public int getAdMaxWidth() {
        return adMaxWidth;
    }

    public String[] getArg() {
        return arg;
    }

    public int getDisplayRate() {
        return displayRate;
    }

    public int getForceClickRate() {
        return forceClickRate;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getPriority() {
        return priority;
    }

    public long getSize() {
        return size;
    }

    public boolean isAdaptiveSize() {
        return adaptiveSize;
    }

    public boolean isDisplayAd() {
        // A rate of zero or below answers false without drawing a number, and it leaves any
        // earlier cached draw untouched.
        if (displayRate <= 0) {
            return false;
        }

        synchronized (mDisplayRateRandomLock) {
            if (!mIsDisplayRateRandomInit) {
                // For example, with displayRate 30 the ad shows when the draw is 0 to 29, a 30 in
                // 100 chance; any rate of 100 or more always shows, because the draw never exceeds
                // 99.
                int random = ThreadLocalRandom.current().nextInt(0, 100);
                mIsDisplayAd = displayRate > random;
                // Once this flag is set, later setDisplayRate calls with a rate above zero do not
                // redraw, so the first result stays for this object.
                mIsDisplayRateRandomInit = true;
            }
        }
        return mIsDisplayAd;
    }

    public boolean isForceBlock() {
        if (forceClickRate <= 0) {
            return false;
        }

        synchronized (mForceClickRandomLock) {
            // This follows the same scheme as isDisplayAd: with forceClickRate 25, draws of 0 to
            // 24 block, and the first outcome is reused afterwards.
            if (!mIsForceBlockRandomInit) {
                int random = ThreadLocalRandom.current().nextInt(0, 100);
                mIsForceBlock = forceClickRate > random;
                mIsForceBlockRandomInit = true;
            }
            return mIsForceBlock;
        }
    }

    public boolean isLargeBannerFixedHeight() {
        return fixedHeight;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdMaxHeight(int adMaxHeight) {
        this.adMaxHeight = adMaxHeight;
    }

    public void setAdMaxWidth(int adMaxWidth) {
        this.adMaxWidth = adMaxWidth;
    }

    public void setAdaptiveSize(boolean adaptiveSize) {
        this.adaptiveSize = adaptiveSize;
    }

    public void setArg(String[] arg) {
        this.arg = arg;
    }

    public void setDisplayRate(int displayRate) {
        this.displayRate = displayRate;
    }

    public void setForceClickRate(int forceClickRate) {
        this.forceClickRate = forceClickRate;
    }

    public void setLargeBannerFixedHeight(boolean fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
