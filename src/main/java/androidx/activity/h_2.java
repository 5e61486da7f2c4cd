/*
 * Runs one deferred action chosen by kind on a target cast to the matching type, following the
 * same kind-and-target pattern. Actions include cancelling a future, recreating an activity, a
 * back action through the accessibility service, revealing an ad area, finishing an account-sync
 * worker, resetting in-call flip-cover state, refreshing a clock and clearing a long-press flag.
 * Only the two final fields are stored.
 */
package androidx.activity;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.ActivityCompat;
import androidx.work.ListenableWorker;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.IconChooserAdActivity;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.AnalogClockView;
import com.welsaro.screenlock.widget.BoomMenuRelativeLayout;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SensorGestureManager;

import checks.Preconditions2;

import java.util.concurrent.Future;

/**
 * Same kind-dispatch pattern: target must match the cast for kind. Kinds 0, 1, 5, 6, 10 and any
 * kind above 13 reach the default branch and need a BoomMenuRelativeLayout.
 */
public final class h_2 implements Runnable {
    /**
     * Fixed at construction; it selects the single branch that run executes.
     */
    public final int kind;
    /**
     * Must have the runtime type that the branch for kind casts to; it is not checked before run.
     */
    public final Object target;

    public h_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // cancel(true) also interrupts the task if it is already running, not only one that
            // has not started.
            case 2:
                ((Future) this.target).cancel(true);
                return;
            case 3:
                Activity tmpActivity = (Activity) this.target;
                // A finishing activity is left alone. Otherwise it is recreated, through the
                // activity thread's relaunch below API 28.
                if (!tmpActivity.isFinishing()) {
                    ActivityCompat.recreate(tmpActivity);
                    return;
                }
                return;
            case 4:
                android.support.v4.media.c_2.n(this.target);
                Preconditions2.checkNotNull(null, "this$0");
                throw null;
            case 7:
                AppAccessibilityService accessibilityService = (AppAccessibilityService) this.target;
                // Setup opens only when the action fails and the remote flag is set.
                if (!accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK) && RemoteConfigMgr.hasAccessibilityError()) {
                    AppAccessibilityService.openAccessibilitySetup();
                    return;
                }
                return;
            case 8:
                // The cast happens at the call, so a wrong target fails before the helper runs.
                IconChooserAdActivity.invokeSuperConfirmSave((IconChooserAdActivity) this.target);
                return;
            case 9:
                RewardedAdActivity rewardedAdActivity = (RewardedAdActivity) this.target;
                ViewGroup viewGroup = (ViewGroup) rewardedAdActivity.findViewById(R.id.ad_space);
                if (viewGroup != null) {
                    // A missing ad_space is tolerated, but the privileges group must exist in the
                    // layout or the next line throws NullPointerException.
                    viewGroup.setVisibility(View.VISIBLE);
                }
                rewardedAdActivity.findViewById(R.id.paid_version_privileges_group).setVisibility(View.INVISIBLE);
                return;
            case 11:
                // The toast is shown with the application context before the target is cast, so it
                // appears even when the cast later fails.
                Context context = AppUtils.appContext;
                AppUtils.showToast(context, context.getString(R.string.sync_account_end));
                JobMgr.AccountSyncWorker worker = (JobMgr.AccountSyncWorker) this.target;
                Object statusHandle = worker.statusHandle;
                // The status listener is unregistered once and both fields are cleared, so a
                // second run skips this block.
                if (statusHandle != null) {
                    ContentResolver.removeStatusChangeListener(statusHandle);
                    worker.statusHandle = null;
                    worker.statusObserver = null;
                }
                CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer = worker.completer;
                // The worker's future is completed with success at most once, because the
                // completer is nulled right after set.
                if (completer != null) {
                    completer.set(ListenableWorker.Result.success());
                    worker.completer = null;
                }
                return;
            case 12:
                SensorGestureManager gestureManager = (SensorGestureManager) this.target;
                // With callState 0 the stored flag is cleared unconditionally; otherwise it is
                // cleared only when the in-call flag was set, and that field is reset at the same
                // time.
                if (gestureManager.callState == 0) {
                    AppSettings.getInstance().prefs.putBoolean("FlipCoverInCall", false);
                } else if (gestureManager.flipCoverInCall) {
                    gestureManager.flipCoverInCall = false;
                    AppSettings.getInstance().prefs.putBoolean("FlipCoverInCall", false);
                }
                // inCallStates is rebuilt to exactly OUT and HOLD before the pending call-state
                // runnable is cancelled.
                gestureManager.inCallStates.clear();
                gestureManager.inCallStates.add("OUT");
                gestureManager.inCallStates.add("HOLD");
                gestureManager.handler.removeCallbacks(gestureManager.inCallRunnable);
                return;
            // The clock view redraws its hands from the current time.
            case 13:
                ((AnalogClockView) this.target).updateTime();
                return;
            // Every kind without its own case lands here and only clears the layout's long-press
            // flag.
            default:
                ((BoomMenuRelativeLayout) this.target).longPressPending = false;
                return;
        }
    }
}
