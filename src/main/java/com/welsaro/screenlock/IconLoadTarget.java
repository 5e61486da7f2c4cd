/*
 * Handles the outcome of an image load for one ImageView. A loaded bitmap is shown directly. A
 * failure or timeout shows a fixed screen-lock icon instead. A cleared load hides the view and
 * drops its image, so the view ends up visible after any result and gone after a clear.
 */
package com.welsaro.screenlock;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.DebugLog;

import com.welsaro.floatingbutton.R;

import app.image.ImageLoadCallback;

public final class IconLoadTarget implements ImageLoadCallback {

    public final ImageView imageView;

    public IconLoadTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadFailed() {
        DebugLog.log("i", "get1lineTextViewNewApp onLoadFailed");
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.screen_lock_icon_1);
    }

    /**
     * Nothing happens when loading starts, so the view keeps whatever it showed before and the
     * placeholder is ignored.
     */
    @Override
    public final void onLoadStarted(Drawable placeholderDrawable) {
    }

    @Override
    public final void onTimeout() {
        DebugLog.log("i", "get1lineTextViewNewApp onTimeout");
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.screen_lock_icon_1);
    }

    @Override
    public final void onLoadCleared() {
        DebugLog.log("i", "get1lineTextViewNewApp onLoadCleared");
        imageView.setVisibility(View.GONE);
        // Setting a null drawable removes the view's reference to the cleared image.
        imageView.setImageDrawable(null);
    }
}
