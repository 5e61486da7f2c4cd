/*
 * On any click, opens the subscription page through AppUtils, passing true.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;

public final class SubscribeClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        AppUtils.openSubscriptionPage(true);
    }
}
