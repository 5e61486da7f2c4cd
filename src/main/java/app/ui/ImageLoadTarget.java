package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.image.ImageLoadCallback;

/**
 * Delivers an async icon load to a recycled view holder, keyed by the adapter position it was
 * started for.
 */
public final class ImageLoadTarget implements ImageLoadCallback {

    public final IconAdapter owner;
    public final int position;
    public final ItemViewHolder holder;

    public ImageLoadTarget(IconAdapter owner, int position, ItemViewHolder holder) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        final ItemViewHolder holder = this.holder;
        final int position = holder.getBindingAdapterPosition();
        // the holder may have been rebound to another item meanwhile
        if (this.position == position) {
            holder.iconView.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public final void onLoadFailed() {
        final ItemViewHolder holder = this.holder;
        final int position = holder.getBindingAdapterPosition();
        // The load reports no error drawable, so the icon is cleared, and only if the holder
        // still shows this position.
        if (this.position == position) {
            holder.iconView.setImageDrawable(null);
        }
    }

    @Override
    public final void onTimeout() {
        // This fires whatever position the holder now shows. owner.listener must be an
        // IconCallback, or the cast throws. Only an IconPickerActivity host is notified: it
        // tells the user when the icons cannot load for want of a network.
        if (owner.listener != null) {
            final View view = holder.itemView;
            final FragmentActivity activity = ((IconPickerActivity.IconCategoryFragment.IconCallback) owner.listener).fragment.getActivity();
            if (activity instanceof IconPickerActivity) {
                IconPickerActivity.showWeatherNoNetworkDialog((IconPickerActivity) activity);
            }
        }
    }

    @Override
    public final void onLoadCleared() {
    }
}
