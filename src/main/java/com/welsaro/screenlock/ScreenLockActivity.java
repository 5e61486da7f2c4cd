/*
 * Reports the version check, asks AppUtils.lockScreen to lock with the "sl act" label, then
 * finishes this activity and those below it in the task without showing UI.
 */
package com.welsaro.screenlock;

import android.os.Bundle;

import app.ui.BaseActivity;
import app.ui.VersionReportHelper;

import app.util.AppUtils;

public class ScreenLockActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VersionReportHelper.reportVersionCheck();

        AppUtils.lockScreen(this, "sl act");

        finishAffinity();
    }

}
