/*
 * Finishes MainActivity's startup once the remote-config check reports back. A pending launch is
 * handled at once. Otherwise a subscription-state job is queued and the settings variant opens,
 * delayed if an interstitial was requested and the check finished early.
 */
package app.ui;

import android.os.Handler;

import com.welsaro.screenlock.MainActivity;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.util.RemoteConfigMgr;

/**
 * Callback run when the remote config check during startup completes.
 */
public final class StartupCheckCallback implements RemoteConfigMgr.ConfigCallback {
  public final MainActivity activity;
  public final boolean showInterstitial;
  public final long startedAt;

  public StartupCheckCallback(MainActivity activity, boolean showInterstitial, long startedAt) {
    this.activity = activity;
    this.showInterstitial = showInterstitial;
    this.startedAt = startedAt;
  }

  @Override
  public void onComplete() {
    if (activity.launchPending) {
      activity.handleLaunch(null, false);
    } else {
      // Run background tasks
      JobMgr.enqueueSubStateCheck(showInterstitial);

      // Open no earlier than about 8 sec after the start
      long interval = System.currentTimeMillis() - startedAt;

      // Example: a callback 3000 ms after start waits 7000 - 3000 + 1000 = 5000 ms, opening 8000
      // ms after start; at 7500 ms the delay is skipped and it opens at once.
      if (showInterstitial && interval < 7000L) {
        // The no-argument Handler binds to the calling thread's Looper, so this callback must run
        // on a thread that has one.
        new Handler().postDelayed(() -> {
          activity.openSettingVariant();
        }, 7000L - interval + 1000L);
      } else {
        activity.openSettingVariant();
      }
    }
  }
}
