package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.welsaro.base.icon.IconInfo;

import image.ImageLoadCallback;

/** Image load callback that returns the picked icon, or the default icon when
 * loading fails or times out. */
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
    public final void onResourceReady(Bitmap resource) {
        IconPickerActivity host = activity;
        host.showLoading((String) null, false);
        // The loaded bitmap is not used. The picked IconInfo is returned with 0L.
        host.returnSelectedIcon(icon, 0L);
    }

    @Override
    public final void onLoadFailed() {
        IconPickerActivity host = activity;
        host.showLoading((String) null, false);
        // Failure and timeout both hide the loading indicator and fall back to the default icon.
        IconPickerActivity.returnDefaultIcon(host);
    }

    @Override
    public final void onTimeout() {
        IconPickerActivity host = activity;
        host.showLoading((String) null, false);
        IconPickerActivity.returnDefaultIcon(host);
    }
}
