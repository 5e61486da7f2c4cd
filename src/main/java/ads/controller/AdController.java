/*
 * Runs a fallback chain of ad sources for one screen. The builder's config list is sorted and
 * queued, and sources are tried one at a time, each through a view created for its media type.
 * Each view reports back through ControllerCallback, which moves on to the next source on failure
 * or stops the timeout and informs the AdControllerListener. A 25-second main-thread timeout also
 * moves on when a source never answers, and running out of sources ends in onLoadFailed. A local
 * broadcast lets other code ask the listener to hide ads, and release undoes the registration and
 * destroys the current view.
 */
package ads.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.welsaro.base.ad.AdConfigDOBase;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.screenlock.util.UtilsKeep;

import admob.AdMobAdSpaceView;
import dialog.DialogFactory;
import broadcast.LocalBroadcastHelper;
import logging.Logger;
import sorting.PriorityComparator;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class AdController {

    static {
        defaultIndex = 0;
    }

    public AdControllerListener listener;
    public final ViewGroup fixedContainer;
    public ViewGroup adContainer;
    public final int maxWidth;
    public final int maxHeight;
    public final boolean largeBannerFixed;
    public boolean adaptive = true;
    public AdSpaceView adSpaceView;

    /**
     * Configs still to try, in sorted order. loadNext pops from the head, so each config is taken
     * at most once per controller.
     */
    public final LinkedList<AdConfigDOBase> pendingAds = new LinkedList<>();

    /**
     * True while a source is loading with its timeout armed, and cleared by the callbacks and by
     * release.
     */
    public boolean loading = false;
    public Context context;
    public final TimeoutHandler timeoutHandler;
    /**
     * Set after the first load is reported, so later loads on the same controller do not report
     * onAdLoaded again.
     */
    public boolean shown = false;
    /**
     * Set once a displayable config is about to get a view.
     */
    public boolean attempted = false;
    /**
     * When true, each newly loaded view is shown at once. showAd turns it on for all later loads.
     */
    public boolean reloadEnabled;
    public ControllerCallback callback;

    public final static int defaultIndex;
    private static final String ACTION_HIDE_ADS = "com.welsaro.screenlock.AdController.action.HIDE_ADS";

    public AdController(Builder builder) {
        context = builder.context;
        adContainer = builder.adContainer;
        fixedContainer = builder.fixedContainer;
        listener = builder.listener;
        reloadEnabled = builder.reloadEnabled;
        maxWidth = builder.maxWidth;
        // Height is never taken from the builder, so -1 is passed to every config as its max
        // height.
        maxHeight = -1;
        largeBannerFixed = builder.largeBannerFixed;
        adaptive = builder.adaptive;

        callback = new ControllerCallback(this);
        timeoutHandler = new AdController.TimeoutHandler(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HIDE_ADS);
        // Registered before any load so a hide request can reach the listener right away. release
        // unregisters it.
        LocalBroadcastHelper.getInstance(context).registerReceiver(hideAdsReceiver, filter);

        ArrayList<AdConfigDOBase> adList = builder.adList.getAdList();
        if (adList != null && adList.size() > 0) {
            // The order PriorityComparator(2) gives is the order in which sources are tried.
            Collections.sort(adList, new PriorityComparator(2));
            pendingAds.addAll(adList);
            boolean checkFunction = false;
            // Unless the builder set checkFunctionEnabled, a reflective call to
            // isAllFunctionEnabled must return true or the queue is emptied. A missing method or a
            // failed call counts as false.
            if (!builder.checkFunctionEnabled) {
                try {
                    final Method isAllFunctionEnabled = UtilsKeep.class.getMethod("isAllFunctionEnabled");
                    Object result = isAllFunctionEnabled.invoke(null);
                    if (result instanceof Boolean) {
                        checkFunction = (Boolean) result;
                    }
                } catch (NoSuchMethodException e) {
                    Logger.getInstance().e("a", "isAllFunctionEnabled NoSuchMethodException " + e.getMessage());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                if (!checkFunction) {
                    pendingAds.clear();
                }
            }
            // With an emptied queue this goes straight to the failure path. resume only acts if a
            // view was created.
            loadNext();
            resume();
        } else if (listener != null) {
            // The failure is posted to the main-looper handler rather than called directly, so
            // onLoadFailed reaches the listener on the main thread.
            timeoutHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Type 1 is referenced directly, and the other supported codes are loaded by class name, so
     * those classes only need to exist at runtime. Returns null for an unsupported code or a class
     * that can't be found or built, and loadNext treats null as a reason to skip to the next
     * config.
     */
    public static AdSpaceView createAdSpaceView(AdConfigDOBase adConfig) {
        AdSpaceView adSpaceView = null;
        try {
            Class<?> clazz = null;
            if (adConfig.getMediaType() == 1) {
                clazz = AdMobAdSpaceView.class;
            } else if (adConfig.getMediaType() == 12) {
                clazz = Class.forName("com.welsaro.ad.facebook.FacebookAdSpaceView");
            } else if (adConfig.getMediaType() == 13) {
                clazz = Class.forName("com.welsaro.ad.huawei.HuaweiAdSpaceView");
            } else if (adConfig.getMediaType() == 3) {
                clazz = Class.forName("com.welsaro.ad.vpon.VponAdSpaceView");
            } else if (adConfig.getMediaType() == 4) {
                clazz = Class.forName("com.welsaro.ad.inmobi.InMobiAdSpaceView");
            } else if (adConfig.getMediaType() == 5) {
                clazz = Class.forName("com.welsaro.ad.mi.MiAdSpaceView");
            } else if (adConfig.getMediaType() == 8) {
                clazz = Class.forName("com.welsaro.ad.adview.AdViewAdSpaceView");
            } else if (adConfig.getMediaType() == 10) {
                clazz = Class.forName("com.welsaro.ad.ironsource.IronSourceSpaceView");
            } else if (adConfig.getMediaType() == 11) {
                clazz = Class.forName("com.welsaro.ad.mintegral.MintegralSpaceView");
            } else {
                Logger.getInstance().e("a", "init not support media type");
            }

            if (clazz != null) {
                // Needs a public no-argument constructor. A class that isn't an AdSpaceView fails
                // the cast with an unchecked exception, which loadNext catches.
                adSpaceView = (AdSpaceView) clazz.newInstance();
            }
        } catch (InstantiationException e) {
            Logger.getInstance().e("a", "init InstantiationException " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Logger.getInstance().e("a", "init ClassNotFoundException " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.getInstance().e("a", "init IllegalAccessException " + e.getMessage());
        }
        return adSpaceView;
    }

    /**
     * Receives events from the current ad view. It holds the controller weakly, so events that
     * arrive after the controller is collected are dropped.
     */
    public static final class ControllerCallback implements AdSpaceCallbackHolder {

        public final WeakReference<AdController> controllerRef;

        public ControllerCallback(AdController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        public void onAdOpened() {
            final AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // An opened ad counts as an answer from the source, so the timeout must not switch to
            // another one.
            controller.cancelTimeout();
            controller.loading = false;
            if (controller.listener != null) {
                controller.listener.onAdOpened();
            }
        }

        public void onAdClosed() {
            final AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            controller.cancelTimeout();
            controller.loading = false;
            if (controller.listener != null) {
                controller.listener.onAdClosed();
            }

        }

        public void onAdFailed() {
            final AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // No timeout cancel is needed here, because loadNext cancels it before it tries the
            // next source.
            controller.loading = false;
            controller.loadNext();

        }

        public void onAdLoaded(int adSize, int adEvent) {
            final AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // Ignores a load that arrives after the view was destroyed in loadNext or release.
            if (controller.adSpaceView == null) {
                return;
            }
            controller.cancelTimeout();
            controller.loading = false;
            if (controller.listener != null) {
                // Only the first load is reported. shown is set only when a listener exists, so a
                // load that happens before a listener is assigned does not suppress a later
                // report.
                if (!controller.shown) {
                    controller.listener.onAdLoaded(controller.adSpaceView.getAdConfig().getMediaType(), adSize, adEvent, controller.adSpaceView.getAdConfig().getSize());
                }
                controller.shown = true;
            }

        }

        public void onAdRefreshed() {
            final AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            if (controller.adSpaceView == null) {
                return;
            }
            controller.cancelTimeout();
            controller.loading = false;
            // A refreshed ad is shown again only when reloading is on, and showAd keeps it on.
            if (controller.reloadEnabled) {
                controller.showAd();
            }
        }
    }

    /**
     * Bound to the main looper, so timeout and failure handling run on the UI thread whatever
     * thread posts the message. Like ControllerCallback, it holds the controller weakly.
     */
    public static final class TimeoutHandler extends Handler {

        public final WeakReference<AdController> controllerRef;

        public TimeoutHandler(AdController controller) {
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message message) {
            final AdController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (message.what) {
                case UI_MSG_CHANGE_TO_NEXT_TYPE:
                    Logger.getInstance().e("a", "UI_MSG_CHANGE_TO_NEXT_TYPE request ad is time out");
                    // The current source stayed silent for 25 seconds, so loadNext destroys it and
                    // tries the next, or reports failure if none remain.
                    controller.loadNext();
                    break;
                case UI_MSG_NOTIFY_FAIL:
                    Logger.getInstance().e("a", "UI_MSG_NOTIFY_FAIL");
                    if (controller.listener != null) {
                        controller.listener.onLoadFailed();
                    }
                    break;
            }
        }
    }

    /**
     * Message codes. The rest of the class posts the literals 0 and 1, which must stay equal to
     * these.
     */
    private static final int UI_MSG_CHANGE_TO_NEXT_TYPE = 0;
    private static final int UI_MSG_NOTIFY_FAIL = 1;

    /**
     * Collects options before construction. The constructor starts loading immediately, so every
     * field must be set first. Setting checkFunctionEnabled to true skips the reflective
     * isAllFunctionEnabled check.
     */
    public static final class Builder {
        public final AdListConfigDO adList;
        public final Context context;
        public ViewGroup fixedContainer;
        public ViewGroup adContainer;
        public boolean reloadEnabled = true;
        public boolean checkFunctionEnabled = false;
        public int maxWidth = -1;
        public boolean largeBannerFixed = true;
        public boolean adaptive = true;
        public AdControllerListener listener;

        public Builder(Context context, AdListConfigDO adList) {
            this.context = context;
            this.adList = adList;
        }
    }

    /**
     * Unregisters the receiver while context is still set, then destroys the view. A failure
     * message already posted is still delivered, but with listener null it does nothing.
     */
    public void release() {
        cancelTimeout();
        LocalBroadcastHelper.getInstance(context).unregisterReceiver(hideAdsReceiver);
        if (adSpaceView != null) {
            adSpaceView.destroy();
            adSpaceView = null;
        }
        callback = null;
        context = null;
        adContainer = null;
        listener = null;
        loading = false;
    }

    /**
     * Returns true only when a view exists, the reflective isAdFirstCheck call returns true, and
     * that view's config has force-block set. Any reflection failure counts as false.
     */
    public boolean isFirstCheckBlocking() {
        if (adSpaceView == null) {
            return false;
        }

        Object isAdFirstCheck = false;
        try {
            final Method isAdFirstCheckMethod = UtilsKeep.class.getMethod("isAdFirstCheck");
            Object result = isAdFirstCheckMethod.invoke(null);
            if (result instanceof Boolean) {
                isAdFirstCheck = (Boolean) result;
            }
        } catch (NoSuchMethodException e) {
            isAdFirstCheck = false;
            Logger.getInstance().e("a", "isAdFirstCheck NoSuchMethodException " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if ((boolean) isAdFirstCheck) {
            return adSpaceView.getAdConfig().isForceBlock();
        }
        return false;
    }

    public interface AdControllerListener {
        void onAdRequested();

        void onHideAds();

        void onLoadFailed();

        void onAdOpened();

        void onAdClosed();

        void onAdEvent(int event);

        void onAdLoaded(int mediaType, int adSize, int adEvent, long size);
    }

    public void loadNext() {
        // Cancelling first keeps an old timeout from advancing the queue a second time.
        cancelTimeout();

        try {
            // The previous view is destroyed before the next one is made. A destroy that throws
            // still drops the reference.
            if (adSpaceView != null) {
                adSpaceView.destroy();
                adSpaceView = null;
            }
        } catch (Exception e2) {
            adSpaceView = null;
        }
        AdConfigDOBase adConfig;

        try {
            // pop takes the head and throws on an empty queue, which is turned into the
            // end-of-queue path below.
            adConfig = pendingAds.pop();
        } catch (NoSuchElementException e) {
            DialogFactory.logError("a", "loadNext NoSuchElementException no more item");
            adConfig = null;
        }

        if (adConfig == null) {
            // With no listener set, no failure is posted and loading keeps its current value.
            if (listener != null) {
                timeoutHandler.sendEmptyMessage(1);
                loading = false;
            }
            return;
        }

        // Every config popped gets the controller's size limits, including configs skipped just
        // below.
        adConfig.setAdMaxWidth(maxWidth);
        adConfig.setAdMaxHeight(maxHeight);
        adConfig.setLargeBannerFixedHeight(largeBannerFixed);
        adConfig.setAdaptiveSize(adaptive);
        // Non-display configs are skipped by recursion. Each call pops one item, so the depth is
        // bounded by the queue length.
        if (!adConfig.isDisplayAd()) {
            loadNext();
            return;
        }
        attempted = true;
        AdSpaceView adSpaceView = null;
        try {
            adSpaceView = createAdSpaceView(adConfig);
        } catch (Exception t) {
            Logger logger = Logger.getInstance();
            android.support.v4.media.LogText.logError(t, new StringBuilder("getAdSpaceView "), logger, "a");
        }
        if (adSpaceView == null) {
            loadNext();
            return;
        }
        // After release the context is null, so nothing further is loaded.
        if (context == null) {
            return;
        }
        this.adSpaceView = adSpaceView;

        try {
            long size = adConfig.getSize();
            ViewGroup fixedContainer = this.fixedContainer;
            // Only media type 1 with a fixed container can use it. Size codes 1 and 63 load there
            // with large-banner fixed height forced on, and every other size goes to adContainer.
            if (fixedContainer != null
                    && adConfig.getMediaType() == 1) {
                if ((size == 1L) || (size == 63L)) {
                    Logger.getInstance().e("a", "loadNext isFixedHeight 2: " + adConfig.isLargeBannerFixedHeight());
                    adConfig.setLargeBannerFixedHeight(true);
                    adSpaceView.loadAd(context, adConfig, fixedContainer, callback);
                } else {
                    Logger.getInstance().e("a", "loadNext isFixedHeight 1: " + adConfig.isLargeBannerFixedHeight());
                    adSpaceView.loadAd(context, adConfig, adContainer, callback);
                }
            } else {
                adSpaceView.loadAd(context, adConfig, adContainer, callback);
            }
            // An exception from loading or starting skips to the next source without arming a
            // timeout for this one.
            adSpaceView.startLoading();
        } catch (Exception t) {
            Logger.getInstance().e("a", "getAdSpaceView load ad " + t.getMessage());
            loadNext();
            return;
        }
        if (reloadEnabled) {
            showAd();
        }

        loading = true;
        cancelTimeout();
        // Every source that starts loading gets 25 seconds to answer through a callback. One that
        // loads in 3 seconds cancels this message, while one silent for 25 seconds is replaced by
        // the next.
        timeoutHandler.sendEmptyMessageDelayed(0, 25000);
    }

    public void pause() {
        if (adSpaceView != null) {
            adSpaceView.pause();
        }
    }

    public void resume() {
        if (adSpaceView != null) {
            adSpaceView.resume();
        }
    }

    /**
     * Also turns on reloadEnabled, so later sources and refreshes are shown as soon as they load.
     */
    public void showAd() {
        if (adSpaceView != null) {
            adSpaceView.show();
            reloadEnabled = true;
        }
    }

    /**
     * Only the timeout message is removed, so a posted failure message (code 1) is still
     * delivered.
     */
    public void cancelTimeout() {
        timeoutHandler.removeMessages(0);
    }

    /**
     * Matches the action case-insensitively and forwards it to whichever listener is set at that
     * moment.
     */
    public final BroadcastReceiver hideAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (ACTION_HIDE_ADS.equalsIgnoreCase(action)) {
                if (listener != null) {
                    listener.onHideAds();
                }
            }
        }
    };

    /**
     * Sends the hide action through the local broadcast helper. A null context sends nothing.
     */
    public static void sendHideAdsBroadcast(Context context) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(ACTION_HIDE_ADS);
        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
    }
}
