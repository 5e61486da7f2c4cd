/*
 * Frees memory by restarting other apps' packages while showing a timed progress animation, then
 * reports the memory gained. CleanTask records available memory before it starts, collects package
 * names in the background and restarts them, then records memory after and the bytes freed.
 * ProgressHandler ticks on the main thread every 400 ms and raises a progress value toward 100 on
 * the callback's wave view. The two share the booster's fields: the report is written only on a
 * tick where finished is true and progress has reached 100, so it appears after both the task and
 * the animation end.
 */
package app.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welsaro.floatingbutton.R;

import app.accessibility.RomPermissionUtils;
import logging.ErrorLogger;
import app.ui.CleanMasterActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class MemoryBooster {
    public static final int DEFAULT_VALUE = 0;
    public final ActivityManager activityManager;
    public long availMemAfter;
    /**
     * Available memory in bytes read in onPreExecute; onPostExecute subtracts it from
     * availMemAfter.
     */
    public long availMemBefore;
    /**
     * Every use casts this to CleanMasterActivity.BoostListener to reach its activity's views.
     */
    public BoostCallback callback;
    public final CleanTask cleanTask;
    /**
     * Set by doInBackground: true when any package name was collected, even if each restart then
     * failed.
     */
    public boolean cleaned;
    /**
     * True from construction until onPreExecute, and again from onPostExecute; ticks keep coming
     * while it is false.
     */
    public boolean finished;
    /**
     * Bytes gained by cleaning, never negative.
     */
    public long freedMem;
    public final ProgressHandler progressHandler;
    public long totalMem;

    public static final class ProgressHandler extends Handler {
        public int progress;
        public final WeakReference<MemoryBooster> owner;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                return;
            }
            // Once the booster has been collected no further message is sent, so the ticks stop.
            MemoryBooster memoryBooster = (MemoryBooster) this.owner.get();
            if (memoryBooster != null) {
                // Each tick adds 5 to 9, so getting from 0 to 100 takes 12 to 20 ticks, about 4.8
                // to 8 seconds at 400 ms each.
                this.progress += new Random().nextInt(5) + 5;
                if (this.progress >= 100) {
                    this.progress = 100;
                }
                BoostCallback boostCallback = memoryBooster.callback;
                if (boostCallback != null) {
                    ((CleanMasterActivity.BoostListener) boostCallback).activity.waveView.setProgressValue(this.progress);
                }
                if (memoryBooster.finished && this.progress >= 100) {
                    boostCallback = memoryBooster.callback;
                    if (boostCallback != null) {
                        boolean cleaned = memoryBooster.cleaned;
                        long freedMem = memoryBooster.freedMem;
                        long availMemAfter = memoryBooster.availMemAfter;
                        long totalMem = memoryBooster.totalMem;
                        // used and total memory in GB
                        Object[] args = {(totalMem - availMemAfter) / 1024.0f / 1024.0f / 1024.0f, totalMem / 1024.0f / 1024.0f / 1024.0f};
                        CleanMasterActivity activity = ((CleanMasterActivity.BoostListener) boostCallback).activity;
                        String report = activity.getString(R.string.boost_memory_report, args);
                        float freedMb = freedMem / 1024.0f / 1024.0f;
                        // Less than 20 MB freed, or nothing cleaned, shows the empty message.
                        // Example: 31457280 bytes freed is 30.0 MB and is reported.
                        String result = cleaned && !(freedMb < 20.0f)
                                ? String.format(activity.getString(R.string.boost_clean_memory), Float.valueOf(freedMb))
                                : activity.getString(R.string.boost_clean_memory_empty);
                        activity.memoryReportText.setText(report);
                        activity.cleanMemoryText.setText(result);
                        activity.statusText.setText(activity.getString(R.string.boost_end));
                        return;
                    }
                    return;
                }
                // Not done yet, so the next tick is scheduled.
                memoryBooster.progressHandler.sendEmptyMessageDelayed(0, 400);
            }
        }

        public ProgressHandler(MemoryBooster memoryBooster) {
            // Bound to the main looper, so ticks run on the UI thread whichever thread built the
            // booster.
            super(Looper.getMainLooper());
            // The weak reference keeps queued messages from holding the booster reachable.
            this.owner = new WeakReference(memoryBooster);
        }
    }

    public static final class CleanTask extends AsyncTask<Void, Integer, Void> {
        public final WeakReference<MemoryBooster> owner;

        @Override
        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            MemoryBooster memoryBooster = (MemoryBooster) this.owner.get();
            if (memoryBooster != null) {
                // onPostExecute and the handler both run on the main thread, so a tick never sees
                // finished true while the memory fields are only partly written.
                memoryBooster.finished = true;
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                memoryBooster.activityManager.getMemoryInfo(memoryInfo);
                memoryBooster.availMemAfter = memoryInfo.availMem;
                memoryBooster.totalMem = memoryInfo.totalMem;
                // Available memory can fall while the task runs, so a negative difference is
                // stored as 0.
                memoryBooster.freedMem = memoryBooster.availMemAfter - memoryBooster.availMemBefore;
                if (memoryBooster.freedMem < 0) {
                    memoryBooster.freedMem = 0;
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            MemoryBooster memoryBooster = (MemoryBooster) this.owner.get();
            if (memoryBooster != null) {
                memoryBooster.finished = false;
                // The ticks start with the task; the first one arrives 400 ms later.
                memoryBooster.progressHandler.sendEmptyMessageDelayed(0, 400);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                memoryBooster.activityManager.getMemoryInfo(memoryInfo);
                memoryBooster.availMemBefore = memoryInfo.availMem;
            }
        }

        public CleanTask(MemoryBooster memoryBooster) {
            this.owner = new WeakReference(memoryBooster);
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            MemoryBooster memoryBooster = (MemoryBooster) this.owner.get();
            if (memoryBooster == null) {
                return null;
            }
            Context context = AppUtils.appContext;
            // "activity" is Context.ACTIVITY_SERVICE; if it is missing, the task ends with cleaned
            // unchanged.
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            PackageManager packageManager = context.getPackageManager();
            if (activityManager == null) {
                return null;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("CleanManager", 0);
            // The window starts at the last clean time, but never more than 86400000 ms (one day)
            // back; a first run with nothing stored also starts one day back.
            long j = sharedPreferences.getLong("LastCleanTime", System.currentTimeMillis() - 86400000);
            // look back at most one day
            if (j < System.currentTimeMillis() - 86400000) {
                j = System.currentTimeMillis() - 86400000;
            }
            // This start time is saved as LastCleanTime at the end and becomes the next window's
            // start.
            long currentTimeMillis = System.currentTimeMillis();
            Set<String> hashSet = new HashSet<>();
            // Package names come from one of three sources: usage statistics on API 26 and up,
            // except where RomPermissionUtils.isXiaomi is true; launcher activities on those
            // devices at API 26 and up; and running services below API 26.
            if (Build.VERSION.SDK_INT >= 26 && !RomPermissionUtils.isXiaomi(context)) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
                if (usageStatsManager == null) {
                    // Without the usage service the task ends early, and no new LastCleanTime is
                    // saved.
                    return null;
                }
                // Interval type 4 is UsageStatsManager.INTERVAL_BEST.
                List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(4, j, currentTimeMillis);
                for (UsageStats usageStats : queryUsageStats) {
                    long lastTimeUsed = usageStats.getLastTimeUsed();
                    String packageName = usageStats.getPackageName();
                    // Only apps last used inside the window, strictly after its start and before
                    // now, and that have a launch intent are kept.
                    if (lastTimeUsed > j) {
                        if (lastTimeUsed >= currentTimeMillis) {
                            continue;
                        } else {
                            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                                hashSet.add(packageName);
                            }
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 26 && RomPermissionUtils.isXiaomi(context)) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
                for (ResolveInfo resolveInfo : queryIntentActivities) {
                    // Every launchable package is taken here, not only recently used ones.
                    hashSet.add(resolveInfo.activityInfo.packageName);
                }
            } else {
                // Integer.MAX_VALUE asks for every running service; a null list adds nothing.
                List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (runningServices != null) {
                    Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator();
                    while (it.hasNext()) {
                        hashSet.add(it.next().service.getPackageName());
                    }
                }
            }
            if (hashSet.size() > 0) {
                String packageName2 = context.getPackageName();
                Iterator<String> it2 = hashSet.iterator();
                while (it2.hasNext()) {
                    String str = it2.next();
                    if (!TextUtils.isEmpty(str)) {
                        // Empty names and this app's own package, compared ignoring case, are
                        // skipped.
                        if (!packageName2.equalsIgnoreCase(str)) {
                            try {
                                // A failing restart is logged, and the loop goes on to the next
                                // package.
                                activityManager.restartPackage(str);
                            } catch (Exception e) {
                                ErrorLogger.log(e, new StringBuilder("doInBackground "), "g");
                            }
                        } else {
                            continue;
                        }
                    }
                }
                memoryBooster.cleaned = true;
            } else {
                memoryBooster.cleaned = false;
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong("LastCleanTime", currentTimeMillis);
            edit.apply();
            return null;
        }
    }

    public interface BoostCallback {
    }

    public MemoryBooster(CleanMasterActivity.BoostListener boostCallback) {
        this.finished = true;
        this.callback = boostCallback;
        this.progressHandler = new ProgressHandler(this);
        Context context = AppUtils.appContext;
        this.activityManager = (ActivityManager) context.getSystemService("activity");
        this.cleanTask = new CleanTask(this);
    }
}
