/*
 * Builds a launcher shortcut result in onCreate and finishes at once. The inner intent carries the
 * FLASHLIGHT action, and the outer intent adds the shortcut name and a drawable icon resource.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.os.Bundle;

import com.welsaro.floatingbutton.R;

import app.ui.BaseActivity;

/**
 * An activity that returns a flashlight shortcut as its result.
 */
public class AddFlashLightShortcutActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        // Setting the package means only components in this app can resolve the action.
        intent.setPackage(getPackageName());
        intent.setAction("com.welsaro.screenlock.action.FLASHLIGHT");
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                this.getResources().getString(R.string.boom_menu_flashlight));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                .fromContext(this, R.drawable.ic_flashlight_86);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // No UI is shown; the result is set and the activity finishes in the same call.
        setResult(RESULT_OK, shortcutIntent);
        finish();
    }

}
