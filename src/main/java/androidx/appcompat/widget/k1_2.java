package androidx.appcompat.widget;

import android.content.Context;
import android.os.PowerManager;

import app.ui.ProximitySettingDialogFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SensorGestureManager;

/**
 * Small delayed tasks of the app's screens and helpers; {@code kind} selects which one runs on
 * {@code target}.
 */
public final class k1_2 implements Runnable {
    public final int kind;
    public final Object target;

    public k1_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11:
                // The proximity dialog is back from the permission page: its permission state is
                // checked again.
                ((ProximitySettingDialogFragment) target).checkPermission();
                break;
            case 12: {
                // The flip cover stayed closed (lock, screen on) or open (wake-up, screen off) for
                // its delay. In a call only with the in-call option; a locked app stops the lock.
                SensorGestureManager manager = (SensorGestureManager) target;
                PowerManager powerManager = (PowerManager) manager.context.getSystemService(Context.POWER_SERVICE);
                if (powerManager == null || manager.pendingStates.isEmpty()) {
                    break;
                }
                if (manager.callState != 0 && !AppSettings.getInstance().prefs.getBoolean("FlipCoverInCall", false)) {
                    break;
                }
                boolean closed = "IN".equals(manager.pendingStates.get(0));
                if (closed && powerManager.isInteractive()) {
                    if (manager.flipCoverStopApps == null || !manager.flipCoverStopApps.contains(AppUtils.currentAppPackage)) {
                        AppUtils.lockScreen(manager.context, "flip cover");
                    }
                } else if (!closed && !powerManager.isInteractive()) {
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "floatingbutton:flipCover");
                    wakeLock.acquire(1000L);
                }
                break;
            }
            default:
                break;
        }
    }
}
