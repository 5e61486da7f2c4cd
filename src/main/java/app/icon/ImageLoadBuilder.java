/*
 * Collects the settings for one image load and turns them into a StorageImageLoader, choosing
 * between view mode and callback mode.
 */
package app.icon;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.image.ImageLoadCallback;

public final class ImageLoadBuilder {
    public String url;
    public ImageView imageView;
    public int width;
    public int height;
    public Drawable placeholder;
    public ImageLoadCallback listener;
    public boolean preferArgb;

    /**
     * View mode is chosen when url is non-empty and imageView is set; otherwise callback mode
     * needs a listener, and with neither the result is null. The view, placeholder and listener
     * are then cleared, but url, size and preferArgb stay, so building again without a new view or
     * listener returns null.
     */
    public final StorageImageLoader build() {
        StorageImageLoader storageImageLoader = null;
        if (!TextUtils.isEmpty(this.url) && this.imageView != null) {
            storageImageLoader = new StorageImageLoader(this.url, this.imageView, this.placeholder, this.preferArgb);
        } else if (this.listener != null) {
            storageImageLoader = new StorageImageLoader(this.url, this.width, this.height, this.listener, this.placeholder, this.preferArgb);
        }
        this.imageView = null;
        this.placeholder = null;
        this.listener = null;
        return storageImageLoader;
    }
}
