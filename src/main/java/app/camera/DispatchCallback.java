/*
 * Serves several callback roles in one class, with kind choosing the branch for dialog buttons. As
 * a future resolver it runs a once-a-day version check: a stored timestamp in AppSettings decides
 * whether today's check already ran. If not, it logs, tracks screen capture, enqueues a
 * subscription state job and fetches remote config, handing the completer on to that fetch's
 * callback. Negative dialog clicks open the market or web page, and failures are ignored.
 */
package app.camera;

import android.text.format.DateUtils;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import com.google.android.gms.tasks.OnFailureListener;

import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import app.util.AppSettings;
import app.util.AppUtils;
import app.base.BaseDialogFragment;
import modules.ModuleInitializer;
import modules.ModuleRegistry;
import app.ui.AppPickerDialog;
import app.ui.IconPickerActivity;


public final class DispatchCallback implements OnFailureListener, BaseDialogFragment.PositiveListener, BaseDialogFragment.NegativeListener, CallbackToFutureAdapter.Resolver {
    public final int kind;

    public DispatchCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Boolean isUpdated;
        AppSettings appSettings = AppSettings.getInstance();
        // The key defaults to 0 when absent, and 0 falls in 1970, which is never today, so the
        // first run always takes the full branch.
        long lastCheckVersionTime = appSettings.prefs.getLong("CheckVersionReportTime", 0L);
        if (DateUtils.isToday(lastCheckVersionTime)) {
            completer.set(ListenableWorker.Result.success());
            isUpdated = Boolean.TRUE;
        } else {
            String tag = app.compat.AppUtils.TAG;
            // A failure while logging is swallowed so that tracking, job scheduling and the config
            // fetch still run.
            try {
                ModuleInitializer initializer = ModuleRegistry.getInstance().initializer;
                if (initializer != null) {
                    initializer.logCheckVersion();
                }
            } catch (Exception ignored) {
            }
            app.compat.AppUtils.trackScreenCapture(false);
            JobMgr.enqueueSubStateCheck(false);
            // In this branch the completer is not set here; it is passed with kind 18 into
            // MultiCallback2 for the config fetch to finish.
            RemoteConfigMgr.fetchRemoteConfig(new MultiCallback2(18, completer));
            AppSettings settings = AppSettings.getInstance();
            settings.getClass();
            long now = System.currentTimeMillis();
            // The timestamp is written right after the fetch starts, not when it ends, so a failed
            // fetch still suppresses another check until the next day.
            settings.prefs.putLong("CheckVersionReportTime", now);
            isUpdated = Boolean.TRUE;
        }
        // Both branches return TRUE; the adapter uses this object only as a label for the future.
        return isUpdated;
    }

    @Override
    public final void onFailure(Exception exception) {
    }

    @Override
    public final void onPositive() {
        switch (this.kind) {
            case 5: {
                int advancedState = AdvancedSettingsListActivity.NONE;
                return;
            }
            case 6: {
                int pickerState = AppPickerDialog.DEFAULT_MODE;
                return;
            }
            case 7: {
                int iconManagerState = IconPickerActivity.NO_VALUE;
                return;
            }
            case 8:
                break;
            case 9: {
                int iconState = SettingsActivity.CLASS_INIT;
                break;
            }
            case 11: {
                int labState = SimiLabActivity.ZERO_INDEX;
                return;
            }
            default: {
                int recorderState = ScreenRecorderSettingActivity.DEFAULT_MODE;
                return;
            }
        }
    }

    @Override
    public final void onNegative() {
        int iconState = SettingsActivity.CLASS_INIT;
        AppUtils.openMarketOrWeb(true);
    }
}
