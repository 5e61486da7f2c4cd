/*
 * Opens the icon chooser on create and turns the chosen IconInfo into a launcher shortcut result.
 * onActivityResult picks the shortcut's target intent from the icon's custom type and boom-menu
 * mode. It then gets the icon according to source type: type 5 is a remote image loaded through
 * StorageImageLoader, type 1 is a bundled drawable returned at once, and type 4 is a user image
 * file decoded by Glide. The two asynchronous paths show a loading dialog and pass the half-built
 * intent to ShortcutIconCallback or ShortcutIconTarget together with this activity.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import com.bumptech.glide.request.RequestOptions;
import app.ui.BaseActivity;
import app.ui.BoomMenuActivity;
import app.ui.IconChooserActivity;
import app.ui.ShortcutIconCallback;
import app.ui.ShortcutIconHelper;
import app.ui.ShortcutIconTarget;
import app.util.AppSettings;
import app.util.AppUtils;

import java.io.File;

/**
 * An activity that lets the user pick an icon and returns a shortcut for it.
 */
public class AddScreenLockShortcutActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1 here matches case 1 in onActivityResult.
        IconChooserActivity.start(this, 1, 1);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Always reports RESULT_CANCELED. data may be null.
     */
    public final void finishWithResult(Intent data) {
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                IconInfo iconInfo;

                // Cancels when the chooser did not return OK, returned no intent, or returned no
                // "selectedIcon" extra.
                if ((resultCode != RESULT_OK) || data == null || (iconInfo = data.getParcelableExtra("selectedIcon")) == null) {
                    finishWithResult(data);
                    return;
                }

                Intent intent = new Intent();
                // A single space is used as the name when the icon has none.
                String shortcutName = " ";
                if(!TextUtils.isEmpty(iconInfo.mShortcutName)) {
                    shortcutName = iconInfo.mShortcutName;
                }
                // Custom type -1 targets either the boom menu in mode 1 or the lock-screen intent.
                // Any other type records mCustomId in preferences and targets
                // FloatingActionActivity with action code 2008. Both paths pass the session id and
                // the shortcut name.
                if(iconInfo.mCustomType == -1) {
                    if (iconInfo.mBoomMenuMode) {
                        intent.putExtra(
                                Intent.EXTRA_SHORTCUT_INTENT,
                                BoomMenuActivity.createIntent(this,
                                        1, AppSettings.getInstance().getSessionId(), shortcutName));
                    } else {
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, AppUtils.buildLockScreenIntent(this));
                    }
                } else {
                    int customId = iconInfo.mCustomId;
                    AppSettings.getInstance().prefs.putInt(customId, "AppShortcutCustomIdLast");
                    intent.putExtra(
                            Intent.EXTRA_SHORTCUT_INTENT,
                            FloatingActionActivity.createActionIntent(this, 2008, iconInfo, AppSettings.getInstance().getSessionId(), shortcutName));
                }

                // The custom name we selected
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

                if (iconInfo.mSourceType == 5) {
                    // Requests a square icon whose width and height are both launcher_icon_size
                    // pixels, decoded with ARGB preferred.
                    int iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
                    showLoadingDialog(null, true);
                    ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
                    builder.url = iconInfo.mFirebasePath;
                    builder.height = iconSize;
                    builder.width = iconSize;
                    builder.listener = new ShortcutIconCallback(this, shortcutName, iconInfo, intent);
                    builder.preferArgb = true;
                    StorageImageLoader imageLoader = builder.build();
                    // If build() returns null, the activity cancels with no data.
                    if (imageLoader != null) {
                        imageLoader.load(this);
                    } else {
                        finishWithResult(null);
                    }
                } else if (iconInfo.mSourceType == 1) {
                    // A bundled resource needs no loading, so this path finishes synchronously
                    // with RESULT_OK.
                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
                            this, iconInfo.getIconResId());
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (iconInfo.mSourceType == 4) {
                    int iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
                    // The file path comes from mKey. Glide decodes the file into a bitmap scaled
                    // to the icon size and delivers it to the target.
                    String imagePath = AppUtils.getUserIconPath(this, iconInfo.mKey);
                    showLoadingDialog(null, true);
                    new RequestOptions();
                    RequestBuilder<Bitmap> builder = ((RequestBuilder<Bitmap>) Glide.with(this).asBitmap()
                            .override(iconSize, iconSize)).load(new File(imagePath));
                    builder.into(new ShortcutIconTarget(this, iconSize, iconSize, shortcutName, iconInfo, intent));
                } else {
                    // Any other source type cancels with no data.
                    finishWithResult(null);
                }
            }
        }
    }

}
