/*
 * Robolectric test that a finished restore through the backup agent sets "AdFreeExpiredTime" back
 * to 0, moves "AppInstallTime" past the stored 1000, sets "AppAutoBackup" and kills the app's own
 * process.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.os.Process;

import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppBackupAgentTest {

    @Test
    public void restoreResetsTheFlagsAndEndsTheProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // The ad-free expiry is set one day ahead (86400000 ms), so a reset to 0 cannot be
        // confused with an already expired value.
        AppSettings.getInstance().prefs.putLong("AdFreeExpiredTime", System.currentTimeMillis() + 86400000L);
        AppSettings.getInstance().prefs.putLong("AppInstallTime", 1000L);

        AppBackupAgent agent = new AppBackupAgent();
        // The agent is attached and driven through create, restore-finished and destroy by hand,
        // in the order the backup framework calls them.
        agent.attach(app);
        agent.onCreate();
        agent.onRestoreFinished();
        agent.onDestroy();

        assertEquals(0L, AppSettings.getInstance().prefs.getLong("AdFreeExpiredTime", -1L));
        assertTrue(AppSettings.getInstance().prefs.getLong("AppInstallTime", 0L) > 1000L);
        assertTrue(AppSettings.getInstance().prefs.getBoolean("AppAutoBackup", false));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
