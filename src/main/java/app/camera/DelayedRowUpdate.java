package app.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import app.util.AppUtils;
import app.util.SubscriptionManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

/**
 * A Runnable that carries a target and an argument, with kind picking the action: a settings row
 * that has just been handed to its list (kinds 7 and 9), the mute key of the volume actions (kind
 * 8) and a purchase acknowledgement (kind 10). Each kind casts both fields to fixed types, so a
 * mismatched pair fails with ClassCastException when run.
 */
public final class DelayedRowUpdate implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DelayedRowUpdate(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7:
                // Advanced settings rows (target is its SettingsAdapter, argument the row key).
                // That screen builds its banner in onCreate and has no per-row hook, so there is
                // nothing to run for its rows.
                return;
            case 8: {
                AudioManager audioManager = (AudioManager) this.target;
                Context context = (Context) this.argument;
                try {
                    // Toggles mute on the stream the system picks (Integer.MIN_VALUE is
                    // USE_DEFAULT_STREAM_TYPE); flags 5 are FLAG_SHOW_UI | FLAG_PLAY_SOUND.
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_TOGGLE_MUTE,
                            AudioManager.USE_DEFAULT_STREAM_TYPE,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                } catch (SecurityException e) {
                    // A refused change in do-not-disturb asks for notification policy access when
                    // it is missing; otherwise it is dropped.
                    if (Build.VERSION.SDK_INT >= 24) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                            AppUtils.openNotificationPolicySettings();
                        }
                    }
                }
                return;
            }
            case 9: {
                // The row key goes to the screen's row hook, where the variant builds its banner
                // once the AD_SPACE row is in the list.
                ScreenRecorderSettingActivity activity = (ScreenRecorderSettingActivity) this.target;
                String tag = (String) this.argument;
                activity.onDirectoryPicked(tag);
                return;
            }
            default: {
                SubscriptionManager manager = (SubscriptionManager) this.target;
                Purchase purchase = (Purchase) this.argument;
                BillingClient billingClient = manager.billingClient;
                // Dropped when stop has already released the client.
                if (billingClient != null) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The result needs no handling: a purchase left unacknowledged is sent here
                    // again by the next purchase query.
                    billingClient.acknowledgePurchase(params, billingResult -> {
                    });
                }
                return;
            }
        }
    }
}
