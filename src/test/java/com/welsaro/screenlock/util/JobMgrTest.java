/*
 * Checks two background workers. The daily check is run by hand, as WorkManager would run it; the
 * boot worker is reached through the boot broadcast. The daily check gets a last-run time three
 * days back and must succeed and move that time forward. For the boot worker, the test polls
 * WorkManager by the worker's class-name tag until the job has succeeded.
 */
package com.welsaro.screenlock.util;

import android.app.Application;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobMgrTest {

    @Test
    public void dailyCheckSucceedsAndBootRunsTheBootWorker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);

        // the daily check, run as WorkManager would: last done days ago, it fetches the remote config and records the day
        long daysAgo = System.currentTimeMillis() - 3 * 86400000L;
        // 3 × 86400000 ms = 259,200,000 ms, so the last check time is stored as three days before
        // now.
        AppSettings.getInstance().prefs.putLong("CheckVersionReportTime", daysAgo);
        // Parameters are built by hand with a random id, empty input and no tags. Runnable::run as
        // the executor makes background work run on the calling thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        ListenableFuture<ListenableWorker.Result> result = new JobMgr.DailyCheckWorker(app, params).startWork();
        // Draining the looper lets anything the worker posts to the main thread complete before
        // the future is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(ListenableWorker.Result.success(), result.get());
        // The stored time must be later than the old one.
        assertTrue(AppSettings.getInstance().prefs.getLong("CheckVersionReportTime", 0L) > daysAgo);

        // after boot, the boot worker runs through WorkManager and succeeds
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        WorkInfo.State state = null;
        // The work runs on WorkManager's own threads, so each round advances looper time by 100 ms
        // and sleeps 20 ms, for up to 100 rounds. It reads the state of the first job tagged with
        // the boot worker's class name.
        for (int i = 0; i < 100 && state != WorkInfo.State.SUCCEEDED; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            List<WorkInfo> infos = WorkManager.getInstance(app)
                    .getWorkInfosByTag(JobMgr.BootCompleteActionWorker.class.getName()).get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);
    }
}
