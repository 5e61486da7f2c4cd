/*
 * Runs a page where the user watches ads to earn ad-free days or buys a paid version. onCreate
 * builds the layout, creates a banner controller once at least one watch has succeeded, and
 * creates an interstitial rewarded controller; a rewarded video controller is created when that
 * interstitial fails to load or when startRewardedFlow needs one. Both rewarded listeners share
 * the showAdWhenLoaded and adRequested flags with startRewardedFlow, credit days in onAdEvent, and
 * on close use autoStartAllowed to decide whether the next interstitial counts down and opens by
 * itself. onPause cancels a running countdown, and onResume restarts it, refreshes the remaining
 * days and restarts the purchase check.
 */
package com.welsaro.screenlock;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.activity.h_2;
import androidx.activity.DebugLog;

import androidx.appcompat.app.ActionBar;
import com.google.android.material.color.MaterialColors;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PurchaseManager;

import dialog.DialogFactory;

import ads.controller.AdController;

import metrics.AdMetrics;

import config.ConfigMgr;

import app.accessibility.SharedPrefs;
import app.accessibility.ScreenUtils;

import app.camera.DispatchCallback;
import app.camera.MultiCallback2;

import app.dispatch.ClickDispatcher;

import app.dispatch2.CallbackDispatcher;

import com.android.billingclient.api.ProductDetails;

import app.base.BaseDialogFragment;

import app.ui.AdClickListener;
import app.ui.BaseActivity;
import app.ui.DispatchClickListener;
import app.ui.MultiActionClickListener4;
import app.ui.RewardedAdBillingListener;
import app.ui.RewardedAdTextFactory;

import app.ui.input.ClockSevenClickListener;
import app.ui.input.MultiActionClickListener;

import app.weather.ConnectivityReceiver;

import java.util.Locale;

/**
 * Show rewarded ads to get some free ad-free days.
 *
 * 激励广告页面
 */
public class RewardedAdActivity extends BaseActivity {

    public static final int DEFAULT_INT = 0;
    /**
     * Set by startRewardedFlow when the user asks for an ad; the rewarded video listener reports a
     * load failure to the user only while this is true, and every listener callback clears it.
     */
    public boolean adRequested = false;
    /**
     * Tells onAdOpened of either rewarded listener to call showAd at once, so a tap made while the
     * ad was still loading is honoured; cleared by every callback so a later load does not open an
     * ad unasked.
     */
    public boolean showAdWhenLoaded = false;
    /**
     * Raised by onAdEvent so the next onResume animates the new remaining-days count instead of
     * setting it silently.
     */
    public boolean rewardGranted = false;
    public TextSwitcher remainingDaysSwitcher;
    public TextView watchInterstitialVideoButton;
    public TextView watchVideoButton;
    public ViewGroup getPaidVersionButton;
    public AdController rewardedVideoController;
    public AdController interstitialRewardedController;
    public AdController rewardedBannerController;
    // 来自:订阅/购买页面
    public boolean fromSubscribePage = true;
    /**
     * Remembers that onPause cancelled a running countdown, so onResume restarts it; the restart
     * begins again from the full configured delay, not from the time that was left.
     */
    public boolean resumeAutoStart = false;
    /**
     * True at start, so the first interstitial counts down and opens by itself; each onAdClosed
     * recomputes it from the success count and from whether that ad paid a reward.
     */
    public boolean autoStartAllowed = true;
    public PurchaseManager purchaseChecker;
    public ProductDetails paidVersionProduct;
    /**
     * Handler() binds to the looper of the thread that builds the activity, so the runnables
     * posted here run on that thread and must be removed in onDestroy.
     */
    public final Handler handler = new Handler();
    public boolean purchaseSucceeded = false;

    /**
     * Restarts the auto-start countdown: any old timer is cancelled first so two timers never
     * drive the button at once. With the default delay of 5000 ms the label starts at 5 and is
     * refreshed about every 500 ms.
     */
    public final void startAutoStartCountDown() {
        cancelCountDown();
        updateWatchButtons(ConfigMgr.getInstance().getConfigLong("v1_ad_interstitial_rewarded_video_start_delay", 5000L));
        // The delay is read from config a second time here; the same key and default as the line
        // above keep the first label and the timer length in step.
        countDownTimer = new CountDownTimer(ConfigMgr.getInstance().getConfigLong("v1_ad_interstitial_rewarded_video_start_delay", 5000L), 500) {

            // When the time runs out the interstitial is shown if it still exists (it may have
            // been released by a failed load), and the timer is cleared so onPause no longer sees
            // a running countdown.
            public void onFinish() {
                if (interstitialRewardedController != null) {
                    interstitialRewardedController.showAd();
                }
                cancelCountDown();
            }

            // Each tick redraws the label; 4500 ms left gives 4500 / 1000 = 4 seconds, as the
            // division drops the fraction.
            public void onTick(long millisUntilFinished) {
                updateWatchButtons(millisUntilFinished);
            }

        };
        // Set before start so onPause can tell that a countdown is live and must be resumed later.
        countDownRunning = true;
        countDownTimer.start();
    }

    /**
     * Posted 15 seconds after scheduleHideAd and removed by resetAdState, so it runs only if no ad
     * callback arrives in that window.
     */
    public final d.i_2 hideAdRunnable = new d.i_2(14, this);

    /**
     * Shows the loading dialog and arms hideAdRunnable; resetAdState runs first so a re-arm never
     * leaves two copies queued.
     */
    public final void scheduleHideAd() {
        resetAdState();
        showLoadingDialog(null, true);
        // 15000 ms is the longest the dialog waits for a listener callback to call resetAdState.
        handler.postDelayed(hideAdRunnable, 15000);
    }

    /**
     * Re-posted 3 seconds after each banner load and removed in onDestroy.
     */
    public final h_2 hideAdSpaceRunnable = new h_2(9, this);
    public boolean countDownRunning = false;
    public CountDownTimer countDownTimer = null;

    /**
     * Safe to call with no timer; it also clears countDownRunning so onPause will not ask for a
     * resume.
     */
    public final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownRunning = false;
    }

    /**
     * Undoes scheduleHideAd: hides the loading dialog and drops the pending hideAdRunnable.
     */
    public final void resetAdState() {
        showLoadingDialog(null, false);
        handler.removeCallbacks(hideAdRunnable);
    }

    /**
     * Draws both watch buttons from the current controllers and flags. Callers pass -1 to mean no
     * countdown: with the default threshold of 1, -1 fails the first test, so the interstitial
     * button either offers a manual watch (auto-start off) or is hidden (auto-start on).
     */
    public final void updateWatchButtons(long millisUntilFinished) {
        if (watchInterstitialVideoButton != null) {
            // The countdown label is shown only while an interstitial exists and the time left is
            // at least the configured threshold.
            if (interstitialRewardedController != null &&
                    millisUntilFinished >= ConfigMgr.getInstance().getConfigLong("v1_ad_interstitial_rewarded_video_auto_start_count", 1L)) {
                watchInterstitialVideoButton.setVisibility(View.VISIBLE);
                // Converts milliseconds to whole seconds for the label; 2999 ms shows as 2.
                watchInterstitialVideoButton.setText(getString(R.string.rewarded_video_ads_auto_start_in_seconds, (int) (millisUntilFinished / 1000)));
                watchInterstitialVideoButton.setOnClickListener(new ClockSevenClickListener(9, this));
            } else if (!autoStartAllowed) {
                watchInterstitialVideoButton.setVisibility(View.VISIBLE);
                watchInterstitialVideoButton.setText(R.string.watch_ads);
                watchInterstitialVideoButton.setOnClickListener(new DispatchClickListener(8, this));
            } else {
                watchInterstitialVideoButton.setVisibility(View.GONE);
                watchInterstitialVideoButton.setOnClickListener(null);
            }
        }
        // The video button is visible only while a rewarded video controller exists, so it appears
        // after a fallback load and disappears once that controller is released.
        if (watchVideoButton != null) {
            if (rewardedVideoController != null) {
                watchVideoButton.setVisibility(View.VISIBLE);
            } else {
                watchVideoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Base of the interstitial rewarded listener. Callbacks it hands out (CallbackDispatcher 16)
     * reach this page through activity.
     */
    public abstract class RewardedAdListener implements AdController.AdControllerListener {
        /**
         * Captures the page so listener objects created inside the anonymous subclass can reach
         * it.
         */
        public final RewardedAdActivity activity = RewardedAdActivity.this;
    }

    /**
     * Base of the rewarded video listener. Callbacks it hands out (MultiCallback2 14) reach this
     * page through outerActivity.
     */
    public abstract class AdCallback implements AdController.AdControllerListener {
        /**
         * Same capture for the rewarded video listener's helpers.
         */
        public final RewardedAdActivity outerActivity = RewardedAdActivity.this;
    }

    // 插屏激励广告监听器
    public final AdController.AdControllerListener interstitialAdListener = new RewardedAdListener() {

        // Records whether the current interstitial paid a reward; onAdClosed reads it and then
        // clears it for the next ad.
        private boolean rewarded = false;

        @Override
        public void onAdOpened() {
            // Every callback of this listener first checks the controller, so callbacks that
            // arrive after a release (failed load, close or destroy) do nothing.
            if (interstitialRewardedController == null) {
                return;
            }
            resetAdState();
            // Starts either the countdown or, with -1, the manual watch button, depending on what
            // the last close decided.
            if (autoStartAllowed) {
                startAutoStartCountDown();
            } else {
                updateWatchButtons(-1);
            }
            // A tap that came while loading is honoured here; the flags are then cleared in all
            // cases.
            if (showAdWhenLoaded) {
                interstitialRewardedController.showAd();
            }
            showAdWhenLoaded = false;
            adRequested = false;
            rewarded = false;
        }

        @Override
        public void onLoadFailed() {
            if (interstitialRewardedController == null) {
                return;
            }
            DebugLog.log("RewardedAdActivity", "mInterstitialRewardedAdsAdControllerListener onFail");
            resetAdState();
            // The no-network dialog appears only when the device is offline; the fallback load
            // below happens either way.
            if (!ConnectivityReceiver.isNetworkAvailable(RewardedAdActivity.this)) {
                final BaseDialogFragment errorDialog = DialogFactory.create(false);
                errorDialog.messageText = getString(R.string.no_network_weather_msg);
                errorDialog.positiveListener = new DispatchCallback(12);
                errorDialog.positiveTextResId = android.R.string.cancel;
                errorDialog.setNegativeButton(R.string.dlg_nv_btn_settings, new CallbackDispatcher(16, this), true);
                errorDialog.showSafely(getSupportFragmentManager(), "no network for interstitial rewarded ads dialog");
            }
            // 尝试加载激励广告
            loadRewardedVideoAd();
            // Release and null come after the fallback load, and updateWatchButtons then sees a
            // null interstitial and hides its button.
            showAdWhenLoaded = false;
            adRequested = false;
            // After this the field is null, so startRewardedFlow takes the rewarded video path.
            interstitialRewardedController.release();
            interstitialRewardedController = null;
            updateWatchButtons(-1);
        }

        @Override
        public void onAdRequested() {
            if (interstitialRewardedController == null) {
                return;
            }
            resetAdState();
            showAdWhenLoaded = false;
            adRequested = false;
        }

        @Override
        public void onAdClosed() {
            if (interstitialRewardedController == null) {
                return;
            }
            resetAdState();
            showAdWhenLoaded = false;
            adRequested = false;
            interstitialRewardedController.release();
            interstitialRewardedController = null;
            // Auto-start is allowed again only after more successful watches than the configured
            // count (default 1) and only if this ad paid a reward; for example with 2 successes
            // and a reward it stays on, with 1 success it is forced off.
            if (AppSettings.getInstance().prefs.getLong("WatchAdsSuccess", 0L)
                    > ConfigMgr.getInstance().getConfigLong("v1_ad_interstitial_rewarded_video_auto_start_count", 1L)) {
                autoStartAllowed = rewarded;
            } else {
                autoStartAllowed = false;
            }
            // Shows the loading dialog for the next interstitial, which is created on the
            // following line; its callback or the 15-second runnable ends the wait.
            scheduleHideAd();
            loadInterstitialRewardedAd();
            updateWatchButtons(-1);
            rewarded = false;
        }

        @Override
        public void onHideAds() {
        }

        @Override
        public void onAdLoaded(int platformStr, int type, int adSpace, long loadDuration) {
            if (interstitialRewardedController == null) {
                return;
            }
            resetAdState();
            showAdWhenLoaded = false;
            adRequested = false;
        }

        // Credits a reward: shows a toast with the day count, extends the ad-free period,
        // broadcasts that ads should hide and adds one to the WatchAdsSuccess count that onCreate
        // and onAdClosed read.
        @Override
        public void onAdEvent(final int adFreeDays) {
            if (interstitialRewardedController == null) {
                return;
            }
            resetAdState();
            showAdWhenLoaded = false;
            adRequested = false;

            AppUtils.showCustomToast(RewardedAdActivity.this, getString(R.string.ad_click_notify_n_day_free,
                    String.valueOf(adFreeDays)));
            AppUtils.extendAdFreeDays(adFreeDays);
            // Read by onResume to animate the remaining-days counter.
            rewardGranted = true;
            AdController.sendHideAdsBroadcast(AppUtils.appContext);
            SharedPrefs prefs = AppSettings.getInstance().prefs;
            // Read-add-write on the stored count; 3 becomes 4.
            prefs.putLong("WatchAdsSuccess", prefs.getLong("WatchAdsSuccess", 0L) + 1L);
            rewarded = true;
        }
    };

    // 激励视频广告监听器
    public final AdController.AdControllerListener rewardedAdListener = new AdCallback() {

        // Same role as in the interstitial listener, but tracked separately for the rewarded
        // video.
        private boolean rewarded = false;

        @Override
        public void onAdOpened() {
            if (rewardedVideoController == null) {
                return;
            }
            // Unlike the interstitial listener this only hides the dialog and leaves any pending
            // hideAdRunnable queued.
            showLoadingDialog(null, false);
            if (showAdWhenLoaded) {
                rewardedVideoController.showAd();
            }
            showAdWhenLoaded = false;
            adRequested = false;
            rewarded = false;
        }

        @Override
        public void onLoadFailed() {
            if (rewardedVideoController == null) {
                return;
            }
            DebugLog.log("RewardedAdActivity", "mRewardedAdsAdControllerListener onFail");
            showLoadingDialog(null, false);
            // A failed load is reported only when the user asked for it; a failure with no request
            // stays silent.
            if (adRequested) {
                if (!ConnectivityReceiver.isNetworkAvailable(RewardedAdActivity.this)) {
                    final BaseDialogFragment errorDialog = DialogFactory.create(false);
                    errorDialog.messageText = getString(R.string.no_network_weather_msg);
                    errorDialog.positiveListener = new DispatchCallback(8);
                    errorDialog.positiveTextResId = android.R.string.cancel;
                    errorDialog.setNegativeButton(R.string.dlg_nv_btn_settings, new MultiCallback2(14, this), true);
                    errorDialog.showSafely(getSupportFragmentManager(), "no network for rewarded ads dialog");
                } else {
                    // 提示广告不可用
                    AppUtils.showCustomToast(RewardedAdActivity.this, getString(R.string.ads_is_unavailable));
                }
            }
            showAdWhenLoaded = false;
            adRequested = false;
            // Releasing and nulling makes the next startRewardedFlow build a new video controller.
            rewardedVideoController.release();
            rewardedVideoController = null;
        }

        @Override
        public void onAdRequested() {
            if (rewardedVideoController == null) {
                return;
            }
            showLoadingDialog(null, false);
            showAdWhenLoaded = false;
            adRequested = false;
        }

        @Override
        public void onAdClosed() {
            if (rewardedVideoController == null) {
                return;
            }
            showLoadingDialog(null, false);
            showAdWhenLoaded = false;
            adRequested = false;
            rewardedVideoController.release();
            rewardedVideoController = null;
            // Same auto-start rule as the interstitial close: more successes than the configured
            // count and a reward on this ad.
            if (AppSettings.getInstance().prefs.getLong("WatchAdsSuccess", 0L)
                    > ConfigMgr.getInstance().getConfigLong("v1_ad_interstitial_rewarded_video_auto_start_count", 1L)) {
                autoStartAllowed = rewarded;
            } else {
                autoStartAllowed = false;
            }
            scheduleHideAd();
            // After a rewarded video closes, the page goes back to loading an interstitial, not
            // another video.
            loadInterstitialRewardedAd();
            updateWatchButtons(-1);
            rewarded = false;
        }

        @Override
        public void onHideAds() {

        }

        @Override
        public void onAdLoaded(int adPlatformResId, int layoutId, int adSpace, long loadDuration) {
            if (rewardedVideoController == null) {
                return;
            }
            showLoadingDialog(null, false);
            showAdWhenLoaded = false;
            adRequested = false;
        }

        @Override
        public void onAdEvent(final int adFreeDays) {
            if (rewardedVideoController == null) {
                return;
            }
            showLoadingDialog(null, false);
            showAdWhenLoaded = false;
            adRequested = false;

            AppUtils.showCustomToast(RewardedAdActivity.this, getString(R.string.ad_click_notify_n_day_free,
                    String.valueOf(adFreeDays)));
            AppUtils.extendAdFreeDays(adFreeDays);
            rewardGranted = true;
            AdController.sendHideAdsBroadcast(AppUtils.appContext);
            SharedPrefs prefs = AppSettings.getInstance().prefs;
            prefs.putLong("WatchAdsSuccess", prefs.getLong("WatchAdsSuccess", 0L) + 1L);
            rewarded = true;
        }
    };
    
    // 文本切换器的工厂
    public final RewardedAdTextFactory textSwitcherFactory = new RewardedAdTextFactory(this);

    /**
     * Fixed name the base activity uses for this screen.
     */
    @Override
    public final String getScreenName() {
        return "RewardedAds";
    }

    /**
     * Builds the page: action bar, tips text, days counter, buttons, the optional banner, then the
     * first interstitial and its 15-second loading window. Listener fields are set during
     * construction, so they are ready here even though bannerAdListener is declared later in the
     * class.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true when the extra is missing, which hides the paid-version button unless a
        // product with price is known.
        fromSubscribePage = getIntent().getBooleanExtra("fromSubscribePage", true);

        setContentView(R.layout.activity_rewarded_video_ads);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Red is only the fallback when the theme lacks colorSurface.
            int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface, Color.RED);
            actionBar.setBackgroundDrawable(new ColorDrawable(surfaceColor));
        }

        // 1.标题
        setTitle(R.string.remove_ads);
  
        // 2.去除广告：通过看广告兑换
        final TextView paidVersionPrivilegesTitle = findViewById(R.id.paid_version_privileges_title);
        paidVersionPrivilegesTitle.setText(R.string.watch_video_to_remove_ads);
        // 3.小贴士1
        final TextView tips1 = findViewById(R.id.tips_1);
        // Builds four bullet lines; the first, which shows the configured maximum days (default
        // 5), gets the primary colour and the other three get colorOnSurface.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append(String.format("\u25C9 %1$s", getString(R.string.tips_get_paid_version_watch_ads,
                String.valueOf(ConfigMgr.getInstance().getConfigLong("v1_rewarded_ads_max_days", 5L)))));
        sb.append("\n");
        int end = sb.length();
        int primaryColor = MaterialColors.getColor(this, R.attr.colorPrimary, Color.BLUE);
        // Spans from 0 to the end of the first line, newline included.
        sb.setSpan(new ForegroundColorSpan(primaryColor), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        start = sb.length();
        sb.append(String.format("\u25C9 %1$s", getString(R.string.tips_get_paid_version_watch_ads4)));
        sb.append("\n");
        sb.append(String.format("\u25C9 %1$s", getString(R.string.tips_get_paid_version_watch_ads2)));
        sb.append("\n");
        sb.append(String.format("\u25C9 %1$s", getString(R.string.tips_get_paid_version_watch_ads3)));
        end = sb.length();
        int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface, Color.BLUE);
        // Covers the second to fourth bullets.
        sb.setSpan(new ForegroundColorSpan(colorOnSurface), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tips1.setText(sb);
        // setFactory must run before any setText so the switcher has its two child views; onResume
        // relies on this.
        remainingDaysSwitcher = findViewById(R.id.remaining_days);
        // Set ViewFactory
        remainingDaysSwitcher.setFactory(textSwitcherFactory);
        // Declare the animations
        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        // The incoming number starts 200 ms after the outgoing one begins to slide out.
        in.setStartOffset(200);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        remainingDaysSwitcher.setInAnimation(in);
        remainingDaysSwitcher.setOutAnimation(out);
        // 4.小贴士2: 剩余的免费天数用于移除广告
        final TextView tipsRemainingDays = findViewById(R.id.tips_remaining_days);
        tipsRemainingDays.setText(String.format(Locale.getDefault(), "(%1$s)",
                getString(R.string.remaining_days_for_paid_version)));

        watchInterstitialVideoButton = findViewById(R.id.watch_interstitial_video_btn);
        watchVideoButton = findViewById(R.id.watch_video_btn);
        watchVideoButton.setText(R.string.watch_ads);
        watchVideoButton.setOnClickListener(new ClickDispatcher(8, this));

        getPaidVersionButton = findViewById(R.id.get_paid_version_btn);
        updateGetPaidVersionButton();

        final View leaveBtn = findViewById(R.id.leave_btn);
        leaveBtn.setOnClickListener(new MultiActionClickListener(9, this));

        updateWatchButtons(-1);

        // The banner is built only once at least one watch has succeeded.
        if (AppSettings.getInstance().prefs.getLong("WatchAdsSuccess", 0L) > 0) {
            final Point point = ScreenUtils.getScreenSize(this, false);
            // 加载激励广告横幅
            String configJson = ConfigMgr.getInstance().getConfigString("v1_ad_rewarded_banner_config", new AdListConfigDO().toString());
            AdListConfigDO alcdo;
            // An empty config string falls back to a default object instead of being parsed.
            if (TextUtils.isEmpty(configJson)) {
                alcdo = new AdListConfigDO();
            } else {
                try {
                    alcdo = new Gson().fromJson(configJson, AdListConfigDO.class);
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getRewardedBannerAdConfig JsonSyntaxException " + e.getMessage());
                    // Bad JSON here falls back to RemoteConfigMgr's default config, while the two
                    // other loaders use a new AdListConfigDO.
                    alcdo = RemoteConfigMgr.getDefaultAdConfig();
                }
            }
            final AdController.Builder builder1 = new AdController.Builder(this, alcdo);
            // The banner fills ad_space and may be no wider than the screen width from
            // getScreenSize.
            builder1.adContainer = (ViewGroup) findViewById(R.id.ad_space);
            builder1.checkFunctionEnabled = true;
            builder1.listener = bannerAdListener;
            builder1.maxWidth = point.x;
            rewardedBannerController = new AdController(builder1);
        }

        // 加载插屏激励广告
        loadInterstitialRewardedAd();

        // Shows the loading dialog while the first interstitial loads; a callback or the 15-second
        // runnable ends it.
        scheduleHideAd();
    }

    // 激励横幅广告监听器
    public final AdController.AdControllerListener bannerAdListener = new AdController.AdControllerListener() {

        @Override
        public void onAdOpened() {
        }

        // A failed banner load shows the paid-privileges group instead and releases the banner.
        @Override
        public void onLoadFailed() {
            showPaidPrivileges(RewardedAdActivity.this);
        }

        // Each banner request is counted in the app settings.
        @Override
        public void onAdRequested() {
            AppSettings.getInstance().saveDisplayCount();
        }

        @Override
        public void onHideAds() {
            showPaidPrivileges(RewardedAdActivity.this);
        }

        // Logs and records the load, then re-arms hideAdSpaceRunnable for 3 seconds later;
        // removing first means repeated loads keep only one pending run.
        @Override
        public void onAdLoaded(int platformStr, int type, int adSpace, long loadDuration) {
            DebugLog.log("RewardedAdActivity", "onSuccess adSpace: " + adSpace);
            AdMetrics.recordMetric(platformStr, adSpace);
            if (handler != null) {
                handler.removeCallbacks(hideAdSpaceRunnable);
                handler.postDelayed(hideAdSpaceRunnable, 3000);
            }
        }

        @Override
        public void onAdEvent(int errCode) {

        }

        @Override
        public void onAdClosed() {

        }
    };

    /**
     * 广告区显示去广告权益
     *
     * @param context Activity
     */
    public static void showPaidPrivileges(RewardedAdActivity context) {
        // Static and given the page so listeners can call it; the ad space may be absent from the
        // layout, hence the null check.
        final ViewGroup adSpace = context.findViewById(R.id.ad_space);
        if (adSpace != null) {
            // INVISIBLE keeps the space in the layout, so the page does not jump when the group
            // appears.
            adSpace.setVisibility(View.INVISIBLE);
        }
        final View paidVersionPrivilegesGroup = context.findViewById(R.id.paid_version_privileges_group);
        paidVersionPrivilegesGroup.setVisibility(View.VISIBLE);
        // Releasing and nulling makes a second call harmless.
        if (context.rewardedBannerController != null) {
            context.rewardedBannerController.release();
            context.rewardedBannerController = null;
        }
    }

    /**
     * Stops all pending work and releases all three controllers; with the fields null, late
     * listener callbacks hit their null checks and return.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        cancelCountDown();
        handler.removeCallbacks(hideAdSpaceRunnable);
        // Also dismisses the loading dialog and drops hideAdRunnable.
        resetAdState();
        if (interstitialRewardedController != null) {
            interstitialRewardedController.release();
            interstitialRewardedController = null;
        }
        if (rewardedVideoController != null) {
            rewardedVideoController.release();
            rewardedVideoController = null;
        }
        if (rewardedBannerController != null) {
            rewardedBannerController.release();
            rewardedBannerController = null;
        }
    }

    /**
     * A running countdown is cancelled so the ad cannot open while the page is paused;
     * resumeAutoStart brings it back.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (countDownRunning) {
            resumeAutoStart = true;
            cancelCountDown();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // After a reward the new count animates in; otherwise setCurrentText shows it without
        // animation.
        if (rewardGranted) {
            rewardGranted = false;
            remainingDaysSwitcher.setText(String.valueOf(AppUtils.getAdFreeDaysLeft()));
        } else {
            remainingDaysSwitcher.setCurrentText(String.valueOf(AppUtils.getAdFreeDaysLeft()));
        }

        // Restarts the countdown that onPause stopped, from the full delay.
        if (resumeAutoStart) {
            resumeAutoStart = false;
            startAutoStartCountDown();
        }

        // Each resume stops the old checker and, if premium purchase is enabled, starts a new one,
        // so only one is active at a time.
        if (purchaseChecker != null) {
            purchaseChecker.stop();
            purchaseChecker = null;
        }
        if (RemoteConfigMgr.isPremiumPurchaseEnabled() && purchaseChecker == null) {
            purchaseChecker = new PurchaseManager();
            purchaseChecker.start(new RewardedAdBillingListener(this));
        }

        // Once purchaseSucceeded is set, the next resume confirms with a toast and closes the
        // page.
        if (purchaseSucceeded) {
            purchaseSucceeded = false;
            AppUtils.showCustomToast(this, getString(R.string.purchase_paid_version_success));
            finish();
        }
    }

    /**
     * 加载插屏激励广告
     */
    public final void loadInterstitialRewardedAd() {
        // Reads the interstitial config; an empty string gives a default object and malformed JSON
        // also falls back to a new default.
        String configJson = ConfigMgr.getInstance().getConfigString("v1_ad_interstitial_rewarded_video_config", new AdListConfigDO().toString());
        AdListConfigDO alcdo;
        if (TextUtils.isEmpty(configJson)) {
            alcdo = new AdListConfigDO();
        } else {
            try {
                alcdo = new Gson().fromJson(configJson, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log("RemoteConfigMgr", "getInterstitialRewardedVideoAdConfig JsonSyntaxException " + e.getMessage());
                alcdo = new AdListConfigDO();
            }
        }
        final AdController.Builder builder1 = new AdController.Builder(this, alcdo);
        builder1.checkFunctionEnabled = true;
        builder1.listener = interstitialAdListener;
        // Overwrites the field; the listener callbacks for this controller go to
        // interstitialAdListener.
        interstitialRewardedController = new AdController(builder1);
    }

    /**
     * 更新「购买去广告版本」按钮
     */
    public final void updateGetPaidVersionButton() {
        // Nothing happens until onCreate has found the button.
        if (getPaidVersionButton != null) {
            // Shown when a paid version exists and the page was not opened from the subscribe
            // page.
            boolean showGetPaidVersionButton = RemoteConfigMgr.isPaidVersionAvailable() && !fromSubscribePage;
            // Otherwise it is still shown once premium purchase is enabled and paidVersionProduct
            // has been set, so this method must be called again after that to reveal the button
            // with its price.
            if (!showGetPaidVersionButton && RemoteConfigMgr.isPremiumPurchaseEnabled()) {
                if (paidVersionProduct != null) {
                    showGetPaidVersionButton = true;
                }
            }
            if (showGetPaidVersionButton) {
                getPaidVersionButton.setVisibility(View.VISIBLE);

                if (RemoteConfigMgr.isPremiumPurchaseEnabled() && paidVersionProduct != null) {
                    String formattedPrice;
                    // A product without a one-time offer gets an empty price, so the label then
                    // shows only the one-time-purchase text in brackets.
                    ProductDetails.OneTimePurchaseOfferDetails offer = paidVersionProduct.getOneTimePurchaseOfferDetails();
                    if (offer != null) {
                        formattedPrice = offer.getFormattedPrice();
                    } else {
                        formattedPrice = "";
                    }
                    final View getPaidVersionDescLabel = getPaidVersionButton.findViewById(R.id.get_paid_version_desc_label);
                    // The description label is hidden and the price text centred, so the button
                    // shows a single line.
                    getPaidVersionDescLabel.setVisibility(View.GONE);
                    getPaidVersionButton.setOnClickListener(new MultiActionClickListener4(6, this));

                    final TextView getPaidVersionDescText = getPaidVersionButton.findViewById(R.id.get_paid_version_desc);
                    // Assumes the text sits in a RelativeLayout; the cast fails otherwise.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getPaidVersionDescText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    getPaidVersionDescText.setLayoutParams(layoutParams);
                    // Two spaces separate the price from the bracketed one-time-purchase text.
                    getPaidVersionDescText.setText(String.format(Locale.getDefault(), "%1$s  (%2$s)",
                            formattedPrice, getString(R.string.one_time_purchase)));
                } else {
                    // Without a known product the button falls back to AdClickListener.
                    getPaidVersionButton.setOnClickListener(new AdClickListener());
                }
            } else {
                getPaidVersionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same config parsing as loadInterstitialRewardedAd but for the video key; the result replaces
     * rewardedVideoController, whose callbacks go to rewardedAdListener.
     */
    public final void loadRewardedVideoAd() {
        String configJson = ConfigMgr.getInstance().getConfigString("v1_ad_rewarded_video_config", new AdListConfigDO().toString());
        AdListConfigDO alcdo;
        if (TextUtils.isEmpty(configJson)) {
            alcdo = new AdListConfigDO();
        } else {
            try {
                alcdo = new Gson().fromJson(configJson, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log("RemoteConfigMgr", "getRewardedVideoAdConfig JsonSyntaxException " + e.getMessage());
                alcdo = new AdListConfigDO();
            }
        }
        final AdController.Builder builder1 = new AdController.Builder(this, alcdo);
        builder1.checkFunctionEnabled = true;
        builder1.listener = rewardedAdListener;
        rewardedVideoController = new AdController(builder1);
    }

    /**
     * Handles a watch request. With an interstitial present and auto-start off, that ad is shown
     * now or, while loading, the dialog waits and onAdOpened shows it. Otherwise the rewarded
     * video path is taken: it is created if missing, waited for if loading, or shown at once.
     */
    public final void startRewardedFlow() {
        showAdWhenLoaded = true;
        adRequested = true;
        // With auto-start on, a tap goes to the rewarded video even when an interstitial exists,
        // leaving the interstitial to its countdown.
        if (interstitialRewardedController != null && !autoStartAllowed) {
            if (interstitialRewardedController.loading) {
                // 正在加载广告
                showLoadingDialog(null, true);
            } else {
                // 播放广告
                interstitialRewardedController.showAd();
            }
        } else {
            // With no video controller a new one is created; its callback reads showAdWhenLoaded
            // and shows the ad.
            if (rewardedVideoController == null) {
                // 加载广告
                showLoadingDialog(null, true);
                loadRewardedVideoAd();
            } else {
                if (rewardedVideoController.loading) {
                    // 正在加载广告
                    showLoadingDialog(null, true);
                } else {
                    // 播放广告
                    rewardedVideoController.showAd();
                }
            }
        }
    }
}
