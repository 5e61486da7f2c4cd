package tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import app.util.AppUtils;

/**
 * The delayed step of the media "volume down" action: lowers the music stream by one step, 500 ms
 * after its volume panel was shown. kind is 13, the only kind the action posts.
 */
public final class DispatchRunnable4 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable4(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        AudioManager audioManager = (AudioManager) this.target;
        Context context = (Context) this.argument;
        try {
            // Flags 5 are FLAG_SHOW_UI | FLAG_PLAY_SOUND.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } catch (SecurityException e) {
            // A refused change in do-not-disturb asks for notification policy access when it is
            // missing; otherwise it is dropped.
            if (Build.VERSION.SDK_INT >= 24) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                    AppUtils.openNotificationPolicySettings();
                }
            }
        }
    }
}
