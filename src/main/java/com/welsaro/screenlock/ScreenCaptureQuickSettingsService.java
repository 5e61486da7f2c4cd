package com.welsaro.screenlock;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import app.util.AppSettings;
import app.util.AppUtils;

import app.ui.FlashlightTileService;
import app.ui.VersionReportHelper;

/**
 * 快捷 Quick Settings 磁贴
 */
@TargetApi(Build.VERSION_CODES.N) // 24
public class ScreenCaptureQuickSettingsService extends FlashlightTileService {
    @Override
    public final void onClick() {
        super.onClick();

        AppUtils.checkBackgroundStartAllowed(this);
        VersionReportHelper.reportVersionCheck();
        Intent projectionIntent = ScreenCaptureActivity.projectionIntent;
        final Intent intent = new Intent(this, ScreenCaptureVariantActivity.class);
        // should start with CountDowning
        intent.putExtra("countDown", AppSettings.getInstance().getCaptureCountDown() > 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // This call keeps the flags set just above, so NO_ANIMATION still applies. NEW_TASK is
        // required to start an activity from a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityAndCollapse(intent);
    }
}
