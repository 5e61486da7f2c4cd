/*
 * A Quick Settings tile whose tap runs the inherited click handling, a background-start check and
 * a version report, then opens CleanMasterVariantActivity with "showAd" true and "fromSource" 3.
 */
package com.welsaro.screenlock;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import app.ui.FlashlightTileService;
import app.ui.VersionReportHelper;
import app.util.AppUtils;

@TargetApi(Build.VERSION_CODES.N)
public class BoostQuickSettingsService extends FlashlightTileService {
    @Override
    public final void onClick() {
        super.onClick();
        AppUtils.checkBackgroundStartAllowed(this);
        VersionReportHelper.reportVersionCheck();
        final Intent intent = new Intent(this, CleanMasterVariantActivity.class);
        intent.putExtra("showAd", true);
        intent.putExtra("fromSource", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // startActivityAndCollapse launches the activity and closes the notification shade in one
        // call.
        startActivityAndCollapse(intent);
    }
}
