package app.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.media.AudioManager;
import android.os.Build;
import android.view.Surface;

import androidx.camera.view.PreviewView$a;
import androidx.work.impl.WorkerWrapper;

import app.base.BaseDialogFragment;
import app.util.AppUtils;
import barcodescan.ScanState;
import checks.Preconditions2;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;
import compat.SessionCompat;
import concurrent.ResultFuture;
import function.ValueConsumer;

/**
 * Runs one of several small tasks chosen by taskId. Target and argument are cast to the types that
 * case expects, so a mismatched pair throws ClassCastException only when the task runs.
 */
public final class DispatchRunnable3 implements Runnable {
    public final int taskId;
    public final Object target;
    public final Object argument;

    public DispatchRunnable3(Object target, int taskId, Object arguments) {
        this.taskId = taskId;
        this.target = target;
        this.argument = arguments;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        Object argument = this.argument;
        Object target = this.target;
        // Any taskId outside 0 to 8 reaches the default branch, which treats target as an
        // AudioManager and argument as a Context.
        switch (taskId) {
            case 0:
                androidx.camera.core.impl.q_2.c_2 listener = (androidx.camera.core.impl.q_2.c_2) target;
                listener.a();
                return;
            case 1:
                SessionCompat.StateCallbackWrapper callbackWrapper = (SessionCompat.StateCallbackWrapper) target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) argument;
                callbackWrapper.callback.onConfigured(cameraCaptureSession);
                return;
            case 2:
                androidx.camera.core.m_2 first = (androidx.camera.core.m_2) target;
                androidx.camera.core.m_2 second = (androidx.camera.core.m_2) argument;
                androidx.camera.core.e_2.d_2 defaults = androidx.camera.core.e_2.p;
                // first.b() always runs, while second is optional and is skipped when null.
                first.b();
                if (second != null) {
                    second.b();
                }
                return;
            case 3:
                ValueConsumer consumer = (ValueConsumer) target;
                Surface surface = (Surface) argument;
                consumer.accept(new androidx.camera.core.b_2(4, surface));
                return;
            case 4:
                PreviewView$a surfaceCallback = (PreviewView$a) target;
                androidx.camera.core.p_2 p_2 = (androidx.camera.core.p_2) argument;
                surfaceCallback.this$0.z_3.a(p_2);
                return;
            case 5:
                Runnable runnable = (Runnable) target;
                androidx.room.u_2 u_2 = (androidx.room.u_2) argument;
                Preconditions2.checkNotNull(runnable, "$command");
                Preconditions2.checkNotNull(u_2, "this$0");
                // The finally block runs u_2.a() even when the command throws, and the exception
                // still propagates to the caller.
                try {
                    runnable.run();
                } finally {
                    u_2.a();
                }
                return;
            case 6:
                WorkerWrapper.a((WorkerWrapper) target, (ResultFuture) argument);
                return;
            case 7:
                AdvancedSettingsListActivity advancedSettingsListActivity = (AdvancedSettingsListActivity) target;
                SLSwitchBox sLSwitchBox = (SLSwitchBox) argument;
                int i = AdvancedSettingsListActivity.NONE;
                BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
                // The warning cannot be dismissed, so it closes through its OK button, which
                // carries the switch box in its callback.
                baseDialogFragment.setDismissible(false);
                baseDialogFragment.titleResId = R.string.return_home_when_lock;
                baseDialogFragment.messageText = advancedSettingsListActivity.getString(R.string.warning_delay_time_to_lock);
                baseDialogFragment.setNegativeButton(android.R.string.ok, new CallbackAdapter(10, sLSwitchBox), true);
                baseDialogFragment.showSafely(advancedSettingsListActivity.getSupportFragmentManager(), "warning return home lock dialog");
                return;
            case 8:
                ScanState scanState = (ScanState) target;
                Runnable runnable2 = (Runnable) argument;
                // The queued runnable is dropped if the scan was cancelled between posting and
                // running.
                if (!scanState.cancelled.get()) {
                    runnable2.run();
                }
                return;
            default:
                AudioManager audioManager = (AudioManager) target;
                Context context = (Context) argument;
                try {
                    // Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, so the system
                    // chooses which stream to raise.
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, Integer.MIN_VALUE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return;
                } catch (SecurityException unused) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                            AppUtils.openNotificationPolicySettings();
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }
}
