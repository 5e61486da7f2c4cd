/*
 * Sends the user to an app store from the forced-update screen: either the given url with a
 * referrer naming this package, or the store listing after marking the departure as an external
 * visit.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;

import com.welsaro.screenlock.ForceUpdateActivity;
import com.welsaro.screenlock.ScreenLockApplication;

public final class UpdateClickListener implements View.OnClickListener {
    public final boolean openStore;
    public final String url;
    public final ForceUpdateActivity activity;

    public UpdateClickListener(ForceUpdateActivity activity, boolean openStore, String url) {
        this.activity = activity;
        this.openStore = openStore;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (openStore) {
            // The '=' is sent as %3D so the whole utm_source pair stays one referrer value; a
            // package x.y gives &referrer=utm_source%3Dx.y.
            String encodedQuery = "&referrer=" + "utm_source%3D" + activity.getPackageName();
            AppUtils.openStoreLink(url, encodedQuery, true);
        } else {
            // Set before opening the listing so the flag is already on when the app is left.
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            AppUtils.openPlayStoreListing(false);
        }
    }
}
