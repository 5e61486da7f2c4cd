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
        final int position = holder.e();
        // the holder may have been rebound to another item meanwhile
        if (this.position == position) {
            holder.iconView.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        final ItemViewHolder holder = this.holder;
        final int position = holder.e();
        // The error drawable is applied only if the holder still shows this position.
        if (this.position == position) {
            holder.iconView.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public final void onLoadFinished() {
        // This fires whatever position the holder now shows. owner.listener must be an
        // IconCallback, or the cast throws. Only an IconPickerActivity host is notified.
        if (owner.listener != null) {
            final View view = holder.a;
            final FragmentActivity activity = ((IconPickerActivity.IconListFragment.IconCallback) owner.listener).fragment.getActivity();
            if (activity instanceof IconPickerActivity) {
                IconPickerActivity.onIconLoadFinished((IconPickerActivity) activity);
            }
        }
    }

    @Override
    public final void onLoadCleared() {
    }
}
