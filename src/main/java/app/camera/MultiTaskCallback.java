/*
 * Serves as many unrelated callbacks from one class: target holds the object a callback acts on,
 * and kind picks the branch in the methods that switch on it. Each callback method casts target to
 * the one type it expects, so an instance must be built with a kind and target that fit the
 * callback it is registered as, or a ClassCastException follows. Depending on the entry point it
 * gates a purchase-state refresh, returns a chosen icon, saves sound settings, closes dialogs, or
 * decides whether a weather fetch may run today.
 */
package app.camera;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.work.ListenableWorker;

import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.VolumeControlDialog;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.weather.WeatherInfo;

import app.base.BaseDialogFragment;
import app.base.UninstallDialog;
import connectivity.ConnectivityListener;
import connectivity.ConnectivityMonitor;
import android.location.LocationListener;
import app.ui.AnimationSettingFragment;
import app.ui.AppPickerDialog;
import app.ui.IconPickerActivity;
import app.ui.IdleModeSettingDialog;
import app.ui.PermissionRequestDialog;
import app.ui.ShortcutIconHelper;
import app.ui.SoundEffectFragment;
import app.ui.VersionReportHelper;
import app.ui.WorkBillingListener;
import app.util.AppSettings;
import app.util.PermissionHelper;
import app.util.PurchaseManager;
import app.util.QuickSettings;
import app.weather.WeatherFetcher;
import app.weather.WeatherUpdater;
import config.ConfigMgr;

import java.util.ArrayList;

public final class MultiTaskCallback implements CallbackToFutureAdapter.Resolver, BaseDialogFragment.NegativeListener, VolumeControlDialog.DismissListener, BaseDialogFragment.PositiveListener, ActivityResultCallback, UninstallDialog.ReasonSelectionListener, LocationListener {
    /**
     * Read only by attachCompleter, onNegative and onPositive; the other callbacks ignore it.
     */
    public final int kind;
    public final Object target;

    public MultiTaskCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.welsaro.screenlock.VolumeControlDialog.DismissListener
    public final void onDismiss() {
        ((FloatingActionActivity) this.target).finish();
    }

    /**
     * Completes with success at once unless forceUpdate is set or the stored update time lies
     * within the last day; otherwise the completer goes to a WorkBillingListener, which finishes
     * the future after the purchase manager runs.
     */
    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Every kind runs the purchase-state check for a worker target.
        switch (this.kind) {
            default:
                JobMgr.PurchaseStateCheckWorker purchaseStateCheckWorker = (JobMgr.PurchaseStateCheckWorker) this.target;
                // 86400000 ms is 24 hours; with no stored time the default 0 makes the difference
                // the whole epoch time, so updatedRecently is false.
                boolean updatedRecently = System.currentTimeMillis() - AppSettings.getInstance().prefs.getLong("PremiumPurchaseLastUpdateTime", 0L) <= 86400000L;
                if (!purchaseStateCheckWorker.forceUpdate && !updatedRecently) {
                    completer.set(ListenableWorker.Result.success());
                } else {
                    // Created lazily and kept in a static field, so later checks reuse one
                    // instance.
                    if (VersionReportHelper.purchaseManager == null) {
                        VersionReportHelper.purchaseManager = new PurchaseManager();
                    }
                    VersionReportHelper.purchaseManager.start(new WorkBillingListener(completer));
                }
                // CallbackToFutureAdapter only uses this return value as a debug label; the
                // worker's result arrives through the completer.
                return Boolean.TRUE;
        }
    }

    /**
     * A null result or missing data is only logged; with data and RESULT_OK (-1) the chosen icon
     * is returned together with the theme extra, which defaults to 6 when absent.
     */
    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        IconPickerActivity iconPickerActivity = (IconPickerActivity) this.target;
        ActivityResult activityResult = (ActivityResult) obj;
        int noValue = IconPickerActivity.NO_VALUE;
        if (activityResult == null) {
            androidx.activity.DebugLog.log("k3", "initRequestClockViewChooserResult result == null");
            return;
        }
        Intent intent = activityResult.getData();
        if (intent == null) {
            androidx.activity.DebugLog.log("k3", "initRequestClockViewChooserResult intent == null");
        } else if (activityResult.getResultCode() == -1) {
            iconPickerActivity.returnSelectedIcon(ShortcutIconHelper.getInstance().getIconInfo(iconPickerActivity, 2000), intent.getLongExtra("theme", 6L));
        }
    }

    /**
     * Kind 7 opens the animation settings dialog over the advanced settings activity, kind 8
     * reports the picker's selection, and any other kind treats target as the sound effect
     * fragment.
     */
    @Override // app.base.BaseDialogFragment.NegativeListener
    public final void onNegative() {
        switch (this.kind) {
            case 7:
                AdvancedSettingsListActivity advancedSettingsListActivity = (AdvancedSettingsListActivity) this.target;
                int none = AdvancedSettingsListActivity.NONE;
                AnimationSettingFragment animationSettingFragment = new AnimationSettingFragment();
                animationSettingFragment.showSafely(advancedSettingsListActivity.getSupportFragmentManager(), "AnimationSettingDialogFragment");
                return;
            case 8:
                AppPickerDialog appPickerDialog = (AppPickerDialog) this.target;
                AppPickerDialog.SelectionCallback selectionCallback = appPickerDialog.callback;
                if (selectionCallback != null) {
                    AppPickerDialog.AppListAdapter appListAdapter = appPickerDialog.adapter;
                    if (appListAdapter != null) {
                        selectionCallback.onSelectionChanged(appListAdapter.items);
                        return;
                    }
                    // Without an adapter a registered callback is still told of a selection, with
                    // a new empty list.
                    ArrayList arrayList = new ArrayList();
                    appPickerDialog.callback.onSelectionChanged(arrayList);
                    return;
                }
                return;
            default:
                SoundEffectFragment soundEffectFragment = (SoundEffectFragment) this.target;
                // Settings are saved only when a sound is chosen; with a null or empty uri the
                // fragment just closes and the stored preferences stay unchanged.
                if (!TextUtils.isEmpty(soundEffectFragment.soundUri)) {
                    // The cast drops any fraction of the slider value, e.g. 37.8 is stored as 37.
                    soundEffectFragment.volume = (int) soundEffectFragment.volumeSlider.getValue();
                    AppSettings.getInstance().prefs.putString("SoundEffectUri", soundEffectFragment.soundUri);
                    AppSettings.getInstance().prefs.putInt(soundEffectFragment.volume, "SoundEffectVolume");
                    AppSettings.getInstance().prefs.putInt(soundEffectFragment.duration, "SoundEffectDuration");
                    AppSettings.getInstance().prefs.putBoolean("SoundEffectFromDefault", soundEffectFragment.fromDefault);
                    AppSettings.getInstance().prefs.putBoolean("SoundEffectEnabled", true);
                    AppSettings.getInstance().prefs.putString("SoundEffectName", soundEffectFragment.soundName);
                    FragmentActivity activity = soundEffectFragment.getActivity();
                    // The row is refreshed only when the host is the advanced settings list and a
                    // view tagged SOUND_EFFECT exists in it.
                    if (activity instanceof AdvancedSettingsListActivity) {
                        AdvancedSettingsListActivity settingsActivity = (AdvancedSettingsListActivity) activity;
                        View view = settingsActivity.listView;
                        if (view != null) {
                            View findViewWithTag = view.findViewWithTag("SOUND_EFFECT");
                            if (findViewWithTag != null) {
                                settingsActivity.updateSoundEffectRow(findViewWithTag);
                            }
                        }
                    }
                    soundEffectFragment.dismissSafely();
                    return;
                }
                soundEffectFragment.dismissSafely();
                return;
        }
    }

    /**
     * Kind 10 closes the idle mode dialog; any other kind expects target to be a permission
     * request dialog.
     */
    @Override // app.base.BaseDialogFragment.PositiveListener
    public final void onPositive() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 10:
                ((IdleModeSettingDialog) obj).dismissSafely();
                return;
            default:
                ((PermissionRequestDialog) obj).dismissSafely();
                return;
        }
    }

    @Override // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        WeatherUpdater weatherUpdater = (WeatherUpdater) this.target;
        int logTag = WeatherUpdater.LOG_TAG;
        weatherUpdater.notifyState(null, 6);
        WeatherFetcher weatherFetcher = weatherUpdater.weatherFetcher;
        // Cleared in the else branch, so it stays true only when today's call count reaches the
        // cap.
        boolean overLimit = true;
        if (location == null) {
            androidx.activity.DebugLog.log("c", "startUpdate() location is null");
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();
            monitor.attach(weatherUpdater.context);
            ConnectivityListener connectivityListener = monitor.listener;
            // A missing connectivity listener counts as disabled and sends message 3; message 4
            // goes out when connectivity is enabled but some location permission is denied.
            if (connectivityListener != null ? !connectivityListener.isEnabled() : true) {
                Handler handler = weatherUpdater.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                    return;
                }
            } else if (PermissionHelper.isAnyDenied(PermissionHelper.PermissionGroups.locationPermissions)) {
                Handler handler = weatherUpdater.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                    return;
                }
            }
            // Reached when no message was sent, including when the handler is null; the fetcher's
            // stored location is then used instead.
            if (weatherFetcher != null) {
                location = weatherFetcher.location;
            }
            // With no location from either source the updater reports state 1 and no call is
            // counted.
            if (location == null) {
                androidx.activity.DebugLog.log("c", "startUpdate() report expired data since location is null");
                weatherUpdater.notifyState(null, 1);
                return;
            }
        }
        weatherUpdater.lastLocation = location;
        // The cap defaults to 50 unless config sets v1_weather_max_calls_day; e.g. 49 stored calls
        // plus one gives 50, which reaches the default cap, so 50 is written back and the fetch is
        // skipped. Below the cap, or when the first-call time is not today, nothing is written
        // here.
        long callsToday;
        // Daily call limit only applies once the first call of today has been recorded
        if (DateUtils.isToday(QuickSettings.getInstance().prefs.getLong("WeatherFirstDayCallTime", 0L))
                && (callsToday = QuickSettings.getInstance().prefs.getLong("WeatherCallsPerDay", 0L) + 1L) >= ConfigMgr.getInstance().getConfigLong("v1_weather_max_calls_day", 50L)) {
            QuickSettings.getInstance().prefs.putLong("WeatherCallsPerDay", callsToday);
        } else {
            overLimit = false;
        }
        // Over the cap, retries are reset, an empty WeatherInfo is reported with state 4, and the
        // next update is scheduled.
        if (overLimit) {
            app.compat.AppUtils.logOfferwall(3);
            weatherUpdater.resetRetry();
            weatherUpdater.notifyState(new WeatherInfo(), 4);
            weatherUpdater.scheduleUpdate(false);
        } else {
            String source = weatherUpdater.source;
            weatherFetcher.location = location;
            // At most one fetch runs at a time: an existing task turns this call into a logged
            // no-op.
            if (weatherFetcher.fetchTask != null) {
                androidx.activity.DebugLog.log("b", "asyncSearchWeather() one download task is already running !!");
            } else {
                weatherFetcher.fetchTask = new WeatherFetcher.WeatherFetchTask(weatherFetcher);
                weatherFetcher.fetchTask.execute(new Void[0]);
            }
        }
    }
}
