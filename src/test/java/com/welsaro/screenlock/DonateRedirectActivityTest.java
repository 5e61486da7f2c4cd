/*
 * Follows the donate redirect chain through the package manager. The redirect action must resolve
 * to DonateRedirectActivity, which finishes during setup and starts the donate action. That action
 * must in turn resolve to DonateActivity, which stays open. Resolving by action tests the manifest
 * intent filters rather than explicit components.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Intent;

import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DonateRedirectActivityTest {

    @Test
    public void redirectReachesTheDonateScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        Intent redirect = new Intent("com.welsaro.screenlock.action.LAUNCH_DONATE_REDIRECT").setPackage(app.getPackageName());
        // resolveActivity with flags 0 returns the activity the redirect action maps to for this
        // package; its class name must be the redirect activity.
        assertEquals(DonateRedirectActivity.class.getName(),
                app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);

        // setup() runs create, start and resume. The redirect has already finished by the time it
        // returns, and its outgoing intent waits on the application's started-activity queue.
        DonateRedirectActivity activity = Robolectric.buildActivity(DonateRedirectActivity.class, redirect).setup().get();
        assertTrue(activity.isFinishing());
        Intent donate = shadowOf(app).getNextStartedActivity();
        assertEquals("com.welsaro.screenlock.action.LAUNCH_DONATE", donate.getAction());
        assertEquals(DonateActivity.class.getName(),
                app.getPackageManager().resolveActivity(donate, 0).activityInfo.name);
        // The donate screen is built from the exact intent the redirect sent, so any extras it
        // carried reach it.
        DonateActivity screen = Robolectric.buildActivity(DonateActivity.class, donate).setup().get();
        assertFalse(screen.isFinishing());
    }
}
