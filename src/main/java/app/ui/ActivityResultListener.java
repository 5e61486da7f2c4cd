/*
 * Handles the result of an activity launched from AccessibilitySetupActivity, and the cancel of
 * its dialog. A RESULT_OK result marks the normal accessibility service as disabled through
 * AppAccessibilityService and then shows the service dialog. A null result, any other result code,
 * or a cancel closes the setup activity.
 */
package app.ui;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AppAccessibilityService;

import app.base.BaseDialogFragment;

public final class ActivityResultListener implements ActivityResultCallback<ActivityResult>, BaseDialogFragment.CancelListener {
    public ActivityResultListener(AccessibilitySetupActivity x_) {
        x = x_;
    }
    public final AccessibilitySetupActivity x;

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result == null) {
            x.finish();
        } else if (result.getResultCode() == Activity.RESULT_OK) {
            AppAccessibilityService.setNormalDisabled(x, true);
            x.showServiceDialog();
        } else {
            x.finish();
        }
    }
    
    @Override
    public final void onCancel() {
        x.finish();
    }
}
