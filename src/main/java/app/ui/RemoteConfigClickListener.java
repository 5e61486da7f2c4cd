/*
 * Handles a click by opening the subscription page when remote config enables subscriptions, and
 * otherwise by launching a rewarded ad with false. The mode given at construction picks a switch
 * branch, but both branches run the same steps, so every mode behaves alike.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;
import com.welsaro.screenlock.util.RemoteConfigMgr;

public final class RemoteConfigClickListener implements View.OnClickListener {
    public final int mode;

    public RemoteConfigClickListener(final int action) {
        this.mode = action;
    }

    @Override
    public final void onClick(final View view) {
        int i = mode;
        switch (i) {
            case 0: {
                if (RemoteConfigMgr.isSubscriptionEnabled()) {
                    AppUtils.launchSubscribePage();
                } else {
                    AppUtils.launchRewardedAd(false);
                }
                return;
            }
            default: {
                if (RemoteConfigMgr.isSubscriptionEnabled()) {
                    AppUtils.launchSubscribePage();
                } else {
                    AppUtils.launchRewardedAd(false);
                }
            }
        }
    }
}
