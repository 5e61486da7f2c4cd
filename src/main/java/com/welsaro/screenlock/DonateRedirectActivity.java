/*
 * Forwards to the component in this package that handles the LAUNCH_DONATE action and closes at
 * once, with overridePendingTransition(0, 0) suppressing the close animation.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.os.Bundle;

import app.ui.BaseActivity;

public class DonateRedirectActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = new Intent("com.welsaro.screenlock.action.LAUNCH_DONATE");
        intent.setPackage(this.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        this.finish();
        this.overridePendingTransition(0, 0);
    }
}
