package boommenu;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welsaro.screenlock.item.BoomMenuItem;

/**
 * Watches the load of a menu item's icon URI in CarouselView. When the URI cannot be loaded, the
 * item's own icon is shown in the holder instead of the error image.
 */
public final class IconLoadListener implements RequestListener<Drawable> {
    public final BoomMenuItem item;
    public final CarouselView.ViewHolder holder;

    public IconLoadListener(BoomMenuItem item, CarouselView.ViewHolder holder) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        holder.icon.setImageDrawable(item.getIcon(false));
        return true;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
            boolean isFirstResource) {
        return false;
    }
}
