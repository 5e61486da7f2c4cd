package app.ui;

import android.graphics.drawable.Drawable;

import app.image.ImageLoadListener;

/**
 * DrawableLoadListener.
 *
 * <p>Image load listener that sets noImage on success or failure and calls
 * showContent() once layoutReady and timedOut are both set.
 */
public final class DrawableLoadListener implements ImageLoadListener<Drawable> {
    public final MediaBrowserResultActivity owner;

    public DrawableLoadListener(MediaBrowserResultActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoadFailed() {
        MediaBrowserResultActivity owner = this.owner;
        owner.noImage = true;
        // If layoutReady or timedOut is still false, this only records noImage.
        if (owner.layoutReady && owner.timedOut) {
            owner.showContent();
        }
    }

    @Override
    public final void onResourceReady(Drawable resource) {
        MediaBrowserResultActivity owner = this.owner;
        owner.noImage = true;
        if (owner.layoutReady && owner.timedOut) {
            owner.showContent();
        }
    }
}
