/*
 * Receives load events for one icon in a list row and draws the result into that row's holder, but
 * only while the holder is still bound to the position it was created for. When a load times out
 * and the device has no network, it opens a non-cancelable dialog on the owning activity.
 * activity.frequencyDialog both holds that dialog and stops a second one from being built while it
 * is set.
 */
package com.welsaro.screenlock;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.welsaro.floatingbutton.R;

import app.base.BaseDialogFragment;
import app.camera.MultiCallbackAdapter;
import app.image.ImageLoadCallback;
import app.base.ItemClickListener;
import app.weather.ConnectivityReceiver;

/**
 * Listen to load state of the icons.
 */
public final class IconLoadCallback implements ImageLoadCallback {
    /**
     * The position captured at bind time is compared with the holder's current binding on each
     * callback.
     */
    public final MultipleIconsSettingActivity.DraggableIconAdapter adapter;
    public final int position;
    public final MultipleIconsSettingActivity.DraggableIconAdapter.IconViewHolder holder;

    public IconLoadCallback(MultipleIconsSettingActivity.DraggableIconAdapter adapter,
                        int position,
                        MultipleIconsSettingActivity.DraggableIconAdapter.IconViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onLoadCleared() {

    }

    @Override
    public final void onLoadFailed() {

    }


    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // Guards against recycled views. If this holder was bound to position 3 and has since been
        // rebound to 7, 3 != 7 and the bitmap is dropped instead of landing in another row.
        if (position == holder.getBindingAdapterPosition()) {
            holder.icon.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onLoadStarted(Drawable drawable) {
        if (position == holder.getBindingAdapterPosition()) {
            holder.icon.setImageDrawable(drawable);
        }
    }

    @Override
    public final void onTimeout() {
        // If activityRef yields null, the timeout is ignored.
        MultipleIconsSettingActivity activity = adapter.activityRef.get();
        if (activity != null) {
            // A timeout while the network is available shows nothing. A non-null frequencyDialog
            // means a dialog was already built, so timeouts from many rows produce only one.
            if (!ConnectivityReceiver.isNetworkAvailable(activity) && activity.frequencyDialog == null) {
                activity.frequencyDialog = new BaseDialogFragment();
                activity.frequencyDialog.setCancelable(false);
                activity.frequencyDialog.messageText = (activity.getString(R.string.no_network_icon_msg));
                activity.frequencyDialog.positiveListener = new ItemClickListener(16, activity);
                activity.frequencyDialog.positiveTextResId = android.R.string.cancel;
                activity.frequencyDialog.setNegativeButton(R.string.dlg_nv_btn_settings,
                        new MultiCallbackAdapter(15, activity),true);
                activity.frequencyDialog.showSafely(activity.getSupportFragmentManager(), "no network for weather dialog");
            }
        }
    }
}
