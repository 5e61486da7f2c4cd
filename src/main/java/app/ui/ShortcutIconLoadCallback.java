package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.welsaro.base.icon.IconInfo;

import app.image.ImageLoadCallback;

/** Image load callback that returns the picked icon, or tells the user about a missing
 * network when loading fails or times out. */
public final class ShortcutIconLoadCallback implements ImageLoadCallback {
    public final IconPickerActivity activity;
    public final IconInfo icon;

    public ShortcutIconLoadCallback(IconPickerActivity host, IconInfo icon) {
        this.activity = host;
        this.icon = icon;
    }

    @Override
    public final void onLoadCleared() {
    }

    @Override
    public final void onLoadStarted(Drawable placeholderDrawable) {
    }

    @Override
    public final void onBitmapLoaded(Bitmap resource) {
        IconPickerActivity host = activity;
        host.showLoadingDialog((String) null, false);
        // The loaded bitmap is not used. The picked IconInfo is returned with 0L.
        host.returnSelectedIcon(icon, 0L);
    }

    @Override
    public final void onLoadFailed() {
        IconPickerActivity host = activity;
        host.showLoadingDialog((String) null, false);
        // Failure and timeout both hide the loading indicator; when offline, the no-network
        // dialog is shown.
        IconPickerActivity.showWeatherNoNetworkDialog(host);
    }

    @Override
    public final void onTimeout() {
        IconPickerActivity host = activity;
        host.showLoadingDialog((String) null, false);
        IconPickerActivity.showWeatherNoNetworkDialog(host);
    }
}
