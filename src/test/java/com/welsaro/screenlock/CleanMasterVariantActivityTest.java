/*
 * Runs a memory boost on fake system data and checks the amount reported as freed. The test adds a
 * recently used app with a launcher entry, sets available memory to 1000 MB, and blocks the
 * AsyncTask serial queue with a latch. It then starts the boost screen, raises available memory to
 * 1064 MB and releases the latch. Last, it polls until the status text reads "boost end" and
 * expects 64 MB freed. This order lets the memory value change between the boost's two readings.
 */
package com.welsaro.screenlock;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.TextView;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import app.ui.CleanMasterActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanMasterVariantActivityTest {

    @Test
    public void boostShowsTheFreedMemory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // a recently used app with a launcher entry, as the usage stats report it
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The app was last used one minute ago, in the INTERVAL_BEST bucket.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, usageStats("com.example.game", System.currentTimeMillis() - 60000));
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The ACTION_MAIN and CATEGORY_LAUNCHER filter gives the package a launcher entry.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // 1000L << 20 is 1000 MB in bytes, 1,048,576,000.
        setAvailMem(am, 1000L << 20);

        // the boost waits on the AsyncTask queue until the test has set the memory it frees
        CountDownLatch queue = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so work queued after this blocker cannot start
        // until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                queue.await();
            } catch (InterruptedException ignored) {
            }
        });
        CleanMasterActivity.startCleanMaster(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanMasterVariantActivity.class.getName(), next.getComponent().getClassName());
        CleanMasterVariantActivity activity = Robolectric.buildActivity(CleanMasterVariantActivity.class, next).setup().get();
        // the killed apps give back 64 MB
        setAvailMem(am, 1064L << 20);
        queue.countDown();
        TextView status = activity.findViewById(R.id.clean_status);
        // Up to 100 rounds, each sleeping 20 ms and advancing the looper one second: about 2 s of
        // real time at most.
        for (int i = 0; i < 100 && !activity.getString(R.string.boost_end).contentEquals(status.getText()); i++) {
            Thread.sleep(20); // the boost runs on the AsyncTask's thread
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        assertEquals(activity.getString(R.string.boost_end), status.getText().toString());
        // The expected text uses the same format string with the float 64.0f, so it matches the
        // app's rendering of 64 MB.
        assertEquals(String.format(activity.getString(R.string.boost_clean_memory), 64.0f),
                ((TextView) activity.findViewById(R.id.clean_memory)).getText().toString());
    }

    private static void setAvailMem(ActivityManager am, long availMem) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = availMem;
        // Total memory stays 4096 MB in both readings; only availMem changes.
        memoryInfo.totalMem = 4096L << 20;
        shadowOf(am).setMemoryInfo(memoryInfo);
    }

    private static UsageStats usageStats(String packageName, long lastTimeUsed) {
        UsageStats stats = new UsageStats();
        stats.mPackageName = packageName;
        stats.mLastTimeUsed = lastTimeUsed;
        // The stats window begins 60,000 ms before the last use and ends at it.
        stats.mBeginTimeStamp = lastTimeUsed - 60000;
        stats.mEndTimeStamp = lastTimeUsed;
        return stats;
    }
}
