/*
 * Requests a screen lock tagged "lls act" as soon as it is created, then finishes itself and the
 * activities below it in its task that share its affinity, so no UI stays on screen.
 */
package com.welsaro.screenlock;

import android.os.Bundle;

import androidx.activity.DebugLog;

import app.ui.BaseActivity;
import app.util.AppUtils;

public class LauncherLockScreenActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.traceCaller();
        AppUtils.lockScreen(this, "lls act");
        finishAffinity();
    }
}
