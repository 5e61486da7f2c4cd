package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives the stages of one image load started by app.icon.StorageImageLoader: the start (with
 * the placeholder), the loaded bitmap, a failure, a load still running when its timeout runs out,
 * and the clearing of the load.
 */
public interface ImageLoadCallback {
    void onLoadStarted(Drawable placeholder);

    void onBitmapLoaded(Bitmap bitmap);

    void onLoadFailed();

    void onTimeout();

    void onLoadCleared();
}
