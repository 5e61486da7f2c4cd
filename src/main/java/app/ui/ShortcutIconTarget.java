/*
 * Glide target used by AddScreenLockShortcutActivity to receive a shortcut icon at a given size. A
 * ready bitmap is put into the shortcut intent together with the install-shortcut action and
 * returned as an OK result. A failed load returns an empty intent instead. Both paths hide the
 * loading dialog before the activity ends.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.screenlock.AddScreenLockShortcutActivity;

/** Image target that returns the loaded bitmap as the shortcut icon. */
public final class ShortcutIconTarget extends CustomTarget<Bitmap> {
    public final AddScreenLockShortcutActivity activity;
    public final Intent intent;

    public ShortcutIconTarget(AddScreenLockShortcutActivity host, int width, int height,
            String label, IconInfo icon, Intent intent) {
        // Glide loads the bitmap at this width and height.
        super(width, height);
        this.activity = host;
        this.intent = intent;
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        androidx.activity.DebugLog.log("AddScreenLockShortcutActivity", "onLoadFailed");
        AddScreenLockShortcutActivity host = this.activity;
        host.showLoadingDialog((String) null, false);
        // The empty intent carries no icon, matching the failure path of the other shortcut icon
        // callback.
        host.finishWithResult(new Intent());
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        AddScreenLockShortcutActivity host = this.activity;
        host.showLoadingDialog((String) null, false);
        Intent shortcutIntent = this.intent;
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // The caller receives the same intent it supplied, now holding the icon and action.
        host.setResult(Activity.RESULT_OK, shortcutIntent);
        host.finish();
    }
}
