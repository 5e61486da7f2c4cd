package com.welsaro.screenlock;

import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.ListAdapter;

import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinnedShortcutTest {

    @Test
    public void homeShortcutRowPinsTheLockShortcut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        ListAdapter adapter = settings.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, settings.listView);
            if ("HOME_SHORTCUT".equals(row.getTag())) {
                settings.listView.performItemClick(row, i, adapter.getItemId(i));
            }
        }
        shadowOf(getMainLooper()).idle();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(app.getString(com.welsaro.floatingbutton.R.string.lock), pinned.get(0).getShortLabel().toString());
        assertEquals(ScreenLockActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }
}
