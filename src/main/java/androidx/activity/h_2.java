package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import androidx.work.ListenableWorker;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.IconChooserAdActivity;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.util.JobMgr$AccountSyncWorker$SyncStatusCallback;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.AnalogClockView$Ticker;
import com.welsaro.screenlock.widget.BoomMenuRelativeLayout;

import action.DeferredAction;

import activitycompat.ActivityHelper;
import activitycompat.CallbacksRemover;
import activitycompat.RecreateHelper;
import activitycompat.TokenRunnable;

import app.camera.SessionStateNotifier;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SensorGestureManager;

import checks.Preconditions2;

import concurrent.CancellableFuture;

import futures.FutureAdapter;

import service.IntentServiceBinder;

import java.lang.reflect.Method;

/**
 * Same kind-dispatch pattern: target must match the cast for kind. Any kind above 13 reaches the
 * default branch and needs a BoomMenuRelativeLayout.
 */
public final class h_2 implements Runnable {
    public final int kind;
    public final Object target;

    public h_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ComponentActivity.f_2 pending = (ComponentActivity.f_2) this.target;
                Runnable runnable = pending.q;
                if (runnable != null) {
                    // q is cleared only after run() returns normally. If it throws, q stays set
                    // and a later run calls it again.
                    runnable.run();
                    pending.q = null;
                    return;
                }
                return;
            case 1:
                ((SessionStateNotifier) this.target).listener.notifyChanged();
                return;
            case 2:
                ((CancellableFuture) this.target).cancel(true);
                return;
            case 3:
                int helperState = ActivityHelper.STATE;
                Activity tmpActivity = (Activity) this.target;
                // A finishing activity is left alone.
                if (!tmpActivity.isFinishing()) {
                    // z starts true so the API 28+ path skips the fallback. Below 28 it is reset
                    // and set true only once the reflective relaunch completes without throwing.
                    boolean z = true;
                    if (Build.VERSION.SDK_INT >= 28) {
                        Class<?> activityThreadClass = RecreateHelper.activityThreadClass;
                        tmpActivity.recreate();
                    } else {
                        Class<?> activityThreadClass = RecreateHelper.activityThreadClass;
                        boolean isApi26Or27 = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
                        Method method = RecreateHelper.relaunchMethod;
                        z = false;
                        // Relaunch through the activity thread on API 26/27, otherwise recreate directly;
                        // any failure falls back to a plain recreate below.
                        if ((!isApi26Or27 || method != null) && (RecreateHelper.stopMethod != null || RecreateHelper.pauseMethod != null)) {
                            try {
                                Object token = RecreateHelper.tokenField.get(tmpActivity);
                                if (token != null) {
                                    Object activityThread = RecreateHelper.mainThreadField.get(tmpActivity);
                                    if (activityThread != null) {
                                        Application application = tmpActivity.getApplication();
                                        // The callbacks are registered before the relaunch and
                                        // removed by a task posted from finally. They stay
                                        // registered until messages queued ahead of that task have
                                        // run.
                                        RecreateHelper.LifecycleCheckCallbacks callbacks = new RecreateHelper.LifecycleCheckCallbacks(tmpActivity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        Handler handler = RecreateHelper.mainHandler;
                                        handler.post(new TokenRunnable(callbacks, token));
                                        try {
                                            if (isApi26Or27) {
                                                // Nine arguments in this order. A mismatch with the
                                                // reflected method's parameters makes invoke throw,
                                                // which the catch turns into the plain recreate
                                                // fallback.
                                                Object[] objArr = new Object[9];
                                                objArr[0] = token;
                                                objArr[1] = null;
                                                objArr[2] = null;
                                                objArr[3] = 0;
                                                Boolean bool = Boolean.FALSE;
                                                objArr[4] = bool;
                                                objArr[5] = null;
                                                objArr[6] = null;
                                                objArr[7] = bool;
                                                objArr[8] = bool;
                                                method.invoke(activityThread, objArr);
                                            } else {
                                                tmpActivity.recreate();
                                            }
                                        } finally {
                                            handler.post(new CallbacksRemover(application, callbacks));
                                        }
                                        z = true;
                                    }
                                }
                            } catch (Throwable unused) {
                            }
                        }
                    }
                    if (!z) {
                        tmpActivity.recreate();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                android.support.v4.media.c_2.n(this.target);
                Preconditions2.checkNotNull(null, "this$0");
                throw null;
            case 5:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                com.google.firebase.messaging.a_2 store = FirebaseMessaging.n;
                FirebaseMessaging.a_2 autoInit = firebaseMessaging.g;
                boolean autoInitEnabled;
                // The null check and read of c share one lock with autoInit.a(). When c is
                // non-null it overrides the value from h(). f() runs outside the lock.
                synchronized (autoInit) {
                    autoInit.a();
                    Boolean bool2 = autoInit.c;
                    if (bool2 != null) {
                        autoInitEnabled = bool2.booleanValue();
                    } else {
                        autoInitEnabled = autoInit.this$0.a.h();
                    }
                }
                if (autoInitEnabled) {
                    firebaseMessaging.f();
                    return;
                }
                return;
            case 6:
                IntentServiceBinder.IntentRequest request = (IntentServiceBinder.IntentRequest) this.target;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.intent.getAction() + " Releasing WakeLock.");
                // The request is answered with null right after the warning, without waiting for
                // processing to finish.
                request.result.d(null);
                return;
            case 7:
                AppAccessibilityService accessibilityService = (AppAccessibilityService) this.target;
                int accessibilityState = AppAccessibilityService.STATE;
                // 1 is GLOBAL_ACTION_BACK. Setup opens only when the action fails and the remote
                // flag is set.
                if (!accessibilityService.performGlobalAction(1) && RemoteConfigMgr.hasAccessibilityError()) {
                    AppAccessibilityService.openAccessibilitySetup();
                    return;
                }
                return;
            case 8:
                IconChooserAdActivity.invokeSuperE((IconChooserAdActivity) this.target);
                return;
            case 9:
                RewardedAdActivity rewardedAdActivity = (RewardedAdActivity) this.target;
                int rewardedState = RewardedAdActivity.STATE;
                ViewGroup viewGroup = (ViewGroup) rewardedAdActivity.findViewById(R.id.ad_space);
                if (viewGroup != null) {
                    // 0 is View.VISIBLE and 4 is View.INVISIBLE. A missing ad_space is tolerated,
                    // but the privileges group must exist in the layout or the next line throws
                    // NullPointerException.
                    viewGroup.setVisibility(0);
                }
                rewardedAdActivity.findViewById(R.id.paid_version_privileges_group).setVisibility(4);
                return;
            case 10:
                DeferredAction deferredAction = (DeferredAction) this.target;
                int actionState = DeferredAction.STATE;
                deferredAction.perform();
                return;
            case 11:
                JobMgr$AccountSyncWorker$SyncStatusCallback statusCallback = (JobMgr$AccountSyncWorker$SyncStatusCallback) this.target;
                statusCallback.getClass();
                Context context = AppUtils.appContext;
                AppUtils.showToast(context, context.getString(R.string.sync_account_end));
                JobMgr.AccountSyncWorker worker = statusCallback.this$0;
                Object statusHandle = worker.statusHandle;
                // Both handles are nulled after use, so a repeated end notification neither
                // removes the listener twice nor completes the future twice.
                if (statusHandle != null) {
                    ContentResolver.removeStatusChangeListener(statusHandle);
                    worker.statusHandle = null;
                    worker.syncObserver = null;
                }
                FutureAdapter.ResultSetter<ListenableWorker.Result> completer = worker.completer;
                if (completer != null) {
                    completer.set(ListenableWorker.Result.success());
                    worker.completer = null;
                }
                return;
            case 12:
                SensorGestureManager gestureManager = (SensorGestureManager) this.target;
                // Outside a call the stored flag is always cleared. During a call it is cleared
                // only when flipCoverInCall was set, and the field is reset with it.
                if (!gestureManager.inCall) {
                    AppSettings.getInstance().prefs.putBoolean("FlipCoverInCall", false);
                } else if (gestureManager.flipCoverInCall) {
                    gestureManager.flipCoverInCall = false;
                    AppSettings.getInstance().prefs.putBoolean("FlipCoverInCall", false);
                }
                // callStates is rebuilt to exactly OUT and HOLD before the pending call-state
                // runnable is cancelled.
                gestureManager.callStates.clear();
                gestureManager.callStates.add("OUT");
                gestureManager.callStates.add("HOLD");
                gestureManager.handler.removeCallbacks(gestureManager.callStateRunnable);
                return;
            case 13:
                ((AnalogClockView$Ticker) this.target).this$0.updateTime();
                return;
            default:
                ((BoomMenuRelativeLayout) this.target).longPressPending = false;
                return;
        }
    }
}
