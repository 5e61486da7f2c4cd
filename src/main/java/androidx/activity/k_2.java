package androidx.activity;

import android.accessibilityservice.AccessibilityService;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;

import androidx.appcompat.widget.Toolbar;
import androidx.work.impl.background.systemalarm.DelayMetCommandHandler;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AnimationActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.BlockScreenResultVariantActivity;
import com.welsaro.screenlock.BlockScreenService;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.ForegroundService;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.DigitalClockView;

import app.util.AppUtils;
import app.util.AppSettings;
import app.util.ScreenSettings;

import camera.CameraController;
import camera.PackLoader;

import capture.CaptureTask;

import app.ui.PermissionRequestDialog;
import app.ui.CleanMasterActivity;
import app.ui.FakePowerOffActivity;

/**
 * Runs one action chosen by p against target q. There is no case 0 or 9, so those values reach
 * default and cast q to DigitalClockView.Updater.
 */
public final class k_2 implements Runnable {

    public final int p;

    public final Object q;

    public k_2(final int actionId, final Object target) {
        this.p = actionId;
        this.q = target;
    }

    /**
     * Holds n while clearing g and calling i.d(), so code that also synchronizes on n sees both as
     * one step.
     */
    private final void a() {
        final androidx.room.j_2 this_ = (androidx.room.j_2) this.q;
        final Object n = this_.n;
        synchronized (n) {
            this_.g = false;
            this_.i.d();
        }
    }

    @Override
    public final void run() {
        switch (p) {
            case 1:
                androidx.appcompat.view.menu.h_2 menuItem = null;
                // If there is no expanded item, or its q is null, this returns without collapsing
                // anything.
                final Toolbar.f_2 item = ((Toolbar) this.q).e0;
                if (item != null) {
                    menuItem = item.q;
                }
                if (menuItem != null) {
                    menuItem.collapseActionView();
                } else {
                    return;
                }
                break;
            case 2:
                ((androidx.camera.core.m_2) this.q).b();
                break;
            case 3:
                ((CaptureTask) this.q).perform();
                break;
            case 4:
                final CameraController.StateCallback repeatingSoftCamClickBugPatch = (CameraController.StateCallback) this.q;
                // Only state 2 triggers release; any other state leaves the owner untouched.
                if (repeatingSoftCamClickBugPatch.owner.state == 2) {
                    repeatingSoftCamClickBugPatch.owner.release(false);
                }
                break;
            case 5:
                a();
                break;
            case 6:
                android.support.v4.media.c_2.n(q);
                throw null;
            case 7:
                DelayMetCommandHandler.b((DelayMetCommandHandler) this.q);
                break;
            case 8:
                ConstraintTrackingWorker.b((ConstraintTrackingWorker) this.q);
                break;
            case 10:
                final FirebaseMessaging messaging = (FirebaseMessaging) this.q;
                final Context context = messaging.d;
                final Context applicationContext = context.getApplicationContext();

                // Skipped once the "proxy_notification_initialized" preference is true. Falls back
                // to the given context when getApplicationContext returns null.
                if (!(applicationContext == null ? context : applicationContext).getSharedPreferences("com.google.firebase.messaging", 0).getBoolean("proxy_notification_initialized", false)) {
                    boolean proxyEnabled;
                    // Delegation is enabled unless the manifest meta-data turns it off.
                    try {
                        // A missing package manager, application info, meta-data or key, or
                        // NameNotFoundException, all leave delegation at true.
                        final Context appContext = context.getApplicationContext();
                        final PackageManager packageManager = appContext.getPackageManager();
                        if (packageManager != null) {
                            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(),
                                    PackageManager.GET_META_DATA);
                            if (applicationInfo != null) {
                                final BaseBundle metaData = applicationInfo.metaData;
                                if (metaData != null
                                        && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                                    proxyEnabled = applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
                                } else {
                                    proxyEnabled = true;
                                }
                            } else {
                                proxyEnabled = true;
                            }
                        } else {
                            proxyEnabled = true;
                        }
                    } catch (final PackageManager.NameNotFoundException ignored) {
                        proxyEnabled = true;
                    }

                    // Below API 29, proxyEnabled is worked out but never used.
                    final boolean supportForceEnableProxy = Build.VERSION.SDK_INT >= 29;

                    if (!supportForceEnableProxy) {
                        Tasks.e(null);
                    } else {
                        final TaskCompletionSource<Void> proxy = new TaskCompletionSource<>();
                        // run() executes PackLoader on the current thread rather than posting it.
                        new PackLoader(context, proxyEnabled, proxy).run();
                    }
                }
                break;
            case 11:
                final AnimationActivity animationActivity = (AnimationActivity) this.q;
                animationActivity.finish();

                break;
            case 12:
                final AccessibilityService accessibilityService = (AppAccessibilityService) this.q;
                // Mirrors i_2 action 8: setup opens only when Recents fails and remote config
                // reports accessibility errors.
                if (!accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS)
                        && RemoteConfigMgr.hasAccessibilityError()) {
                    AppAccessibilityService.openAccessibilitySetup();
                }
                break;
            case 13:
                BlockScreenService self = (BlockScreenService) this.q;
                if (ScreenSettings.getInstance().shouldShowResult()) {
                    // Milliseconds since lastTouchTime; for example, lastTouchTime 10000 and a
                    // current time of 12500 gives 2500.
                    long duration = System.currentTimeMillis() - self.lastTouchTime;
                    long blockTouchCount = self.startTime;

                    // This starts from the application context, not an activity, which is why
                    // FLAG_ACTIVITY_NEW_TASK is required.
                    Intent intent = new Intent(AppUtils.appContext, BlockScreenResultVariantActivity.class);
                    intent.putExtra("duration", duration);
                    intent.putExtra("blockTouchCount", blockTouchCount);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.appContext.startActivity(intent);
                } else {
                    AppUtils.showLongToast(self, self.getResources().getString(R.string.touch_screen_unblocked));
                }

                // remove current
                if (self.contentView != null) {
                    self.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(null);

                    if (self.rootFrame != null) self.rootFrame.removeView(self.contentView);
                    // Nulling contentView makes a second run skip view removal.
                    self.contentView = null;
                }

                // The service stops only after its view is detached and the result or toast is
                // issued.
                self.stopSelf();

                break;
            case 14:
                CleanMasterActivity cma = (CleanMasterActivity) q;
                FloatingShortcutService.toggleIconVisibility(cma, false);
                break;
            case 15:
                FakePowerOffActivity activity = (FakePowerOffActivity) this.q;
                activity.showWarningText();
                break;
            case 16:
                ForegroundService fgs = (ForegroundService) this.q;
                // Duplicates i_2 action 10; change both together.
                if (AppSettings.getInstance().isDeviceAdminMode()) {
                    // 已設為裝置管理員，用裝管員直接鎖螢幕。
                    try {
                        Context ctx = fgs.getApplicationContext();
                        DevicePolicyManager m = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (m != null) {
                            m.lockNow();
                        }
                    } catch (SecurityException ignored) {
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    if (AppUtils.isAppAccessibilityEnabled()) {
                        AppAccessibilityService.sendLockScreen(fgs);
                    } else {
                        FloatingActionActivity.requestedPermissions(fgs, fgs.getString(R.string.lock));
                    }
                } else {
                    // just use device manager below API 28
                    try {
                        Context ctx = fgs.getApplicationContext();
                        DevicePolicyManager m = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (m != null) {
                            m.lockNow();
                        }
                    } catch (SecurityException ignored) {
                    }
                }

                break;
            case 17:
                PermissionRequestDialog d = (PermissionRequestDialog) this.q;
                d.showBatteryOptNecessary(true);
                break;
            case 18:
                SimiLabActivity simiLabActivity = (SimiLabActivity) this.q;
                // Does nothing until both listView and adapter exist.
                if (simiLabActivity.listView != null && simiLabActivity.adapter != null)
                    simiLabActivity.adapter.notifyDataSetChanged();
                break;

            default:
                final DigitalClockView.Updater helper = (DigitalClockView.Updater) this.q;
                // The time is updated before layouts are built from it.
                helper.owner.updateTime();
                helper.owner.buildLayouts();
                break;
        }
    }
}
