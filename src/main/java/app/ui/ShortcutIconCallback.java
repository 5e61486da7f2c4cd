/*
 * Receives the result of loading a shortcut icon for AddScreenLockShortcutActivity, and every
 * outcome first hides the loading dialog. On success the given shortcut intent gets the bitmap and
 * the install-shortcut action and is returned as an OK result. A failed load returns an empty
 * intent. A timeout first checks the network: offline, a dialog is shown instead of finishing.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.base.BaseDialogFragment;
import app.camera.MultiCallback;
import app.camera.MultiCallback2;
import app.weather.ConnectivityReceiver;

import dialog.DialogFactory;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AddScreenLockShortcutActivity;

import app.image.ImageLoadCallback;

/** Image load callback that returns the loaded shortcut icon to the requester. */
public final class ShortcutIconCallback implements ImageLoadCallback {
    public final AddScreenLockShortcutActivity activity;
    public final Intent intent;

    public ShortcutIconCallback(AddScreenLockShortcutActivity activity, String shortcut, IconInfo icon, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onLoadCleared() {
    }

    @Override
    public final void onLoadStarted(Drawable placeholderDrawable) {
    }

    @Override
    public final void onBitmapLoaded(Bitmap resource) {
        AddScreenLockShortcutActivity activity2 = activity;
        activity2.showLoadingDialog((String) null, false);
        intent.putExtra("android.intent.extra.shortcut.ICON", resource);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // -1 is Activity.RESULT_OK, so the caller receives the filled-in intent as a successful
        // result.
        activity2.setResult(-1, intent);
        activity2.finish();
    }

    @Override
    public final void onLoadFailed() {
        androidx.activity.DebugLog.log("AddScreenLockShortcutActivity", "onLoadFailed");
        AddScreenLockShortcutActivity activity2 = activity;
        activity2.showLoadingDialog((String) null, false);
        // The empty intent carries neither an icon nor the install action.
        activity2.finishWithResult(new Intent());
    }

    @Override
    public final void onTimeout() {
        androidx.activity.DebugLog.log("AddScreenLockShortcutActivity", "onTimeout");
        AddScreenLockShortcutActivity activity2 = activity;
        activity2.showLoadingDialog((String) null, false);
        boolean shown = false;
        // Only when offline does the dialog appear, with cancel and settings buttons, and the
        // activity stays open; an online timeout finishes at once with an empty intent.
        if (!ConnectivityReceiver.isNetworkAvailable(activity2)) {
            BaseDialogFragment dlg = DialogFactory.create(false);
            dlg.messageText = activity2.getString(R.string.no_network_icon_msg);
            dlg.positiveListener = new MultiCallback(13, activity2);
            dlg.positiveTextResId = android.R.string.cancel;
            dlg.setNegativeButton(R.string.dlg_nv_btn_settings, new MultiCallback2(10, activity2), true);
            dlg.showSafely(activity2.getSupportFragmentManager(), "no network dialog");
            shown = true;
        }
        if (!shown) {
            activity2.finishWithResult(new Intent());
        }
    }
}
