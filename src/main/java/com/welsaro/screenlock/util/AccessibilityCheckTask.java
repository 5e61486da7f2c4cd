/*
 * Runs once for an AccessibilityStateCheckWorker: it reads the worker's service name, opens the
 * accessibility setup screen for the matching service, and then completes the worker's future with
 * success.
 */
package com.welsaro.screenlock.util;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.util.AppUtils;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.HardwareButtonAccessibilityService;

import java.util.TimerTask;

public final class AccessibilityCheckTask extends TimerTask {

    public final JobMgr.AccessibilityStateCheckWorker worker;
    public final CallbackToFutureAdapter.Completer callback;

    public AccessibilityCheckTask(JobMgr.AccessibilityStateCheckWorker worker, CallbackToFutureAdapter.Completer callback) {
        this.worker = worker;
        this.callback = callback;
    }

    @Override
    public void run() {
        final String serviceName = worker.serviceName;
        // Names match case-insensitively. A null or unmatched name opens nothing, because
        // equalsIgnoreCase on the literal returns false for null.
        if ("AppAccessibilityService".equalsIgnoreCase(serviceName)) {
            app.compat.AppUtils.logServiceAction(2, "acc setup 1");
            AccessibilitySetupActivity.startForResult(AppUtils.appContext, AppUtils.getShortcutName(), AppAccessibilityService.class.getName());
        } else if ("HardwareButtonAccessibilityService".equalsIgnoreCase(serviceName)) {
            app.compat.AppUtils.logServiceAction(2, "acc setup 2");
            AccessibilitySetupActivity.startForResult(AppUtils.appContext, AppUtils.appContext.getResources().getString(R.string.boom_menu_block_screen), HardwareButtonAccessibilityService.class.getName());
        }

        // Success is reported on every path, including when no screen was opened, so this worker
        // always finishes with success.
        callback.set(ListenableWorker.Result.success());
    }

}
