/*
 * Handles an upgrade click: with action 0 it opens the subscription page when remote config
 * enables subscriptions, otherwise a rewarded ad; any other action opens the paid version's store
 * page.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;

import com.welsaro.screenlock.util.RemoteConfigMgr;

public final class SubscribeClickListener3 implements View.OnClickListener {
    public final int action;

    public SubscribeClickListener3(int action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                if (RemoteConfigMgr.isSubscriptionEnabled()) {
                    AppUtils.launchSubscribePage();
                } else {
                    AppUtils.launchRewardedAd(false);
                }
                break;
            default:
                AppUtils.openPaidVersionStore();
                break;
        }
    }
}
