package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * DrawableLoadListener.
 *
 * <p>Image load listener that sets noImage on success or failure and calls
 * showContent() once layoutReady and timedOut are both set.
 */
public final class DrawableLoadListener implements RequestListener<Drawable> {
    public final MediaBrowserResultActivity owner;

    public DrawableLoadListener(MediaBrowserResultActivity owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        MediaBrowserResultActivity owner = this.owner;
        owner.noImage = true;
        // If layoutReady or timedOut is still false, this only records noImage.
        if (owner.layoutReady && owner.timedOut) {
            owner.showContent();
        }
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        MediaBrowserResultActivity owner = this.owner;
        owner.noImage = true;
        if (owner.layoutReady && owner.timedOut) {
            owner.showContent();
        }
        return false;
    }
}
