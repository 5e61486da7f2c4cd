package com.welsaro.screenlock;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.welsaro.floatingbutton.R;

import app.base.BaseDialogFragment;
import app.camera.MultiCallbackAdapter;
import image.ImageLoadCallback;
import app.base.ItemClickListener;
import network.NetworkUtils;

/**
 * Listen to load state of the icons.
 */
public final class IconLoadCallback implements ImageLoadCallback {
    /**
     * Ties one icon load to the list row and view holder that asked for it.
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
    public final void onLoadStarted() {

    }

    @Override
    public final void onLoadFinished() {

    }


    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // Holders are recycled. A result that arrives after the holder has moved to another
        // position is dropped, so a stale icon is never drawn.
        if (position == holder.currentPosition()) {
            holder.iconView.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        if (position == holder.currentPosition()) {
            holder.iconView.setImageDrawable(drawable);
        }
    }

    @Override
    public final void showNoNetworkDialog() {
        // The activity is held by a weak reference. If it is already gone, nothing is shown.
        MultipleIconsSettingActivity activity = adapter.activityRef.get();
        if (activity != null) {
            // frequencyDialog doubles as a guard: many icon loads can fail at once, but only one
            // dialog is created. It appears only when the network is really unavailable.
            if (!NetworkUtils.isNetworkAvailable(activity) && activity.frequencyDialog == null) {
                activity.frequencyDialog = new BaseDialogFragment();
                // Not cancellable, so the user must choose Cancel or Settings.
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
