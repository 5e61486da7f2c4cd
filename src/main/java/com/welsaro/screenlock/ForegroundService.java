package com.welsaro.screenlock;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.b_2;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import app.base.KeepAliveService;
import app.camera.ActionRunnable;
import app.ui.ShortcutIconHelper;
import app.ui.BoomMenuActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SoundPlayer;

/**
 * Service behind the notification-bar button. Started by AppUtils.updateNotificationState without
 * an action, it hosts the button: the notice (icon, name, tap action) becomes its foreground
 * notification, shared with the proximity and shake services. Started with LOCK_SCREEN it runs the
 * lock as the user set it up: vibration, then the lock sound, then either the exit animation
 * (AnimationActivity, which locks at its end) or the lock itself (device admin, or the
 * accessibility service from Android 9). With LAUNCH_PLAY_STORE (the new-version notifications) it
 * opens the Play Store listing. When it is not hosting the button it runs only for such a request,
 * in the foreground under its background notice as Android 8 requires, and then stops.
 */
public class ForegroundService extends KeepAliveService implements SoundPlayer.SoundPlayerCallback {

    /**
     * Request code of the PendingIntent that AnimationActivity is sent through when the service
     * may not start it directly.
     */
    public static final int REQUEST_CODE = ForegroundService.class.hashCode();
    public static final int STATE = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public SoundPlayer soundPlayer;
    /**
     * True once AppUtils has started this service to show the notification-bar button; the
     * service then stays after a lock or store request.
     */
    public boolean buttonShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        soundPlayer = new SoundPlayer(this);
        soundPlayer.callback = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("com.welsaro.floatingbutton.ForegroundService.action.LOCK_SCREEN".equals(action)) {
            setForegroundState(true);
            lockScreen();
        } else if ("com.welsaro.screenlock.action.LAUNCH_PLAY_STORE".equals(action)) {
            setForegroundState(true);
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            AppUtils.openPlayStoreListing(false);
            setForegroundState(false);
        } else {
            // Started (or restarted by the system) to show the button: called as a service,
            // updateNotificationState puts the button's notice in the foreground here.
            IconInfo iconInfo = ShortcutIconHelper.loadShortcutIcon(3);
            if (iconInfo != null) {
                buttonShown = true;
                AppUtils.updateNotificationState(this, true, iconInfo, false);
            } else {
                // No saved button icon: there is nothing to show.
                buttonShown = false;
                setForegroundState(true);
                setForegroundState(false);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.stop2();
            if (soundPlayer.mediaPlayer != null) {
                soundPlayer.mediaPlayer.release();
                soundPlayer.mediaPlayer = null;
            }
            soundPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * true enters the foreground for a request: from Android 8 a service started through
     * startForegroundService or a notification's PendingIntent must do so within a few seconds.
     * While the button is shown it already is, under the button's notice. false ends the request:
     * without the button the service leaves the foreground and stops. (Not named setForeground:
     * that is a final, removed method of android.app.Service.)
     */
    public final void setForegroundState(boolean foreground) {
        if (buttonShown) {
            return;
        }
        if (foreground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = buildNotification();
                startForeground(R.string.background_service_notification_title, notification);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            stopNow();
        }
    }

    /**
     * Vibrates if "VibrateEnabled" (default on), then plays the lock sound if "SoundEffectEnabled"
     * (default off). The lock follows in onPlaybackFinished, once the sound has ended or failed.
     */
    public final void lockScreen() {
        AppSettings settings = AppSettings.getInstance();
        if (settings.prefs.getBoolean("VibrateEnabled", true)) {
            AppUtils.vibrateSafely((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE),
                    AppUtils.buildVibrationPattern(settings.prefs.getInt("VibrateDuration", 1)));
        }
        if (settings.prefs.getBoolean("SoundEffectEnabled", false)) {
            // As in the sound settings: no chosen sound means the default notification sound,
            // and volume -1 the current notification volume.
            String uri = settings.prefs.getString("SoundEffectUri", null);
            if (TextUtils.isEmpty(uri)) {
                uri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            }
            int volume = settings.prefs.getInt("SoundEffectVolume", -1);
            if (volume == -1) {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            }
            soundPlayer.play2(Uri.parse(uri), volume);
        } else {
            onPlaybackFinished(true);
        }
    }

    /**
     * Called by SoundPlayer when the lock sound has ended or could not be played, and directly
     * when there is no sound. With lock true the screen is locked now: through the exit animation
     * when "AnimationEnabled" is on (ActionRunnable 15 starts AnimationActivity and leaves the
     * foreground), otherwise at once (b_2 13), after which the service stops.
     */
    public final void onPlaybackFinished(boolean lock) {
        if (!lock) {
            return;
        }
        if (AppSettings.getInstance().prefs.getBoolean("AnimationEnabled", false)) {
            handler.post(new ActionRunnable(15, this));
        } else {
            handler.post(new b_2(13, this));
            handler.post(() -> setForegroundState(false));
        }
    }

    /**
     * Asks the launcher to pin a shortcut (Android 8 and up, where the launcher supports pinning);
     * the settings screen and the icon loaders all pin through it. A custom type of -1 opens the
     * quick menu when iconInfo is in boom-menu mode and locks the screen otherwise; any other type
     * runs its custom action through FloatingActionActivity.
     */
    public static void createShortcut(String name, Icon icon, IconInfo iconInfo) {
        Context context = AppUtils.appContext;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
            return;
        }
        // A custom type of -1 opens the boom menu or locks the screen; any other type runs its
        // custom action.
        Intent intent;
        if (iconInfo.mCustomType == -1 && iconInfo.mBoomMenuMode) {
            intent = BoomMenuActivity.createIntent(context, 1, AppSettings.getInstance().getSessionId(), name);
        } else if (iconInfo.mCustomType == -1) {
            intent = AppUtils.buildLockScreenIntent(context);
        } else {
            intent = FloatingActionActivity.createActionIntent(context, 2008, iconInfo, AppSettings.getInstance().getSessionId(), name);
        }
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "shortcut_" + iconInfo.getKey() + "_" + System.currentTimeMillis())
                .setShortLabel(name)
                .setIcon(icon)
                .setIntent(intent)
                .build();
        shortcutManager.requestPinShortcut(shortcut, null);
    }
}
