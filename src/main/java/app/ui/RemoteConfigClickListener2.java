/*
 * Sends a click either to the subscription page or to a rewarded ad, based on the remote-config
 * subscription switch read at click time; both index branches run identical code, so the index
 * does not change the outcome.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;
import com.welsaro.screenlock.util.RemoteConfigMgr;

/**
 * Click listener that checks remote config for subscription/rewarded ad.
 */
public final class RemoteConfigClickListener2 implements View.OnClickListener {
  public final int index;

  public RemoteConfigClickListener2(int index) { this.index = index; }

  @Override
  public void onClick(View view) {
    switch (index) {
      case 0: {
        if (RemoteConfigMgr.isSubscriptionEnabled()) {
          AppUtils.launchSubscribePage();
        } else {
          AppUtils.launchRewardedAd(false);
        }
        break;
      }
      default: {
        if (RemoteConfigMgr.isSubscriptionEnabled()) {
          AppUtils.launchSubscribePage();
        } else {
          AppUtils.launchRewardedAd(false);
        }
        break;
      }
    }
  }
}
