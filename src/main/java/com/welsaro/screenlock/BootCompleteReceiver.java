package com.welsaro.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.welsaro.screenlock.util.JobMgr;

/**
 * Runs after the device has booted. It hands the restore of the shortcuts and services to
 * JobMgr.BootCompleteActionWorker.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(JobMgr.BootCompleteActionWorker.class).build());
    }
}
