package com.welsaro.screenlock;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.DigitalClockView;

import app.ui.FakePowerOffActivity;
import app.util.AppSettings;
import broadcast.LocalBroadcastHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintFakePowerOffVariantActivityTest {

    @Test
    public void fakePowerOffShortensScreenTimeoutUntilFinishBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        AppSettings.getInstance().prefs.putLong("FakePowerOffClockType", 8L);

        FakePowerOffActivity.launch(app);
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerprintFakePowerOffVariantActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<FingerprintFakePowerOffVariantActivity> controller =
                Robolectric.buildActivity(FingerprintFakePowerOffVariantActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        // clock style 8 draws its time whole within its box
        DigitalClockView clock = controller.get().findViewById(R.id.clockView_l);
        assertTrue(clock.timeY >= 0 && (clock.timeY + clock.timeLayout.getHeight()) * clock.scaleY <= clock.getHeight());

        LocalBroadcastHelper.getInstance(app).sendBroadcastSync(
                new Intent("com.welsaro.screenlock.FingerprintFakePowerOffActivity.action.FINISH_ACTIVITY"));
        assertTrue(controller.get().isFinishing());
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
