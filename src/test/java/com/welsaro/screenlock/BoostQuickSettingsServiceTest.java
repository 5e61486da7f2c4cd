/*
 * Checks that a click on each of three Quick Settings tiles starts its activity. The three
 * expected class names are compared with what click() reports.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.service.quicksettings.TileService;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderQuickSettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoostQuickSettingsServiceTest {

    @Test
    public void eachTileClickStartsItsActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        assertEquals(CleanMasterVariantActivity.class.getName(), click(app, BoostQuickSettingsService.class));
        assertEquals(ScreenCaptureVariantActivity.class.getName(), click(app, ScreenCaptureQuickSettingsService.class));
        assertEquals(ScreenRecorderActivity.class.getName(), click(app, ScreenRecorderQuickSettingsService.class));
    }

    /**
     * Builds and creates the tile service, then calls onClick directly. It returns the class of
     * the next started activity; if no activity was started, getNextStartedActivity returns null
     * and this throws.
     */
    private static String click(Application app, Class<? extends TileService> tile) {
        Robolectric.buildService(tile).create().get().onClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
