package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.screenlock.ForegroundService;
import com.welsaro.screenlock.SettingsActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Bitmap target for shortcut icons: creates the shortcut through the activity while it is
 * resumed, otherwise through ForegroundService.
 */
public final class BitmapIconTarget extends CustomTarget<Bitmap> {
    public final SettingsActivity host;
    public final String iconName;
    public final IconInfo iconInfo;

    public BitmapIconTarget(SettingsActivity host, int width, int height, String iconName, IconInfo iconInfo) {
        // The width and height are passed to CustomTarget as the requested size.
        super(width, height);
        this.host = host;
        this.iconName = iconName;
        this.iconInfo = iconInfo;
    }

    @Override
    public void onLoadStarted(Drawable drawable) {}

    @Override
    public void onLoadCleared(Drawable placeholder) {}

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

        // The cast assumes the loader delivers a Bitmap.
        Bitmap bitmap = (Bitmap) resource;
        BaseActivity activity = this.host;
        // Same branching as IconLoadCallback: the activity handles it while resumed, and
        // ForegroundService otherwise. This target shows and closes no loading dialog.
        if (activity.resumed) {
            SettingsActivity.createPinnedShortcut(activity, this.iconName, Icon.createWithBitmap(bitmap), this.iconInfo);
        } else {
            ForegroundService.createShortcut(this.iconName, Icon.createWithBitmap(bitmap), this.iconInfo);
        }
    }
}
