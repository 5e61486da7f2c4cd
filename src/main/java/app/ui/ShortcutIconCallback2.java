/*
 * Finishes a home-screen shortcut request once its icon bitmap loads. The loading dialog is
 * switched off on success, failure and timeout. Only success puts the name and bitmap into the
 * stored intent and broadcasts it as a launcher install-shortcut request.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.SettingsActivity;

import app.image.ImageLoadCallback;

public final class ShortcutIconCallback2 implements ImageLoadCallback {
    public final SettingsActivity activity;
    public final Intent shortcutIntent;
    public final String shortcutName;

    public ShortcutIconCallback2(SettingsActivity settingsActivity,
            Intent intent,
            String str) {
        this.activity = settingsActivity;
        this.shortcutIntent = intent;
        this.shortcutName = str;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        SettingsActivity settingsActivity = this.activity;
        settingsActivity.showLoadingDialog(null, false);
        // This is the same object the caller passed to the constructor, so the caller's intent
        // ends up carrying the name, icon and action.
        Intent intent = this.shortcutIntent;
        intent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
        intent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Sent from the application context. The confirmation toast follows regardless, since
        // sendBroadcast reports nothing back.
        settingsActivity.getApplicationContext().sendBroadcast(intent);
        Toast.makeText(settingsActivity.getApplicationContext(), settingsActivity.getString(R.string.msg_add_shortcut_to_home), 0).show();
    }

    @Override
    public final void onTimeout() {
        this.activity.showLoadingDialog(null, false);
    }

    /**
     * Start and clear events change nothing.
     */
    @Override
    public final void onLoadStarted(Drawable drawable) {
    }

    @Override
    public final void onLoadFailed() {
        this.activity.showLoadingDialog(null, false);
    }

    @Override
    public final void onLoadCleared() {
    }
}
