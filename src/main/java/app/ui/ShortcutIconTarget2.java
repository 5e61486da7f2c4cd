/*
 * A Glide target that receives a bitmap loaded at the given width and height. When the bitmap is
 * ready, it puts the label and icon as extras on the shortcut intent, sets the legacy
 * INSTALL_SHORTCUT action and broadcasts it, then shows a confirmation toast.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.SettingsActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ShortcutIconTarget2 extends CustomTarget<Bitmap> {
    public final Intent shortcutIntent;
    public final String shortcutName;
    public final SettingsActivity context;

    public ShortcutIconTarget2(SettingsActivity activity, int width, int height,
                        Intent intent, String label) {
        super(width, height);
        context = activity;
        shortcutIntent = intent;
        shortcutName = label;
    }

    @Override
    public void onResourceReady(Bitmap icon, Transition<? super Bitmap> transition) {
        // The same intent object passed in is changed and sent, so the caller's intent ends up
        // with these extras and the new action.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

        // Broadcast intent to add
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // The application context is used for the broadcast and toast, so neither depends on the
        // activity's own context.
        context.getApplicationContext().sendBroadcast(shortcutIntent);
        Toast.makeText(context.getApplicationContext(),
                context.getString(R.string.msg_add_shortcut_to_home),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The bitmap is handed off inside onResourceReady and not kept, so there is nothing to release
     * when Glide clears the load.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
