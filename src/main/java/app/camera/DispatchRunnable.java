package app.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;



import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import app.util.AppUtils;

/**
 * Runs one of several deferred actions; {@code kind} selects the action,
 * {@code target} and {@code argument} are its inputs.
 */
public final class DispatchRunnable implements Runnable {
   /**
    * Cast to a different type for each kind; a target or argument of the wrong type fails with
    * ClassCastException when run() reaches that case.
    */
   public final Object target;
   public final int kind;
   public final Object argument;

   public DispatchRunnable(Object target, int kind, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // Kinds 10 and 11 each have a case; any other value runs the volume action in default.
      int kind = this.kind;
      switch (kind) {
         case 10: {
            BlockScreenSettingActivity.SettingsAdapter adapter = (BlockScreenSettingActivity.SettingsAdapter) this.target;
            String key = (String) this.argument;
            adapter.owner.onSelected(key);
            return;
         }
         case 11: {
            ScreenCaptureSettingActivity.OptionAdapter adapter = (ScreenCaptureSettingActivity.OptionAdapter) this.target;
            String selectedPath = (String) this.argument;
            adapter.owner.onFolderChosen(selectedPath);
            return;
         }
         default: {
            AudioManager audioMgr = (AudioManager) this.target;
            Context context = (Context) this.argument;

            try {
               // ADJUST_LOWER on the default stream type (Integer.MIN_VALUE), with FLAG_SHOW_UI |
               // FLAG_PLAY_SOUND (1 + 4 = 5).
               audioMgr.adjustSuggestedStreamVolume(-1, Integer.MIN_VALUE, 5);
               return;
            } catch (SecurityException e) {
               // the volume change was refused; ask for notification policy access if it is missing
               if (Build.VERSION.SDK_INT >= 24) {
                  NotificationManager mNotificationManager = (NotificationManager) context.getSystemService("notification");
                  if (mNotificationManager != null && !mNotificationManager.isNotificationPolicyAccessGranted()) {
                     AppUtils.openNotificationPolicySettings();
                     return;
                  }
               }

               // On older releases, or when access is already granted, the refused change is
               // dropped silently.
               return;
            }
         }
      }
   }
}
