/*
 * Connects one ad slot to the Google Mobile Ads SDK behind the AdSpaceView contract. loadAd reads
 * config.adType and either builds a banner AdView or starts an asynchronous load of an
 * interstitial, rewarded, rewarded interstitial or app-open ad. It also registers a local receiver
 * that can release a deferred app-open load. Static nested listeners reach the view only through a
 * WeakReference, store each loaded ad in its field and turn SDK events into AdSpaceCallbackHolder
 * calls. startLoading attaches and loads the banner, show() presents held full-screen ads, and
 * destroy detaches everything and nulls callback so late events return early.
 */
package admob;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.welsaro.base.ad.AdConfigDOBase;

import ads.controller.AdController;
import ads.controller.AdController.AdControllerListener;
import ads.controller.AdController.ControllerCallback;
import ads.controller.AdSpaceCallbackHolder;
import ads.controller.AdSpaceView;
import broadcast.LocalBroadcastHelper;
import logging.ErrorLogger;
import app.accessibility.ScreenUtils;
import logging.Logger;

import java.lang.ref.WeakReference;

public class AdMobAdSpaceView implements AdSpaceView {
    /**
     * Tag passed to every Logger and ErrorLogger call in this class, including the calls made from
     * the nested listeners.
     */
    private static final String TAG = "a";

    /**
     * Compared with LoadAdError and AdError codes in the failure handlers, where a code equal to
     * it is classified and logged as an internal error.
     */
    public static final int unknownType = 0;

    /**
     * Set by loadAd when an app-open slot is requested before initialization is marked complete;
     * initReceiver reads it to start the deferred load and then clears it, so a repeated broadcast
     * starts no second load.
     */
    private boolean pendingInit = false;
    /**
     * Holds the Activity given to loadAd until destroy; show() and the SDK load calls use it, and
     * the cast to Activity in show() holds because loadAd rejects any other kind of context.
     */
    private Context context;

    /**
     * Built fresh on each loadAd call; its adType selects the format and its adSize seeds the
     * banner size. It stays null until loadAd runs, so getAdConfig and startLoading need loadAd to
     * have been called first.
     */
    private AdMobInitState config;
    /**
     * Receives every load and display event; every listener checks it for null before use, because
     * destroy clears it while SDK callbacks can still arrive afterwards.
     */
    private AdSpaceCallbackHolder callback;

    /**
     * Parent view that startLoading adds the banner to; full-screen formats never use it.
     */
    private ViewGroup container;

    /**
     * Non-null only for a banner slot (adType 0); several listener branches use whether it is set
     * to tell the banner case apart from the full-screen formats.
     */
    private AdView bannerView;
    /**
     * Each full-screen field is filled by its load listener and cleared by
     * FullScreenContentListener once that ad is shown or fails to show, after which show() skips
     * it.
     */
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private AppOpenAd appOpenAd;

    /**
     * A fresh listener is made on each loadAd; each one reaches this view only through a weak
     * reference, so the SDK holding a listener does not by itself keep the view alive.
     */
    private BannerAdListener bannerListener;
    private InterstitialLoadListener interstitialListener;
    private RewardedAdLoadListener rewardedListener;
    private RewardedInterstitialLoadListener rewardedInterstitialListener;
    private AppOpenLoadListener appOpenListener;

    /**
     * Only the banner is forwarded a resume; with no banner this does nothing.
     */
    @Override
    public void resume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    /**
     * Presents every full-screen ad currently held, in the order interstitial, rewarded, rewarded
     * interstitial, app open. Each rewarded kind gets a new UserEarnedRewardListener that passes
     * the reward amount on. Nothing happens for a banner slot or before any full-screen load has
     * finished.
     */
    @Override
    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
        }
        if (rewardedAd != null) {
            rewardedAd.show((Activity) context, new UserEarnedRewardListener(this));
        }
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.show((Activity) context, new UserEarnedRewardListener(this));
        }
        if (appOpenAd != null) {
            appOpenAd.show((Activity) context);
        }
    }

    /**
     * Throws NullPointerException if loadAd has not run yet, because config is assigned only
     * there.
     */
    @Override
    public AdConfigDOBase getAdConfig() {
        return config.adConfig;
    }

    /**
     * adType -1, 2 and 4 report onAdFailed at once instead of loading. Every other type takes the
     * first branch, but only a banner slot has a non-null bannerView, so for full-screen formats
     * this call does nothing; their loads started in loadAd and report through their own
     * listeners.
     */
    @Override
    public void startLoading() {
        if (config.adType != -1
                && config.adType != 2
                && config.adType != 4) {
            // A new request is built on each call, so calling startLoading again reloads the
            // banner.
            AdRequest adRequest = new AdRequest.Builder().build();

            if (bannerView != null) {
                try {
                    // Detaching from any earlier parent first lets a repeat call add the banner
                    // again; ViewGroup.addView throws if the child still has a parent.
                    final ViewParent parent = bannerView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(bannerView);
                    }
                } catch (final Exception e) {
                    // A failed detach is logged twice, once plainly and once with the exception,
                    // and the method still goes on to add and load the banner.
                    Logger.getInstance().log(TAG, "load fail to remove view " + bannerView);
                    android.support.v4.media.LogText.logError(e, new StringBuilder("load fail to remove view "), Logger.getInstance(), TAG);
                }
                // In a RelativeLayout the banner fills the width, wraps its height and is
                // centered; any other container gets default layout params from addView.
                if (container instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    container.addView(bannerView, relativeParams);
                } else {
                    container.addView(bannerView);
                }
                // The result arrives on bannerListener, which loadAd attached to this AdView.
                bannerView.loadAd(adRequest);
            }
        } else {
            // With callback already null, for example after destroy, an unsupported type produces
            // no event at all.
            if (callback != null) {
                callback.onAdFailed();
            }
        }
    }

    /**
     * Tears down in an order that keeps later SDK events from reaching the caller: the banner
     * leaves the container, the init receiver is unregistered, each ad loses its content listener,
     * and callback is nulled last so any listener still firing returns early. Each ad is cleaned
     * up inside its own try, so an exception from one does not skip the others.
     */
    @Override
    public void destroy() {
        if (container != null) {
            // indexOfChild finds no child matching a null banner, so full-screen slots skip this
            // block and only release the container reference.
            if (container.indexOfChild(bannerView) >= 0) {
                try {
                    // Focus is cleared before removal, and any exception from that step is ignored
                    // so that removeView still runs.
                    if (bannerView.isFocused()) {
                        container.clearChildFocus(bannerView);
                    }
                } catch (final Exception ignored) {
                }
                container.removeView(bannerView);
            }
            container = null;
        }
        try {
            // An IllegalArgumentException from unregistering is ignored, so a receiver that was
            // never registered does not stop the rest of destroy.
            LocalBroadcastHelper.getInstance(context).unregisterReceiver(initReceiver);
        } catch (final IllegalArgumentException ignored) {
        }
        // Cleared only after the unregister call above, which still needs the context.
        context = null;

        try {
            if (bannerView != null) {
                // The listener is detached before destroy so a late load result is not delivered
                // to bannerListener.
                bannerView.setAdListener(null);
                bannerView.destroy();
                bannerView = null;
            }
        } catch (Exception e) {
            android.support.v4.media.LogText.logError(e, new StringBuilder("destroy "), Logger.getInstance(), TAG);
        }
        try {
            if (rewardedAd != null) {
                // Detaching the content callback keeps show and dismiss events for this ad from
                // reaching FullScreenContentListener after teardown.
                rewardedAd.setFullScreenContentCallback(null);
                rewardedAd = null;
            }
        } catch (Exception e) {
            android.support.v4.media.LogText.logError(e, new StringBuilder("destroy "), Logger.getInstance(), TAG);
        }
        try {
            if (rewardedInterstitialAd != null) {
                rewardedInterstitialAd.setFullScreenContentCallback(null);
                rewardedInterstitialAd = null;
            }
        } catch (Exception e) {
            android.support.v4.media.LogText.logError(e, new StringBuilder("destroy "), Logger.getInstance(), TAG);
        }
        try {
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(null);
                interstitialAd = null;
            }
        } catch (Exception e) {
            android.support.v4.media.LogText.logError(e, new StringBuilder("destroy "), Logger.getInstance(), TAG);
        }
        try {
            if (appOpenAd != null) {
                appOpenAd.setFullScreenContentCallback(null);
                appOpenAd = null;
            }
        } catch (Exception e) {
            android.support.v4.media.LogText.logError(e, new StringBuilder("destroy "), Logger.getInstance(), TAG);
        }

        // Listener fields are dropped; listener objects the SDK still holds see a null callback
        // from here on and return without acting.
        bannerListener = null;

        // Every listener handler checks this field, so nulling it makes later SDK events no-ops.
        callback = null;

        interstitialListener = null;
        rewardedListener = null;
        rewardedInterstitialListener = null;
    }

    /**
     * Pauses the banner unless its loaded response came from the one mediation adapter class named
     * in the check, compared case-insensitively; that banner keeps running. Before any response
     * exists, getResponseInfo is null and the banner is paused as usual.
     */
    @Override
    public void pause() {
        if (bannerView != null) {
            ResponseInfo responseInfo = bannerView.getResponseInfo();
            if (responseInfo != null) {
                String adapterClassName = responseInfo.getMediationAdapterClassName();
                if ("com.google.ads.mediation.unity.UnityAdapter".equalsIgnoreCase(adapterClassName)) {
                    return;
                }
            }
            bannerView.pause();
        }
    }

    /**
     * Must run before any other method. It rejects a non-Activity context with a RuntimeException,
     * starts MobileAds initialization at most once per process, builds config, then either builds
     * the banner or begins the format's asynchronous load. The receiver registered at the end
     * matters only to a deferred app-open slot, but it is registered for every type.
     */
    @Override
    public void loadAd(Context mContext, AdConfigDOBase adConfig, final ViewGroup mContainer, ControllerCallback mCallback) {
        if (!(mContext instanceof Activity)) {
            throw new RuntimeException("show use activity's context");
        } else {
            // MobileAds is initialized once per process
            synchronized (AdMobInitState.LOCK) {
                // The lock makes the check and set of sInitStarted one step, so two slots loading
                // at once cannot both call initialize; the first caller also sets the app's ad
                // volume to zero.
                if (!AdMobInitState.sInitStarted) {
                    MobileAds.initialize(mContext.getApplicationContext(), new MobileAdsInitListener(mContext));
                    MobileAds.setAppVolume(0.0f);
                    AdMobInitState.sInitStarted = true;
                }
                // A second loadAd on the same view replaces config, so the new type and size take
                // effect for later calls.
                config = new AdMobInitState(adConfig);
            }
        }
        context = mContext;
        container = mContainer;
        callback = mCallback;
        // A banner listener is built for every type, but only a banner AdView is ever given it.
        bannerListener = new BannerAdListener(this);

        // Dispatches on adType: 0 banner, 1 interstitial, 2 and 4 nothing, 5 rewarded, 7 rewarded
        // interstitial, 6 app open; other values are only logged.
        if (config.adType == 0) {
            // banner
            bannerView = new AdView(context);
            // Starts from the configured size and may replace it. An adaptive config whose size is
            // the standard BANNER gets an anchored adaptive size for the current orientation; any
            // other case, including adaptive with a different size, uses an inline adaptive size
            // unless large banners keep a fixed height. A max width of -1 keeps the configured
            // size. Pixels become dp by dividing by screen density, so 1080 px at density 3.0
            // gives 360 dp, and the int cast drops fractions.
            AdSize adSize = config.adSize;
            if (config.adConfig.isAdaptiveSize() && adSize == AdSize.BANNER) {
                int adWidth = config.adConfig.getAdMaxWidth();
                if (adWidth != -1) {
                    adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (adWidth / ScreenUtils.getDensity(context)));
                }
            } else if (!config.adConfig.isLargeBannerFixedHeight()) {
                // Reached for non-adaptive configs and for adaptive configs whose size is not
                // BANNER.
                int adWidth = config.adConfig.getAdMaxWidth();
                if (adWidth != -1) {
                    // With a max height the banner is capped in both directions, so 960 by 300 px
                    // at density 2.0 gives 480 by 150 dp; a height of -1 lets the SDK pick the
                    // inline height for the current orientation.
                    int adHeight = config.adConfig.getAdMaxHeight();
                    if (adHeight != -1) {
                        adSize = AdSize.getInlineAdaptiveBannerAdSize((int) (adWidth / ScreenUtils.getDensity(context)), (int) (adHeight / ScreenUtils.getDensity(context)));
                    } else {
                        adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, (int) (adWidth / ScreenUtils.getDensity(context)));
                    }
                }
            }
            bannerView.setAdSize(adSize);
            // The unit id and listener are set here, but loading waits for startLoading, which
            // also attaches the view to the container.
            bannerView.setAdUnitId(config.adConfig.getAdId());
            bannerView.setAdListener(bannerListener);
        } else if (config.adType == 1) {
            // interstitial
            interstitialListener = new InterstitialLoadListener(this);
            // Full-screen formats start loading right away inside loadAd, unlike the banner, which
            // waits for startLoading.
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, config.adConfig.getAdId(), adRequest, interstitialListener);
        } else if (config.adType == 2
                || config.adType == 4) {
            // do nothing
        } else if (config.adType == 5) {
            // rewarded
            AdRequest adRequest = new AdRequest.Builder().build();
            // The result arrives on RewardedAdLoadListener, which signals the controller directly
            // rather than through onAdRefreshed.
            rewardedListener = new RewardedAdLoadListener(this);
            RewardedAd.load(context, config.adConfig.getAdId(), adRequest, rewardedListener);
        } else if (config.adType == 7) {
            // rewarded interstitial
            AdRequest adRequest = new AdRequest.Builder().build();
            // The result arrives on RewardedInterstitialLoadListener, which follows the same
            // controller path as the rewarded listener.
            rewardedInterstitialListener = new RewardedInterstitialLoadListener(this);
            RewardedInterstitialAd.load(context, config.adConfig.getAdId(), adRequest, rewardedInterstitialListener);
        } else if (config.adType == 6) {
            // app open, waits for MobileAds initialization
            if (AdMobInitState.sInitCompleted) {
                // sInitCompleted is read outside the lock; if it is already true the load starts
                // now.
                loadAppOpenAd();
            } else {
                // The load is deferred until initReceiver sees the completion broadcast.
                pendingInit = true;
            }
        } else {
            // For -1, startLoading later reports onAdFailed; any other unlisted value gets no
            // callback from this class.
            Logger.getInstance().log(TAG, "init not support view type " + config.adType);
        }
        // Registered for every type and removed again in destroy.
        IntentFilter initFilter = new IntentFilter();
        initFilter.addAction("com.welsaro.screenlock.AdMobAdSpaceView.action.COMPLETE_INIT_MOBILE_ADS");
        LocalBroadcastHelper.getInstance(context).registerReceiver(initReceiver, initFilter);
    }

    /**
     * Starts a portrait app-open load whose result arrives on AppOpenLoadListener. It is called
     * from loadAd when initialization is already complete, or from initReceiver once completion is
     * broadcast. Any exception is swallowed, so a load that fails to start sends no onAdFailed.
     */
    public void loadAppOpenAd() {
        try {
            appOpenListener = new AppOpenLoadListener(this);
            AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(context, config.adConfig.getAdId(), adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Listens on the local broadcast helper for the initialization-complete action; only a slot
     * with pendingInit set acts on it.
     */
    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A null intent is ignored rather than dereferenced.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // The action is compared case-insensitively, so an action that differs only in letter
            // case still triggers the deferred load.
            if ("com.welsaro.screenlock.AdMobAdSpaceView.action.COMPLETE_INIT_MOBILE_ADS".equalsIgnoreCase(action)) {
                if (pendingInit) {
                    loadAppOpenAd();
                    pendingInit = false;
                }
            }
        }
    };

    /**
     * Turns banner SDK events into callback events. Each handler first takes the owner from the
     * weak reference and returns if it was collected or if callback is null. A click, an open or a
     * close can each be the event that sends the first onAdOpened.
     */
    private static final class BannerAdListener extends AdListener {
        private final WeakReference<AdMobAdSpaceView> owner;
        /**
         * Makes sure onAdOpened fires at most once across click, open and close. A new listener
         * is created on every loadAd, so the flag resets with each load.
         */
        private boolean impressionReported = false;

        /**
         * Holds the owner weakly so the SDK keeping this listener does not keep the view alive.
         */
        private BannerAdListener(AdMobAdSpaceView mOwner) {
            owner = new WeakReference<>(mOwner);
        }

        /**
         * A click sends onAdOpened only when neither an earlier open nor an earlier close has
         * already sent it.
         */
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.callback == null) {
                return;
            }
            if (!impressionReported && (orgOwner.bannerView != null || orgOwner.interstitialAd != null)) {
                impressionReported = true;
                orgOwner.callback.onAdOpened();
            }
        }

        /**
         * A close that comes before any open or click still sends the one-time onAdOpened first,
         * so the caller always sees an open before a close.
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.callback == null) {
                return;
            }
            if (!impressionReported && (orgOwner.bannerView != null || orgOwner.interstitialAd != null)) {
                impressionReported = true;
                orgOwner.callback.onAdOpened();
            }

            // onAdClosed is sent on every close, after the one-time onAdOpened when that has not
            // fired yet.
            orgOwner.callback.onAdClosed();
        }

        /**
         * Logs the code, message and domain, then classifies the known codes through ErrorLogger;
         * any other code is only logged. Logging happens even when the owner is gone, while
         * onAdFailed is sent only when both the owner and callback remain.
         */
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            final int errorType = adError.getCode();

            Logger.getInstance().log(TAG, "onAdFailedToLoad S_MOBILE_ADS_INIT:" + AdMobInitState.sInitCompleted);
            Logger.getInstance().log(TAG, "onAdFailedToLoad code:" + adError.getCode());
            Logger.getInstance().log(TAG, "onAdFailedToLoad message:" + adError.getMessage());
            Logger.getInstance().log(TAG, "onAdFailedToLoad domain:" + adError.getDomain());
            // A code of 0 is classified as an internal error through unknownType.
            if (errorType == unknownType) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad INTERNAL_ERROR");
            } else if (errorType == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad INVALID_REQUEST");
            } else if (errorType == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad NETWORK_ERROR");
            } else if (errorType == AdRequest.ERROR_CODE_NO_FILL) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad NO_FILL");
            } else if (errorType == AdRequest.ERROR_CODE_APP_ID_MISSING) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad ERROR_CODE_APP_ID_MISSING");
            } else if (errorType == AdRequest.ERROR_CODE_MEDIATION_NO_FILL) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad ERROR_CODE_MEDIATION_NO_FILL");
            } else {
                Logger.getInstance().log(TAG, "onAdFailedToLoad " + errorType);
            }
            // The owner is looked up only after logging, so a failure is still recorded after the
            // view has been collected.
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.callback == null) {
                return;
            }
            orgOwner.callback.onAdFailed();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        /**
         * The banner branch sends onAdRefreshed and then onAdLoaded; with both fields set, both
         * branches run.
         */
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.callback == null) {
                return;
            }
            // For a banner, onAdRefreshed comes before onAdLoaded, and the impression carries
            // the mediation type taken from the banner's response. Problems while logging the
            // response are ignored.
            if (orgOwner.bannerView != null) {
                orgOwner.callback.onAdRefreshed();
                orgOwner.callback.onAdLoaded(getMediationType(orgOwner.bannerView), orgOwner.config.adType);
                try {
                    Logger.getInstance().log(TAG, "onAdLoaded " + orgOwner.config.adSize);
                    Logger.getInstance().log(TAG, "onAdLoaded " + orgOwner.bannerView.getResponseInfo().getMediationAdapterClassName());
                } catch (Exception ignored) {
                }
            }
            // When only interstitialAd is set, just onAdRefreshed is sent, with no onAdLoaded.
            if (orgOwner.interstitialAd != null) {
                orgOwner.callback.onAdRefreshed();
            }
        }

        /**
         * Sends the one-time onAdOpened; when an interstitial is held it also sends onAdLoaded.
         */
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.callback != null) {
                if (!impressionReported && (orgOwner.bannerView != null || orgOwner.interstitialAd != null)) {
                    impressionReported = true;
                    orgOwner.callback.onAdOpened();
                }
                // bannerView may be null here, in which case getMediationType returns 1.
                if (orgOwner.interstitialAd != null) {
                    orgOwner.callback.onAdLoaded(getMediationType(orgOwner.bannerView), orgOwner.config.adType);
                }
            }
        }
    }

    /**
     * Shared by all four full-screen formats, with one instance made per loaded ad and attached
     * before the load is reported. A dismissal maps to onAdClosed, a failed show to onAdFailed,
     * and a successful show to onAdLoaded with mediation type 1, with the held ad cleared in the
     * last two cases.
     */
    private static class FullScreenContentListener extends FullScreenContentCallback {
        private final WeakReference<AdMobAdSpaceView> owner;

        private FullScreenContentListener(AdMobAdSpaceView mOwner) {
            owner = new WeakReference<>(mOwner);
        }

        /**
         * Reads config.adType rather than the ad fields, because onAdShowedFullScreenContent has
         * already cleared those fields by the time the ad is dismissed.
         */
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.callback == null) {
                return;
            }
            // Only full-screen types 1, 5, 6 and 7 send onAdClosed on dismissal.
            if (orgOwner.config.adType == 1) {
                orgOwner.callback.onAdClosed();
            }
            if (orgOwner.config.adType == 5) {
                orgOwner.callback.onAdClosed();
            }
            if (orgOwner.config.adType == 6) {
                orgOwner.callback.onAdClosed();
            }
            if (orgOwner.config.adType == 7) {
                orgOwner.callback.onAdClosed();
            }
        }

        /**
         * Uses a shorter classification list than the banner load handler; codes outside it are
         * only logged.
         */
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            final int errorType = adError.getCode();
            Logger.getInstance().log(TAG, "onAdFailedToShowFullScreenContent code:" + adError.getCode());
            Logger.getInstance().log(TAG, "onAdFailedToShowFullScreenContent message:" + adError.getMessage());
            Logger.getInstance().log(TAG, "onAdFailedToShowFullScreenContent domain:" + adError.getDomain());
            if (errorType == unknownType) {
                ErrorLogger.logError(TAG, "onAdFailedToShowFullScreenContent INTERNAL_ERROR");
            } else if (errorType == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                ErrorLogger.logError(TAG, "onAdFailedToShowFullScreenContent INVALID_REQUEST");
            } else if (errorType == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                ErrorLogger.logError(TAG, "onAdFailedToShowFullScreenContent NETWORK_ERROR");
            } else if (errorType == AdRequest.ERROR_CODE_NO_FILL) {
                ErrorLogger.logError(TAG, "onAdFailedToShowFullScreenContent NO_FILL");
            } else {
                Logger.getInstance().log(TAG, "onAdFailedToShowFullScreenContent " + errorType);
            }

            // Each full-screen field that is set sends its own onAdFailed and is cleared, even
            // when callback is null, so a view holding two ads would report two failures.
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.interstitialAd != null) {
                if (orgOwner.callback != null) {
                    orgOwner.callback.onAdFailed();
                }
                orgOwner.interstitialAd = null;
            }
            if (orgOwner.rewardedAd != null) {
                if (orgOwner.callback != null) {
                    orgOwner.callback.onAdFailed();
                }
                orgOwner.rewardedAd = null;
            }
            if (orgOwner.appOpenAd != null) {
                if (orgOwner.callback != null) {
                    orgOwner.callback.onAdFailed();
                }
                orgOwner.appOpenAd = null;
            }
            if (orgOwner.rewardedInterstitialAd != null) {
                if (orgOwner.callback != null) {
                    orgOwner.callback.onAdFailed();
                }
                orgOwner.rewardedInterstitialAd = null;
            }
        }

        /**
         * Marks a displayed ad as used: each held field sends onAdLoaded with type 1 and is then
         * cleared, so a later show() skips it. The return on a null callback comes before the
         * clearing, so in that case the fields stay set.
         */
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.callback == null) {
                return;
            }
            // Type 1 is passed here directly, the same value getMediationType returns when no
            // mediation adapter is matched.
            if (orgOwner.interstitialAd != null) {
                orgOwner.callback.onAdLoaded(1, orgOwner.config.adType);
                orgOwner.interstitialAd = null;
            }
            if (orgOwner.rewardedAd != null) {
                orgOwner.callback.onAdLoaded(1, orgOwner.config.adType);
                orgOwner.rewardedAd = null;
            }
            if (orgOwner.appOpenAd != null) {
                orgOwner.callback.onAdLoaded(1, orgOwner.config.adType);
                orgOwner.appOpenAd = null;
            }
            if (orgOwner.rewardedInterstitialAd != null) {
                orgOwner.callback.onAdLoaded(1, orgOwner.config.adType);
                orgOwner.rewardedInterstitialAd = null;
            }
        }
    }

    /**
     * Stores the loaded interstitial and reports onAdRefreshed; show() presents it later.
     */
    private static class InterstitialLoadListener extends InterstitialAdLoadCallback {
        private final WeakReference<AdMobAdSpaceView> owner;

        private InterstitialLoadListener(AdMobAdSpaceView mOwner) {
            owner = new WeakReference<>(mOwner);
        }

        /**
         * The content listener is attached before onAdRefreshed, so a caller that reacts by
         * calling show() right away still gets show and dismiss events.
         */
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            orgOwner.interstitialAd = interstitialAd;
            FullScreenContentListener fullScreenContentListener = new FullScreenContentListener(orgOwner);
            orgOwner.interstitialAd.setFullScreenContentCallback(fullScreenContentListener);
            if (orgOwner.callback != null) {
                orgOwner.callback.onAdRefreshed();
            }
        }

        /**
         * Logging and classification run even when the owner is gone; only the first four known
         * codes are classified.
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            final int errorType = adError.getCode();
            Logger.getInstance().log(TAG, "onAdFailedToLoad code:" + adError.getCode());
            Logger.getInstance().log(TAG, "onAdFailedToLoad message:" + adError.getMessage());
            Logger.getInstance().log(TAG, "onAdFailedToLoad domain:" + adError.getDomain());
            if (errorType == unknownType) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad INTERNAL_ERROR");
            } else if (errorType == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad INVALID_REQUEST");
            } else if (errorType == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad NETWORK_ERROR");
            } else if (errorType == AdRequest.ERROR_CODE_NO_FILL) {
                ErrorLogger.logError(TAG, "onAdFailedToLoad NO_FILL");
            } else {
                Logger.getInstance().log(TAG, "onAdFailedToLoad " + errorType);
            }

            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            // The field is cleared even when callback is null, so show() cannot present a previous
            // ad after a failed reload.
            orgOwner.interstitialAd = null;
            if (orgOwner.callback == null) {
                return;
            }
            orgOwner.callback.onAdFailed();
        }
    }

    /**
     * Reports a loaded rewarded ad by acting on the controller behind the callback instead of
     * sending onAdRefreshed. The cast holds because loadAd accepts only a ControllerCallback as
     * the callback.
     */
    private static class RewardedAdLoadListener extends RewardedAdLoadCallback {
        private final WeakReference<AdMobAdSpaceView> owner;

        private RewardedAdLoadListener(AdMobAdSpaceView mOwner) {
            owner = new WeakReference<>(mOwner);
        }

        /**
         * Stores the ad and attaches its content listener; then, if a controller is still
         * reachable, it cancels the controller's timeout, clears its loading flag and calls its
         * listener's onAdOpened.
         */
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            orgOwner.rewardedAd = rewardedAd;
            FullScreenContentListener fullScreenContentListener = new FullScreenContentListener(orgOwner);
            orgOwner.rewardedAd.setFullScreenContentCallback(fullScreenContentListener);

            RewardItem rewardItem = orgOwner.rewardedAd.getRewardItem();
            if (orgOwner.callback != null) {
                rewardItem.getType();
                rewardItem.getAmount();
                // The controller reference may have been collected, in which case the load stays
                // stored but no one is told.
                AdController controller = ((ControllerCallback) orgOwner.callback).controllerRef.get();
                if (controller != null) {
                    controller.cancelTimeout();
                    controller.loading = false;
                    AdControllerListener listener = controller.listener;
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }
            }
        }

        /**
         * Only logs the code, message and domain, with no classification, then clears the field
         * and sends onAdFailed if a callback remains.
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            Logger.getInstance().log(TAG, "AdMobRewardedAdLoadCallbackListener onAdFailedToLoad code:" + adError.getCode());
            Logger.getInstance().log(TAG, "AdMobRewardedAdLoadCallbackListener onAdFailedToLoad message:" + adError.getMessage());
            Logger.getInstance().log(TAG, "AdMobRewardedAdLoadCallbackListener onAdFailedToLoad domain:" + adError.getDomain());

            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            orgOwner.rewardedAd = null;
            if (orgOwner.callback == null) {
                return;
            }
            orgOwner.callback.onAdFailed();
        }
    }

    /**
     * Result handler for loadAppOpenAd; it stores the ad on success and reports through the
     * callback on success or failure.
     */
    private static final class AppOpenLoadListener extends AppOpenAd.AppOpenAdLoadCallback {
        private final WeakReference<AdMobAdSpaceView> owner;

        private AppOpenLoadListener(AdMobAdSpaceView mOwner) {
            owner = new WeakReference<>(mOwner);
        }

        @Override
        public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
            super.onAdLoaded(appOpenAd);
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            // App open ads follow the same pattern: the ad is held and its content callback
            // attached before onAdRefreshed is sent.
            orgOwner.appOpenAd = appOpenAd;
            FullScreenContentListener fullScreenContentListener = new FullScreenContentListener(orgOwner);
            orgOwner.appOpenAd.setFullScreenContentCallback(fullScreenContentListener);
            if (orgOwner.callback != null) {
                orgOwner.callback.onAdRefreshed();
            }
        }

        /**
         * Logs through Logger only, never ErrorLogger, and for no-fill also records whether
         * initialization had been marked complete, since app-open loads can start before that.
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            final int errorType = adError.getCode();
            // Checked in the same order as the other handlers, starting from the internal-error
            // code 0.
            if (errorType == unknownType) {
                Logger.getInstance().log(TAG, "onAdFailedToLoad INTERNAL_ERROR");
            } else if (errorType == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                Logger.getInstance().log(TAG, "onAdFailedToLoad INVALID_REQUEST");
            } else if (errorType == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                Logger.getInstance().log(TAG, "onAdFailedToLoad NETWORK_ERROR");
            } else if (errorType == AdRequest.ERROR_CODE_NO_FILL) {
                Logger.getInstance().log(TAG, "onAdFailedToLoad NO_FILL S_MOBILE_ADS_INIT: " + AdMobInitState.sInitCompleted);
            } else {
                Logger.getInstance().log(TAG, "onAdFailedToLoad " + errorType);
            }

            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }

            // Cleared even when callback is null, so no earlier app-open ad is kept after a failed
            // load.
            orgOwner.appOpenAd = null;
            if (orgOwner.callback == null) {
                return;
            }
            orgOwner.callback.onAdFailed();
        }
    }

    /**
     * Does for the rewarded interstitial field what RewardedAdLoadListener does for the rewarded
     * field, including the direct controller signal on load.
     */
    private static class RewardedInterstitialLoadListener extends RewardedInterstitialAdLoadCallback {
        private final WeakReference<AdMobAdSpaceView> owner;

        private RewardedInterstitialLoadListener(AdMobAdSpaceView mOwner) {
            owner = new WeakReference<>(mOwner);
        }

        /**
         * The content listener is attached first; the controller then has its timeout cancelled
         * and loading cleared before its listener's onAdOpened is called.
         */
        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            orgOwner.rewardedInterstitialAd = rewardedAd;
            FullScreenContentListener fullScreenContentListener = new FullScreenContentListener(orgOwner);
            orgOwner.rewardedInterstitialAd.setFullScreenContentCallback(fullScreenContentListener);

            RewardItem rewardItem = orgOwner.rewardedInterstitialAd.getRewardItem();
            if (orgOwner.callback != null) {
                rewardItem.getType();
                rewardItem.getAmount();
                AdController controller = ((ControllerCallback) orgOwner.callback).controllerRef.get();
                if (controller != null) {
                    controller.cancelTimeout();
                    controller.loading = false;
                    AdControllerListener listener = controller.listener;
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }
            }
        }

        /**
         * Only logs the code, message and domain; onAdFailed is sent after the field is cleared,
         * and only if a callback remains.
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            Logger.getInstance().log(TAG, "AdMobInterstitialRewardedAdLoadCallbackListener onAdFailedToLoad code:" + adError.getCode());
            Logger.getInstance().log(TAG, "AdMobInterstitialRewardedAdLoadCallbackListener onAdFailedToLoad message:" + adError.getMessage());
            Logger.getInstance().log(TAG, "AdMobInterstitialRewardedAdLoadCallbackListener onAdFailedToLoad domain:" + adError.getDomain());

            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            orgOwner.rewardedInterstitialAd = null;
            if (orgOwner.callback == null) {
                return;
            }
            orgOwner.callback.onAdFailed();
        }
    }

    /**
     * Created on each show() of a rewarded format; it reaches the controller through the same
     * ControllerCallback cast as the rewarded load listeners.
     */
    private static final class UserEarnedRewardListener implements OnUserEarnedRewardListener {
        private final WeakReference<AdMobAdSpaceView> owner;

        private UserEarnedRewardListener(AdMobAdSpaceView mOwner) {
            owner = new WeakReference<>(mOwner);
        }

        /**
         * When the user earns a reward, it cancels the controller timeout, clears loading and
         * passes the reward amount on, so an item with amount 10 gives onAdEvent(10).
         */
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            AdMobAdSpaceView orgOwner = owner.get();
            if (orgOwner == null) {
                return;
            }
            if (orgOwner.callback == null) {
                return;
            }
            rewardItem.getType();
            // Only the amount reaches the controller listener; the reward type is read but not
            // passed on.
            int amount = rewardItem.getAmount();
            AdController controller = ((ControllerCallback) orgOwner.callback).controllerRef.get();
            if (controller != null) {
                controller.cancelTimeout();
                controller.loading = false;
                AdControllerListener listener = controller.listener;
                if (listener != null) {
                    listener.onAdEvent(amount);
                }
            }
        }
    }

    /**
     * Turns the banner's mediation adapter class name into a numeric type by checking substrings
     * in order, so a name that matches several keeps the first match. A null view, missing
     * response, empty name, unmatched name or any exception all give 1.
     */
    public static int getMediationType(final AdView mAdView) {
        // 1 = AdMob itself, 8 = MoPub, 16 = Vungle, 2 = Facebook
        if (mAdView == null) {
            return 1;
        }
        // The default of 1 is also what the catch block leaves in place.
        int type = 1;
        try {
            ResponseInfo responseInfo = mAdView.getResponseInfo();
            if (responseInfo == null) {
                return type;
            }
            String adapterClassName = responseInfo.getMediationAdapterClassName();
            if (TextUtils.isEmpty(adapterClassName)) {
                return type;
            }
            // contains is case-sensitive, so an adapter name with these words capitalized
            // differently stays 1.
            if (adapterClassName.contains("mopub")) {
                type = 8;
            } else if (adapterClassName.contains("vungle")) {
                type = 16;
            } else if (adapterClassName.contains("facebook")) {
                type = 2;
            }
        } catch (Exception ignored) {
        }

        return type;
    }
}
