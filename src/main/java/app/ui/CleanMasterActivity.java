/*
 * Memory-boost screen that runs a MemoryBooster clean and shows its progress in a circular wave
 * view. When usage-access permission is missing on Android O or later, it opens the settings
 * screen, shows a toast and finishes before any setup. Otherwise it reads its extras, binds views,
 * optionally resizes the window to the visible frame and starts the boost task, whose
 * BoostListener keeps a link back to this activity. Stopping the activity normally detaches the
 * task, shows the floating icon again and finishes.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.accessibility.RomPermissionUtils;
import app.ui.input.SettingsClickListener;
import app.util.AppUtils;
import app.util.MemoryBooster;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.CleanMasterVariantActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.ScreenLockApplication;

import me.itangqi.waveloadingview.WaveLoadingView;

@SuppressLint("Registered")
public class CleanMasterActivity extends BaseActivity {

    public TextView statusText;
    public TextView cleanMemoryText;
    public WaveLoadingView waveView;
    public boolean showAd = true;

    public MemoryBooster cleanTask;
    public TextView memoryReportText;

    public final static int DEFAULT_FROM_SOURCE = 0;

    /**
     * A null context is ignored. The launch targets CleanMasterVariantActivity with an ad and the
     * default source. Because the context may not be an activity, the new-task flag is set, and
     * the slow fade is applied only when an activity did the launching.
     */
    public static void startCleanMaster(final Context context) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context, CleanMasterVariantActivity.class);
        intent.putExtra("showAd", true);
        intent.putExtra("fromSource", CleanMasterActivity.DEFAULT_FROM_SOURCE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fade_in_slow, 0);
        }
    }

    @Override
    public final String getScreenName() {
        return "Clean_Master";
    }

    @Override
    public final boolean isForceUpdate() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_master);

        // Permission is requested only on Android O and later, and only when the device offers a
        // usage-access settings intent.
        final boolean permissionRequired = !RomPermissionUtils.hasUsageStatsPermission(this)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && RomPermissionUtils.getUsageAccessIntent(this) != null;
        if (permissionRequired) {
            final Intent intent = RomPermissionUtils.getUsageAccessIntent(this);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // The flag is set before leaving for system settings; the base onResume clears it when
            // the user comes back.
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            AppUtils.showWarningToast(getString(R.string.msg_request_permission));
            finish();
            return;
        }

        final Intent intent = getIntent();
        showAd = intent.getBooleanExtra("showAd", true);
        intent.getIntExtra("fromSource", DEFAULT_FROM_SOURCE);

        statusText = findViewById(R.id.clean_status);
        memoryReportText = findViewById(R.id.memory_report);
        waveView = findViewById(R.id.waveProgress);
        cleanMemoryText = findViewById(R.id.clean_memory);

        View dismissView = findViewById(R.id.cancel);
        dismissView.setOnClickListener(new SettingsClickListener(5, this));

        waveView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        waveView.setProgressValue(0);

        statusText.setText(getString(R.string.boost_start));

        // The window is moved and sized to the visible display frame. Example: a frame with top 63
        // and height 2337 gives y = 63, full width and height 2337.
        if (showAd) {
            final Window window = getWindow();
            final Rect displayRectangle = new Rect();
            final View root = window.getDecorView();
            root.getWindowVisibleDisplayFrame(displayRectangle);
            final int statusBarHeight = displayRectangle.top;
            final WindowManager.LayoutParams params = window.getAttributes();
            params.y = statusBarHeight;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = displayRectangle.height();
            window.setAttributes(params);
        }

        cleanTask = new MemoryBooster(new BoostListener(this));
        final MemoryBooster.CleanTask task = cleanTask.cleanTask;
        // The task runs only if MemoryBooster created one.
        if (task != null) {
            task.execute();
        }

        VersionReportHelper.reportVersionCheck();
    }

    /**
     * One-shot switch: when false, the next onStop keeps the activity and sets it back to true, so
     * later stops finish it again.
     */
    public boolean finishOnStop = true;

    @Override
    public final void onStop() {
        super.onStop();
        if (finishOnStop) {
            // The booster's callback is detached and its progress messages are removed, so no
            // updates reach the finished screen.
            if (cleanTask != null) {
                cleanTask.callback = null;
                cleanTask.progressHandler.removeCallbacksAndMessages(null);
            }
            FloatingShortcutService.toggleIconVisibility(this, true);
            finish();
        } else {
            finishOnStop = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The floating icon is shown again on destroy as well as on stop, covering exits that skip
        // the stop path.
        FloatingShortcutService.toggleIconVisibility(this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A runnable for this activity is posted to run 100 ms after each resume.
        new Handler().postDelayed(new androidx.activity.k_2(14, this), 100);
    }

    /**
     * Lets MemoryBooster show its progress and report on this screen.
     */
    public static final class BoostListener implements MemoryBooster.BoostCallback {
        public final CleanMasterActivity activity;

        public BoostListener(CleanMasterActivity activity) {
            this.activity = activity;
        }
    }
}
