/*
 * Shows the capture result screen with a banner ad that is loaded only in portrait, and reacts to
 * ad events across the activity lifecycle. loadAd builds an AdController in onCreate and wires
 * adListener to it. The listener reveals the ad group once an ad loads, and failure or close tears
 * the controller down through hideAds. A click sets either adRewarded or pendingFallback, and
 * onResume consumes that flag once to trigger the matching ScreenLockActions call. The listener
 * and the lifecycle methods share the controller field, and every destroy path nulls it, so later
 * callbacks skip the ad.
 */
package com.welsaro.screenlock;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.welsaro.base.BaseUtils;
import ads.controller.AdController;
import com.welsaro.screenlock.util.AdPreferences;
import com.welsaro.screenlock.util.AdStatsUtils;
import com.welsaro.screenlock.util.AppPreferences;
import com.welsaro.screenlock.util.LogUtils;
import com.welsaro.screenlock.util.ScreenLockActions;
import com.welsaro.screenlock.util.UtilsKeep;

public class ScreenCaptureResultVariantActivity extends BaseResultActivity {

    private static final String TAG = ScreenCaptureResultVariantActivity.class.getSimpleName();
    private AdController adController;
    /**
     * Set by a click while the reward expiry is positive; onResume clears it and reports the
     * rewarded close.
     */
    private boolean adRewarded = false;
    /**
     * Set by a click when no reward expiry is positive and adRequested holds; onResume acts on it
     * only when adRewarded is false.
     */
    private boolean pendingFallback = false;
    private boolean adRequested = false;

    private final AdController.Listener adListener = new AdController.Listener() {
        @Override
        public void onAdClicked() {
            AppPreferences.getInstance().recordAdClick();
            // A positive expiry counts the click as earning the reward, so the banner is removed
            // at once. The field is nulled before hideAds runs, so hideAds skips its own destroy.
            if (AdPreferences.getRewardExpiry() > 0) {
                adRewarded = true;
                if (adController != null) {
                    adController.destroy();
                    adController = null;
                    hideAds();
                }
            } else if (adRequested) {
                pendingFallback = true;
            }
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
            hideAds();
        }

        @Override
        public void onAdLoaded(int requestCount, int responseCount, int impressions, long totalRequestTime) {
            AdStatsUtils.recordAdStats(requestCount, impressions);

            // The controller may already be destroyed by a click or a failure when this arrives;
            // stats are still recorded above, but no views are shown.
            if (adController == null) {
                return;
            }

            if (AdPreferences.isAdFree()) {
                findViewById(com.welsaro.floatingbutton.R.id.remove_ads_btn).setVisibility(View.VISIBLE);
                findViewById(com.welsaro.floatingbutton.R.id.remove_ads_btn).setOnClickListener((view) -> {
                    ScreenLockActions.openRemoveAdsPage();
                });
            }

            findViewById(com.welsaro.floatingbutton.R.id.ad_group).setVisibility(View.VISIBLE);
        }

        @Override
        public void onFail() {
            LogUtils.log(TAG, "mAdControllerBannerListener onFail");
            hideAds();
        }

        @Override
        public void onRewarded(String s, int type) {
        }

        @Override
        public void onRewardFailed(String s, int type) {
        }
    };

    /**
     * A repeated call after teardown only re-hides the views, since the controller is already null
     * by then.
     */
    private void hideAds() {
        View adView = getAdContainer();
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        findViewById(com.welsaro.floatingbutton.R.id.ad_group).setVisibility(View.GONE);
        if (adController != null) {
            adController.destroy();
            adController = null;
        }
    }

    private void loadAd() {
        // Banner ads are only shown in portrait
        if (!isPortrait()) {
            return;
        }

        Point screenSize = BaseUtils.getScreenSize(this, false);
        AdController.Builder adOptions = new AdController.Builder(this, AdPreferences.getAdUnitId());
        adOptions.setContainer(getAdContainer());
        adOptions.setListener(adListener);
        adOptions.setWidth(screenSize.x);
        // This is the only place a controller is built; in landscape the field stays null, and
        // every later lifecycle check skips the ad.
        adController = adOptions.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the controller unless a listener callback or hideAds has already done so.
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
            adController = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
        // When the reward expiry is positive and ads are disabled, the banner is dropped on
        // return; hideAds then finds the field null and only hides the views.
        if (AdPreferences.getRewardExpiry() > 0 && !UtilsKeep.isAdEnabled() && adController != null) {
            adController.destroy();
            adController = null;
            hideAds();
        }
        // Only one flag is acted on per resume; if both are set, pendingFallback stays true until
        // a later resume.
        if (adRewarded) {
            adRewarded = false;
            ScreenLockActions.onRewardedAdClosed(this);
        } else if (pendingFallback) {
            pendingFallback = false;
            ScreenLockActions.onPendingFallbackShown(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait.
     */
    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
