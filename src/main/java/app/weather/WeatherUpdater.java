/*
 * Keeps weather data current: it decides when to fetch, tracks a numeric status and publishes that
 * status with the latest WeatherInfo to a display target. Triggers arrive as messages on a
 * main-looper handler (screen on, regained connectivity, a large location change) and from a
 * repeating scheduled task. Each trigger leads to startUpdate2, which checks freshness, the
 * network and the location service, then asks the location provider for a fix. Results return
 * through onFetchFinished, which adjusts the day or night code, persists timestamps and a daily
 * call count, and then reschedules or retries. stop tears down the handler, executor, receivers
 * and location provider.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import androidx.activity.b_2;
import androidx.activity.DebugLog;

import app.camera.MultiTaskCallback;
import app.compat.AppUtils;
import app.util.AppSettings;
import app.util.PermissionHelper;
import app.util.QuickSettings;

import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.weather.WeatherInfo;

import config.ConfigMgr;

import modules.ModuleInitializer;
import modules.ModuleRegistry;

import connectivity.ConnectivityListener;
import connectivity.ConnectivityMonitor;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class WeatherUpdater implements ConnectivityReceiver.ConnectivityListener, LocationListener, WeatherSourceBase.WeatherCallback {
    public static final int LOG_TAG = 0;
    /**
     * -1 means nothing has been published yet; notifyState ignores a repeat of the current value.
     */
    public int state = -1;
    public boolean started = false;

    public interface UpdateCallback {}

    public final class ScreenOnReceiver extends BroadcastReceiver {
        ScreenOnReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && "android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                WeatherUpdater updater = WeatherUpdater.this;
                // Skipped while a message 0 is already queued, so rapid screen-on events collapse
                // into one update.
                if (updater.handler != null && !updater.handler.hasMessages(0)) {
                    updater.handler.sendEmptyMessage(0);
                }
            }
        }
    }

    public static final class UpdateHandler extends Handler {
        public final WeakReference<WeatherUpdater> owner;

        public UpdateHandler(WeatherUpdater weatherUpdater) {
            // Bound to the main looper, so every message is handled on the main thread, whichever
            // thread sent it.
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(weatherUpdater);
        }

        @Override
        public final void handleMessage(Message msg) {
            WeatherUpdater updater = this.owner.get();
            if (updater != null) {
                // 0 and 1 clear the retry count and start an update, with 1 forcing it; 2 is a
                // retry that keeps the count; 3 and 4 publish states 2 and 5 with no data.
                switch (msg.what) {
                    case 0:
                        updater.resetRetry();
                        updater.startUpdate2(false);
                        return;
                    case 1:
                        updater.resetRetry();
                        updater.startUpdate2(true);
                        return;
                    case 2:
                        updater.startUpdate2(false);
                        return;
                    case 3:
                        updater.notifyState(null, 2);
                        return;
                    case 4:
                        updater.notifyState(null, 5);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Starts true, so only a change from false to true counts as a reconnect.
     */
    public boolean networkAvailable = true;
    public String source = "";
    public Location location;
    public Location lastLocation;
    public UpdateHandler handler = null;
    public final Context context;
    /**
     * Epoch milliseconds of the last successful fetch; at 0, the first freshness check in
     * startUpdate2 reports expired.
     */
    public long lastUpdateTime = 0;
    public boolean dataReady = false;
    public UpdateCallback displayTarget = null;
    public final WeatherFetcher weatherFetcher;
    public final ConnectivityReceiver connectivityReceiver;
    public final ScreenOnReceiver screenOnReceiver = new ScreenOnReceiver();
    public final IntentFilter screenFilter = new IntentFilter();
    public ScheduledExecutorService executor = null;
    public ScheduledFuture updateFuture = null;
    public int retryCount = 0;
    public WeatherInfo weatherInfo;

    public WeatherUpdater(Context context) {
        this.context = context;
        this.connectivityReceiver = new ConnectivityReceiver();
        this.weatherFetcher = new WeatherFetcher(context);
        this.weatherFetcher.callback = this;
        this.screenFilter.addAction("android.intent.action.SCREEN_ON");
    }

    @Override
    public final void onConnectivityChanged(boolean connected) {
        // Only a change from unavailable to available triggers an update; a repeated true, or any
        // false, just records the value.
        if (connected && connected != this.networkAvailable && this.handler != null && !this.handler.hasMessages(0)) {
            this.handler.sendEmptyMessage(0);
        }
        this.networkAvailable = connected;
    }

    public final void onFetchFinished(WeatherInfo weatherInfo, Location location, int error) {
        boolean isNight = false;
        WeatherUpdater weatherUpdaer = this;
        if (error == 0) {
            this.location = location;
            // Night is before sunrise or after sunset, when the sunset time is known
            if (weatherInfo.sunset != -1) {
                // With sunrise at 06:00 and sunset at 18:00 as millisecond times, 05:00 and 19:00
                // count as night and noon counts as day.
                isNight = System.currentTimeMillis() < weatherInfo.sunrise;
                if (!isNight) {
                    isNight = System.currentTimeMillis() > weatherInfo.sunset;
                }
            }
            if (isNight) {
                // Every 'd' becomes 'n' at night and the reverse by day, so the code follows the
                // current time rather than the fetch time.
                weatherInfo.weatherCode = weatherInfo.weatherCode.replace('d', 'n');
            } else {
                weatherInfo.weatherCode = weatherInfo.weatherCode.replace('n', 'd');
            }
            notifyState(weatherInfo, 0);
            resetRetry();
            this.lastUpdateTime = System.currentTimeMillis();
            QuickSettings.getInstance().prefs.putLong("WeatherLastUpdateTime", this.lastUpdateTime);
            // Forced, so the next automatic update counts from this success rather than from an
            // earlier schedule.
            scheduleUpdate(true);
            AppUtils.logOfferwall(0);

            long firstDayCallTime = QuickSettings.getInstance().prefs.getLong("WeatherFirstDayCallTime", 0L);
            // The counter is per calendar day. Example: the first call was yesterday with 5 calls;
            // today's first success hands yesterday's start time to the module initializer, stores
            // now as the new start and sets the count to 1. A stored 0 means no day has been
            // recorded yet, so nothing is logged.
            boolean firstToday = DateUtils.isToday(firstDayCallTime);
            if (firstToday) {
                long callsPerDay = QuickSettings.getInstance().prefs.getLong("WeatherCallsPerDay", 0L);
                QuickSettings.getInstance().prefs.putLong("WeatherCallsPerDay", callsPerDay + 1L);
            } else {
                if (firstDayCallTime > 0) {
                    ModuleInitializer moduleInitializer = ModuleRegistry.getInstance().initializer;
                    if (moduleInitializer != null) {
                        moduleInitializer.logWeatherCallsPerDay(firstDayCallTime);
                    }
                }
                QuickSettings.getInstance().prefs.putLong("WeatherFirstDayCallTime", System.currentTimeMillis());
                QuickSettings.getInstance().prefs.putLong("WeatherCallsPerDay", 1L);
            }
            return;
        }

        DebugLog.log("c", "OnHttpDownloadFinished() error " + error);
        // Trace: failures with retryCount 0, 1 and 2 each schedule a retry. The fourth consecutive
        // failure, with retryCount 3, gives up, resets the count and falls back to the regular
        // schedule.
        if (weatherUpdaer.retryCount >= 3) {
            if (ConnectivityReceiver.isNetworkAvailable(weatherUpdaer.context)) {
                AppUtils.logOfferwall(1);
            } else {
                AppUtils.logOfferwall(2);
            }

            weatherUpdaer.resetRetry();
            weatherUpdaer.notifyState(weatherInfo, 4);
            weatherUpdaer.scheduleUpdate(false);
            return;
        }

        weatherUpdaer.notifyState(weatherInfo, 4);
        weatherUpdaer.retryCount++;
        if (weatherUpdaer.handler != null) {
            // Message 2 retries after 20 seconds without resetting the count, which is what lets
            // the count reach 3.
            weatherUpdaer.handler.sendEmptyMessageDelayed(2, 20000L);
        }
    }

    public final void stop() {
        // Does nothing unless started, so a second call has no effect.
        if (this.started) {
            this.started = false;
            this.state = -1;
            this.weatherInfo = null;
            this.displayTarget = null;

            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
            if (this.updateFuture != null && !this.updateFuture.isDone()) {
                this.updateFuture.cancel(false);
                this.updateFuture = null;
            }
            if (this.executor != null) {
                this.executor.shutdownNow();
                this.executor = null;
            }
            this.context.unregisterReceiver(this.screenOnReceiver);

            // The listener map is keyed by this object's toString, so removal only matches an
            // entry added under that same string.
            String key = toString();
            ReentrantLock lock = ConnectivityReceiver.receiverLock;
            lock.lock();
            try {
                ConcurrentHashMap<String, ConnectivityReceiver.ConnectivityListener> listeners = this.connectivityReceiver.listeners;
                if (listeners.containsKey(key)) {
                    listeners.remove(key);
                    // The shared connectivity receiver is unregistered only when the last listener
                    // leaves; holding the static lock keeps onReceive from iterating while the map
                    // changes.
                    if (listeners.size() <= 0) {
                        this.context.unregisterReceiver(this.connectivityReceiver);
                    }
                }
            } finally {
                lock.unlock();
            }

            ConnectivityListener locationProvider = ConnectivityMonitor.getInstance().listener;
            if (locationProvider != null) {
                locationProvider.stop();
            }
        }
    }

    public final void notifyState(WeatherInfo weatherInfo, int state) {
        // Repeating the current state is ignored even when weatherInfo is new, so a fresh result
        // under the same state is not republished.
        if (this.state != state) {
            this.state = state;
            this.weatherInfo = weatherInfo;
            // Data counts as ready only for state 0 with non-null info; the flag is also persisted
            // in AppSettings.
            if (weatherInfo != null && state == 0) {
                this.dataReady = true;
                AppSettings.getInstance().prefs.putBoolean("WeatherIsDataReady", this.dataReady);
            } else {
                this.dataReady = false;
                AppSettings.getInstance().prefs.putBoolean("WeatherIsDataReady", this.dataReady);
            }

            UpdateCallback updateCallback = this.displayTarget;
            // The target is cast to FloatingShortcutService to receive the status.
            if (updateCallback != null) {
                ((FloatingShortcutService) updateCallback).sendWeatherStatus(weatherInfo, state);
            }
        }
    }

    public final void resetRetry() {
        this.retryCount = 0;
        if (this.handler != null) {
            // Drops any pending retry message, so a fresh trigger is not followed by a leftover
            // retry.
            this.handler.removeMessages(2);
        }
    }

    /**
     * Replaces the pending task when forced, or when none is pending or the pending one has
     * finished; otherwise the existing countdown stands. The interval is in minutes from config
     * (90 by default), and nothing is scheduled while executor is null.
     */
    public final void scheduleUpdate(boolean forceReset) {
        if (forceReset || this.updateFuture == null || this.updateFuture.isDone()) {
            long duration = ConfigMgr.getInstance().getConfigLong("v2_weather_auto_update_interval", 90L);
            if (this.executor != null) {
                if (this.updateFuture != null) {
                    this.updateFuture.cancel(false);
                }
                this.updateFuture = this.executor.schedule(new b_2(21, this), duration, TimeUnit.MINUTES);
            }
        }
    }

    public final void startUpdate2(final boolean forced) {
        boolean expired;
        boolean isLocationEnabled = false;
        scheduleUpdate(false);
        // With the default of 90 minutes, the threshold is 90 × 60 × 1000 = 5,400,000 ms since the
        // last success.
        if (System.currentTimeMillis() - this.lastUpdateTime > ConfigMgr.getInstance().getConfigLong("v2_weather_auto_update_interval", 90L) * 60L * 1000L) {
            expired = true;
        } else {
            expired = false;
        }
        // Returns early only when data is fresh, the call is not forced and data is ready; every
        // state other than 0 clears dataReady, which lets the next trigger through.
        if (!expired && !forced && this.dataReady) {
            return;
        }
        // State 6 is set just before a location request. While it stands, state 1 is not published
        // and no second request is made.
        if (this.state != 6) {
            notifyState(null, 1);
        }

        // With no network the attempt ends in state 3 with no retry; regaining connectivity can
        // start the next attempt through onConnectivityChanged.
        if (!ConnectivityReceiver.isNetworkAvailable(this.context)) {
            notifyState(null, 3);
            DebugLog.log("c", "startUpdate() network is not connected");
            return;
        }

        ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.getInstance();
        connectivityMonitor.attach(this.context);
        ConnectivityListener locationProvider = connectivityMonitor.listener;
        if (locationProvider != null) {
            isLocationEnabled = locationProvider.isEnabled();
        }
        if (!isLocationEnabled) {
            notifyState(null, 2);
            DebugLog.log("c", "startUpdate() location service is not enabled");
        } else if (this.state != 6) {
            notifyState(null, 6);
            ConnectivityMonitor connectivityMonitor2 = ConnectivityMonitor.getInstance();
            MultiTaskCallback callback = new MultiTaskCallback(17, this);
            connectivityMonitor2.attach(this.context);
            ConnectivityListener locationProvider2 = connectivityMonitor2.listener;
            if (locationProvider2 != null) {
                locationProvider2.requestLocation(callback);
            }
        }
    }

    @Override
    public final void onLocationChanged(Location newLocation) {
        if (newLocation != null) {
            boolean farFromUpdated;
            boolean farFromLast;
            // A fix counts as far only when it is more than 5000 metres from both the location of
            // the last successful fetch and the previous fix; while either is null, the fix is
            // only recorded. Example: 7 km from the fetched location and 6 km from the previous
            // fix sends message 1, but 2 km from the previous fix does not.
            if (this.location == null || newLocation.distanceTo(this.location) <= 5000.0f) {
                farFromUpdated = false;
            } else {
                farFromUpdated = true;
            }
            if (this.lastLocation == null || newLocation.distanceTo(this.lastLocation) <= 5000.0f) {
                farFromLast = false;
            } else {
                farFromLast = true;
            }
            // Recorded before the test, so each fix is compared with the one just before it.
            this.lastLocation = newLocation;
            if (!farFromUpdated || !farFromLast) {
                return;
            }
            // A forced update that is already queued is not queued again.
            if (this.handler != null && !this.handler.hasMessages(1)) {
                this.handler.sendEmptyMessage(1);
                return;
            }
            return;
        }

        // A null fix publishes state 2 when location is off. When location is on and a location
        // permission is missing, it publishes state 5. Otherwise nothing is published.
        boolean isLocationEnabled;
        ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.getInstance();
        connectivityMonitor.attach(this.context);
        ConnectivityListener locationProvider = connectivityMonitor.listener;
        if (locationProvider != null) {
            isLocationEnabled = locationProvider.isEnabled();
        } else {
            isLocationEnabled = false;
        }
        if (!isLocationEnabled) {
            // Both outcomes for a null fix go through the handler, so the state change runs on the
            // main thread like other updates.
            if (this.handler != null) {
                this.handler.sendEmptyMessage(3);
            }
        } else if (PermissionHelper.isAnyDenied(PermissionHelper.PermissionGroups.locationPermissions) && this.handler != null) {
            this.handler.sendEmptyMessage(4);
        }
    }
}
