/*
 * On click, opens the subscription page when RemoteConfigMgr enables subscriptions, and otherwise
 * launches a rewarded ad with the argument false.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.util.RemoteConfigMgr;

import app.util.AppUtils;

public final class ToggleClickListener implements View.OnClickListener {
    public ToggleClickListener() {
    }

    @Override
    public void onClick(View v) {
        if (RemoteConfigMgr.isSubscriptionEnabled()) {
            AppUtils.launchSubscribePage();
        } else {
            AppUtils.launchRewardedAd(false);
        }
    }
}
