/*
 * Schedules and implements background jobs through WorkManager. Static enqueue methods build
 * one-time or periodic requests, attach input Data and constraints, and register them under fixed
 * unique names. Repeated calls therefore replace, keep or cancel one job instead of stacking
 * copies. The nested workers read that Data in their constructors. Most asynchronous ones return a
 * CallbackToFutureAdapter future built from a resolver that is handed the worker itself.
 * BootCompleteActionWorker works synchronously and ends by scheduling the periodic check, which
 * RemoteConfigMgr reschedules when the configured interval changes.
 */
package com.welsaro.screenlock.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.SyncStatusObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.activity.h_2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.AppSettings;
import app.util.AppUtils;

import com.welsaro.screenlock.ProximityService;
import com.welsaro.screenlock.ShakePhoneService;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import config.ConfigMgr;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import app.base.ItemClickListener;

import app.camera.ActionDispatcher;
import app.camera.CallbackAdapter;
import app.camera.DispatchCallback;
import app.camera.MultiTaskCallback;

import app.ui.ShortcutIconHelper;

/**
 * Class for all work related jobs
 */
@SuppressWarnings("UnusedParameters")
public final class JobMgr {

    /**
     * Unique work names: WorkManager keeps at most one chain per name, and the enqueue policy
     * decides what a second request does.
     */
    private static final String ACCOUNT_SYNC_TAG = "TAG_ACCOUNT_SYNC";
    private static final String SUB_STATE_TAG = "TAG_SUB_CHECK";
    private static final String DAILY_CHECK_TAG = "TAG_DAILY_CHECK";
    private static final String ACC_CHECK_TAG = "TAG_ACC_CHECK";
    public static final transient Object lock = new Object();


    public static class SubStateCheckWorker extends ListenableWorker {

        /**
         * Read from input Data. It defaults to true when the key is absent, so a request built
         * without it is treated as forced.
         */
        public final boolean forceUpdate;

        public SubStateCheckWorker(
                @NonNull Context context,
                @NonNull WorkerParameters params) {
            super(context, params);

            Data inputData = params.getInputData();
            forceUpdate = inputData.getBoolean("forceUpdate", true);
        }

        @NonNull
        @Override
        public ListenableFuture<Result> startWork() {
            // The resolver receives this worker, so it can read forceUpdate. The job ends only
            // when that resolver completes the future.
            return CallbackToFutureAdapter.getFuture(new ItemClickListener(23, this));
        }
    }

    /**
     * isReplace picks REPLACE, which restarts the schedule with the current interval, or KEEP,
     * which leaves an already scheduled job and its old interval in place. A null context returns
     * without scheduling.
     */
    public static void enqueueDailyCheck(@Nullable Context context, boolean isReplace) {
        if (context == null) {
            return;
        }

        // The config value is in hours: the default 12 gives 12 * 3600000 = 43,200,000 ms.
        // WorkManager raises periodic intervals below its 15-minute minimum, so a value of 0 does
        // not make the job run continuously.
        long checkInterval = ConfigMgr.getInstance().getConfigLong("v2_check_version_interval", 12L) * 3600000L;
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(false)
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build();

        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(DailyCheckWorker.class, checkInterval, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();

        // WorkManager.getInstance throws IllegalStateException when WorkManager is not
        // initialized. In that case nothing is scheduled and the error is swallowed.
        try {
            if (isReplace) {
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(DAILY_CHECK_TAG, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
            } else {
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(DAILY_CHECK_TAG, ExistingPeriodicWorkPolicy.KEEP, workRequest);
            }
        } catch (IllegalStateException ise) {
            // Ignored
        }
    }

    /**
     * Only an empty or null account name is rejected. A null accountType is still stored, and
     * AccountSyncWorker's observer then matches no sync adapter.
     */
    public static void enqueueAccountSync(@Nullable String accountName, @Nullable String accountType) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data data = new Data.Builder()
                .putString("accountName", accountName)
                .putString("accountType", accountType)
                .build();

        OneTimeWorkRequest accountSyncRequest = new OneTimeWorkRequest.Builder(AccountSyncWorker.class)
                .setInputData(data)
                .setConstraints(constraints)
                .build();

        // Cancelling first means the KEEP enqueue below does not preserve an earlier pending sync
        // that carries the previous account's data.
        WorkManager.getInstance(AppUtils.appContext).cancelUniqueWork(ACCOUNT_SYNC_TAG);
        WorkManager.getInstance(AppUtils.appContext).enqueueUniqueWork(ACCOUNT_SYNC_TAG, ExistingWorkPolicy.KEEP, accountSyncRequest);
    }

    public static void enqueueSubStateCheck(boolean forceUpdate) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data data = new Data.Builder()
                .putBoolean("forceUpdate", forceUpdate)
                .build();

        OneTimeWorkRequest checkRequest = new OneTimeWorkRequest.Builder(SubStateCheckWorker.class)
                .setInputData(data)
                .setConstraints(constraints)
                .build();

        // With KEEP, a call made while a check is still pending or running is dropped, along with
        // its forceUpdate value.
        WorkManager.getInstance(AppUtils.appContext).enqueueUniqueWork(SUB_STATE_TAG, ExistingWorkPolicy.KEEP, checkRequest);
    }

    /**
     * Always requests the AppAccessibilityService check. REPLACE discards any pending check on
     * each call, and with no constraints the job can run offline.
     */
    public static void enqueueAccessibilityCheck() {
        Data data = new Data.Builder()
                .putString("service", "AppAccessibilityService")
                .build();

        OneTimeWorkRequest accRequest = new OneTimeWorkRequest.Builder(AccessibilityStateCheckWorker.class)
                .setInputData(data)
                .build();

        try {
            WorkManager.getInstance(AppUtils.appContext).enqueueUniqueWork(ACC_CHECK_TAG, ExistingWorkPolicy.REPLACE, accRequest);
        } catch (IllegalStateException ise) {
            // Ignored
        }
    }

    /**
     * WorkManager calls onStopped on a running AccessibilityStateCheckWorker when its work is
     * cancelled, and that worker then cancels its timer.
     */
    public static void cancelAccessibilityCheck() {
        WorkManager.getInstance(AppUtils.appContext).cancelUniqueWork(ACC_CHECK_TAG);
    }


    public static class BootCompleteActionWorker extends Worker {

        public BootCompleteActionWorker(
                @NonNull Context context,
                @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            Context context = getApplicationContext();

            if (AppSettings.getInstance().isFloatingShortcutEnabled()) {
                AppUtils.updateFloatingShortcut(context, true, ShortcutIconHelper.loadShortcutIcon(2));
            }
            if (AppSettings.getInstance().isNotificationEnabled()) {
                AppUtils.updateNotificationState(context, true, ShortcutIconHelper.loadShortcutIcon(3), false);
            }

            if (ProximityService.shouldRun()) {
                ProximityService.enableService(context);
            }

            if (AppSettings.getInstance().isShakeEnabled()) {
                ShakePhoneService.startShakeService(context);
            }

            // KEEP leaves an existing periodic schedule untouched, so running this worker again
            // does not reset the interval countdown.
            enqueueDailyCheck(context, false);
            return Result.success();
        }
    }

    public static class DailyCheckWorker extends ListenableWorker {

        public DailyCheckWorker(
                @NonNull Context context,
                @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public ListenableFuture<Result> startWork() {
            // Unlike the other asynchronous workers here, this resolver is not handed the worker
            // instance.
            return CallbackToFutureAdapter.getFuture(new DispatchCallback(14));
        }
    }

    public static class PurchaseStateCheckWorker extends ListenableWorker {

        public final boolean forceUpdate;

        public PurchaseStateCheckWorker(
                @NonNull Context context,
                @NonNull WorkerParameters params) {
            super(context, params);

            Data inputData = params.getInputData();
            // Same contract as SubStateCheckWorker: true when the input has no forceUpdate key.
            forceUpdate = inputData.getBoolean("forceUpdate", true);
        }

        @NonNull
        @Override
        public ListenableFuture<Result> startWork() {
            return CallbackToFutureAdapter.getFuture(new MultiTaskCallback(15, this));
        }
    }

    /**
     * timeoutRunnable completes the held completer with success and clears it. The status
     * observer, on finding no active sync, removes that timeout from the main-looper handler and
     * posts follow-up work to the same handler.
     */
    public static class AccountSyncWorker extends ListenableWorker {

        public final String accountName;
        public final String accountType;

        /**
         * Set to null after completion, so a second run of timeoutRunnable does not complete the
         * future again.
         */
        public CallbackToFutureAdapter.Completer<Result> completer;
        public final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Non-null while a status listener is registered. timeoutRunnable passes it to
         * removeStatusChangeListener and clears it, and the observer ignores callbacks once it is
         * null.
         */
        public Object statusHandle;
        public SyncStatusObserver statusObserver = new SyncStatusObserver() {
            @Override
            public void onStatusChanged(int which) {
                if (statusHandle == null) {
                    return;
                }

                // Starts as complete and turns false if any adapter for this account type,
                // compared ignoring case, has an active sync for this account. With a null or
                // empty accountType no adapter matches, so the sync counts as complete at once.
                boolean isSyncCompleted = true;
                SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
                for (SyncAdapterType adapterType : syncAdapterTypes) {
                    if (adapterType != null && !TextUtils.isEmpty(accountType) && accountType.equalsIgnoreCase(adapterType.accountType)) {
                        boolean isSyncActive = ContentResolver.isSyncActive(new Account(accountName, accountType), adapterType.authority);
                        if (isSyncActive) {
                            isSyncCompleted = false;
                        }
                    }
                }

                if (isSyncCompleted) {
                    // Removing the pending timeout stops it from also running for a sync that has
                    // already finished.
                    handler.removeCallbacks(timeoutRunnable);
                    handler.post(new h_2(11, AccountSyncWorker.this));
                }
            }
        };

        public AccountSyncWorker(
                @NonNull Context context,
                @NonNull WorkerParameters params) {
            super(context, params);

            Data inputData = params.getInputData();
            accountName = inputData.getString("accountName");
            accountType = inputData.getString("accountType");
        }

        public final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Unregisters the status listener before completing, so no further status
                // callbacks reach this worker.
                if (statusHandle != null) {
                    ContentResolver.removeStatusChangeListener(statusHandle);
                    statusHandle = null;
                    statusObserver = null;
                }
                if (completer != null) {
                    completer.set(Result.success());
                    completer = null;
                }
            }
        };

        @NonNull
        @Override
        public ListenableFuture<Result> startWork() {
            return CallbackToFutureAdapter.getFuture(new ActionDispatcher(22, this));
        }
    }

    /**
     * Holds the service name that AccessibilityCheckTask reads, and a Timer that is cancelled when
     * the work stops.
     */
    public static class AccessibilityStateCheckWorker extends ListenableWorker {

        public final String serviceName;
        public final Timer timer = new Timer();

        public AccessibilityStateCheckWorker(
                @NonNull Context context,
                @NonNull WorkerParameters params) {
            super(context, params);

            Data inputData = params.getInputData();
            // Null when the input has no service key, in which case AccessibilityCheckTask opens
            // no setup screen.
            serviceName = inputData.getString("service");
        }

        @Override
        public void onStopped() {
            super.onStopped();
            // Timer.cancel discards the timer's scheduled tasks, so no task still waiting on it
            // runs after the job is stopped.
            timer.cancel();
        }

        @NonNull
        @Override
        public ListenableFuture<Result> startWork() {
            return CallbackToFutureAdapter.getFuture(new CallbackAdapter(26, this));
        }
    }
}
