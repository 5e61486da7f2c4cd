package appupdate;

import android.app.Activity;
import android.content.IntentSender;

/** Provides all methods needed to manage the lifecycle of app updates. */
public interface AppUpdateManager {

  /**
   * The update info arrives through the returned task, not directly.
   */
  f7.ListenableTask getAppUpdateInfo();

  /**
   * Starting the flow can throw SendIntentException from the intent sender.
   */
  boolean startUpdateFlow(
      AppUpdateInfo appUpdateInfo,
      int requestCode,
      Activity activity) throws IntentSender.SendIntentException;

  void registerListener(app.util.InstallStateListener listener);
}
