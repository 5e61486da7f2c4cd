/*
 * Prepares a device with camera permission, the camera-flash feature and one camera with id 0,
 * then checks the flashlight shortcut and screen. The add-shortcut activity finishes at once with
 * RESULT_OK and a shortcut intent whose flashlight action resolves to FlashLightVariantActivity.
 * Building that activity from the same intent turns on the torch of camera 0, and pausing it turns
 * the torch off.
 */
package com.welsaro.screenlock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    @Test
    public void torchIsOnWhileShownAndShortcutOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // Permission, flash feature and a registered camera are all given so that the flashlight
        // screen can switch the torch on camera 0.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Default characteristics are enough, because only the torch mode of id 0 is read back
        // from the shadow camera manager.
        shadowOf(cameraManager).addCamera("0", characteristics);

        // the shortcut the launcher asks for opens the flashlight action of this app
        Activity add = Robolectric.buildActivity(AddFlashLightShortcutActivity.class).setup().get();
        // The shortcut activity answers the launcher in its first pass and finishes, so its result
        // is already set when setup() returns.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // EXTRA_SHORTCUT_INTENT holds the intent that the home-screen shortcut will fire.
        Intent shortcut = shadowOf(add).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.welsaro.screenlock.action.FLASHLIGHT", shortcut.getAction());
        assertEquals(FlashLightVariantActivity.class.getName(), app.getPackageManager()
                .resolveActivity(shortcut, 0).activityInfo.name);

        // the flashlight screen turns the torch on while shown, off when left
        ActivityController<FlashLightVariantActivity> controller =
                Robolectric.buildActivity(FlashLightVariantActivity.class, shortcut).setup();
        // Idle so that torch changes posted to the main looper have run before torch mode is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        // Pausing alone must turn the torch off; the activity is neither stopped nor destroyed
        // here.
        controller.pause();
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }
}
