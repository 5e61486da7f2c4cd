package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.screenlock.ForegroundService;
import com.welsaro.screenlock.SettingsActivity;

import app.image.ImageLoadCallback;

/**
 * Image load callback for shortcut icons.
 *
 * onResourceReady: dismisses the loading dialog, then creates the shortcut through the
 *   activity while it is resumed, otherwise through ForegroundService.
 * onLoadFailed / onTimeout: dismiss the loading dialog.
 */
public final class IconLoadCallback implements ImageLoadCallback {
    public final SettingsActivity host;
    public final String iconName;
    public final IconInfo iconInfo;

    public IconLoadCallback(SettingsActivity host, String iconName, IconInfo iconInfo) {
        this.host = host;
        this.iconName = iconName;
        this.iconInfo = iconInfo;
    }

    @Override
    public void onLoadCleared() {}

    /**
     * A failed load only closes the dialog, and no shortcut is created; a timeout does the same.
     */
    @Override
    public void onLoadFailed() {
        this.host.showLoadingDialog(null, false);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {}

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

        BaseActivity activity = this.host;
        // The dialog is closed before the shortcut is made, so it closes on every outcome of the
        // load.
        activity.showLoadingDialog(null, false);
        // While resumed, the activity makes the pinned shortcut; otherwise ForegroundService makes
        // it with the same name, icon and info.
        if (activity.resumed) {
            SettingsActivity.createPinnedShortcut(activity, this.iconName, Icon.createWithBitmap(bitmap), this.iconInfo);
        } else {
            ForegroundService.createShortcut(this.iconName, Icon.createWithBitmap(bitmap), this.iconInfo);
        }
    }

    @Override
    public void onTimeout() {
        this.host.showLoadingDialog(null, false);
    }
}
