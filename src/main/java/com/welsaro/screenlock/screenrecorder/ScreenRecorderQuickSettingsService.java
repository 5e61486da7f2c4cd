package com.welsaro.screenlock.screenrecorder;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import app.ui.FlashlightTileService;
import app.ui.VersionReportHelper;
import app.util.AppUtils;
import app.util.ScreenRecorderSettings;

@TargetApi(Build.VERSION_CODES.N) public class ScreenRecorderQuickSettingsService extends FlashlightTileService {

	@Override public final void onClick() {
		super.onClick();
		AppUtils.checkBackgroundStartAllowed(this);
		VersionReportHelper.reportVersionCheck();
		Intent intent = new Intent(this, ScreenRecorderActivity.class);
		intent.putExtra("countDown", ScreenRecorderSettings.getInstance().isCountdownEnabled());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// This call keeps the flags set just above, so NO_ANIMATION still applies. NEW_TASK is
		// needed to start an activity from a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityAndCollapse(intent);
	}
}
