/*
 * Full-screen torch screen that keeps the camera flash lit while the activity is in the
 * foreground. If another package exposes a launch intent, onCreate hands off to it and finishes.
 * Otherwise onCreate sets up one of two hardware paths. On API 23 and later a CameraManager torch
 * callback drives the shared torchOn flag and the visuals. Below that, the legacy Camera opened in
 * onCreate is used. onResume turns the torch on, onPause turns it off, and onDestroy releases
 * whichever path was set up. The on/off look is the cover's alpha (0 lit, 0.7 dark) plus a
 * grayscale filter on the background image.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.FlashLightVariantActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.base.BaseDialogFragment;
import androidx.core.content.ContextCompat;
import app.dispatch2.CallbackDispatcher;
import config.ConfigMgr;
import app.dispatch.ClickDispatcher;
import dialog.DialogFactory;
import app.ui.input.MultiActionClickListener;
import install.DialogInstallListener;
import logging.ErrorLogger;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;

@SuppressLint("Registered")
public class FlashlightActivity                  extends BaseActivity
{
    /**
     * Overlay whose alpha dims the screen: 0 while the torch is on, 0.7 while it is off.
     */
    public View brightness_cover;
    @SuppressLint("NewApi")
    public CameraManager.TorchCallback torchCallback;
    public ImageView background;
    /**
     * Guard read by turnOnTorch and turnOffTorch, so a repeated call in the same state returns at
     * once.
     */
    public boolean torchOn;
    /**
     * Legacy camera, opened only below API 23 and set back to null when onDestroy releases it.
     */
    public Camera camera;
    public PermissionHelper permissionHelper;

    public final static int NONE = 0;
    /**
     * Null below API 23, when the service is unavailable, or after onDestroy.
     */
    public CameraManager cameraManager;

    /**
     * A null context is ignored. NEW_TASK lets a non-Activity context such as a service start the
     * screen. The fade transition is applied only when the caller is an Activity, because
     * overridePendingTransition exists only there.
     */
    public static void openFlashLight(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FlashLightVariantActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public final String getScreenName() {
        return "Flashlight";
    }

    /**
     * Root insets are read here rather than in onCreate, because getRootWindowInsets returns null
     * until the view is attached.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean hasCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
            if (hasCutout) {
                View cutout_margin = findViewById(R.id.cutout_margin);
                cutout_margin.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light);
        VersionReportHelper.reportVersionCheck();

        Intent intent = null;
        // Any failure of the lookup is swallowed, so the built-in torch is used instead.
        try {
            intent = getPackageManager().getLaunchIntentForPackage("com.example.flashlight");
        } catch (Exception ignored) {
        }
        // Returning before any camera setup leaves cameraManager and camera null, so onDestroy has
        // nothing to release. Finishing inside onCreate also skips onResume, so turnOnTorch never
        // runs.
        if (intent != null) {
            startActivity(intent);
            finish();
            return;
        }

        permissionHelper = new PermissionHelper(this);
        View main_group = findViewById(R.id.main_group);
        brightness_cover = findViewById(R.id.brightness_cover);
        background = findViewById(R.id.background);
        background.setImageResource(R.drawable.flash_light_open);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The callback fires for any camera id and also for torch changes made outside this
            // screen, so the UI follows the real hardware state.
            torchCallback = new CameraManager.TorchCallback() {
                @Override
                public final void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    if (enabled) {
                        torchOn = true;
                        brightness_cover.setAlpha(0f);
                        setGrayscale(false);
                    } else {
                        torchOn = false;
                        brightness_cover.setAlpha(0.7f);
                        setGrayscale(true);
                    }
                }
            };

            cameraManager = (CameraManager) getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                // A null handler delivers callbacks on the calling thread's looper, which here is
                // the main thread, so views can be touched directly.
                cameraManager.registerTorchCallback(torchCallback, null);
            } else {
                Toast.makeText(getApplicationContext(), R.string.warning_not_support, Toast.LENGTH_SHORT).show();
                // finish() does not stop this method, so the rest of onCreate still runs before
                // the activity closes.
                finish();
            }
        } else {
            try {
                // If opening fails, the screen warns and closes. A camera that stays null makes
                // the later torch calls throw inside their try blocks.
                camera = Camera.open();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.warning_not_support, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        main_group.setOnClickListener(new ClickDispatcher(5, this));
        findViewById(R.id.close).setOnClickListener(new MultiActionClickListener(8, this));
        AppSettings settings = AppSettings.getInstance();
        // The promotion appears only when the remote value is exactly 1 and the stored preference
        // is true or absent.
        if (ConfigMgr.getInstance().getConfigLong("v1_flashlight_promote", 0L) == 1L && settings.prefs.getBoolean("FlashlightShowTip", true)) {
            BaseDialogFragment dialog = DialogFactory.create(true);
            View content = getLayoutInflater().inflate(R.layout.dialog_main_content_checkbox, null, false);
            TextView dlg_content = content.findViewById(R.id.message);
            dlg_content.setText(R.string.install_for_free);
            TextView option_text = content.findViewById(R.id.option_text);
            SLSwitchBox checkbox = content.findViewById(R.id.checkbox);
            View checkbox_group = content.findViewById(R.id.checkbox_group);
            option_text.setText(R.string.do_not_show_me);
            checkbox_group.setVisibility(View.VISIBLE);
            checkbox_group.setOnClickListener(new SwitchBoxToggleListener(checkbox, 6));
            dialog.titleResId = R.string.boom_menu_flashlight;
            dialog.contentView = content;
            // The positive slot is labelled with the system cancel text and the negative slot with
            // install, and both listeners receive the checkbox.
            dialog.positiveListener = new CallbackDispatcher(10, checkbox);
            dialog.positiveTextResId = android.R.string.cancel;
            dialog.setNegativeButton(R.string.dlg_nv_btn_install, new DialogInstallListener(this, 2, checkbox), true);
            dialog.showSafely(getSupportFragmentManager(), "install flashlight dialog");
        }

        AppUtils.hideSystemBars(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // OR-ing with the current flags keeps any flags already set while adding
            // LAYOUT_FULLSCREEN.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is unregistered only on the path that registered it, and the legacy camera
        // is released for the other path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cameraManager != null) {
            cameraManager.unregisterTorchCallback(torchCallback);
            cameraManager = null;
        }

        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turning off on pause keeps the flash from staying lit once the screen is left. onResume
        // relights it on return.
        turnOffTorch();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        turnOnTorch();
    }

    /**
     * Without CAMERA permission the helper is asked and the hardware is left alone for now. With
     * permission and a flash, API 23+ requests torch mode off on the first listed camera id, while
     * older versions set FLASH_MODE_OFF and stop the preview. Any exception there shows the
     * not-supported toast. Example: on API 30 with permission, setTorchMode succeeds but torchOn
     * stays true until the callback reports false.
     */
    public final void turnOffTorch() {
        boolean flashOn = false;
        if (!torchOn) {
            return;
        }

        boolean flashReallyOn = false;
        boolean hasPermission = false;
        {
            String permission = Manifest.permission.CAMERA;
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                if (permissionHelper != null) {
                    permissionHelper.request(new String[]{permission}, false);
                }
            }
        }
        if (hasPermission) {
            PackageManager pm = getApplicationContext().getPackageManager();
            flashOn = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (flashOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // "0" is used only when reading the id list throws, for example when the
                        // list is empty and index 0 is out of bounds.
                        String cameraId = "0";
                        try {
                            cameraId = cameraManager.getCameraIdList()[0];
                        } catch (Exception ignored) {
                        }
                        cameraManager.setTorchMode(cameraId, false);
                        flashReallyOn = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        camera.stopPreview();
                        flashReallyOn = true;
                    } catch (Exception e) {
                        ErrorLogger.logException(e, new StringBuilder("closeFlashLight Exception "), "z1");
                    }
                }
            }
            if (flashOn && !flashReallyOn) {
                Toast.makeText(getApplicationContext(), R.string.warning_not_support, Toast.LENGTH_SHORT).show();
            }
        }

        if (flashReallyOn) {
            // Only the legacy path updates the state here, since on newer versions the torch
            // callback does it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                torchOn = false;
                brightness_cover.setAlpha(0.7f);
                setGrayscale(true);
            }
        } else {
            // Devices without a camera flash only toggle the on-screen state.
            if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                torchOn = false;
                brightness_cover.setAlpha(0.7f);
                setGrayscale(true);
            }
        }
    }

    /**
     * Mirrors turnOffTorch but requests torch mode on, or FLASH_MODE_TORCH with the preview
     * started. It returns at once when torchOn is already true.
     */
    public final void turnOnTorch() {
        boolean flashOn = false;
        if (torchOn) {
            return;
        }

        boolean flashReallyOn = false;
        boolean hasPermission = false;
        {
            String permission = Manifest.permission.CAMERA;
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                if (permissionHelper != null) {
                    permissionHelper.request(new String[]{permission}, false);
                }
            }
        }
        if (hasPermission) {
            PackageManager pm = getApplicationContext().getPackageManager();
            flashOn = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (flashOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        String cameraId = "0";
                        try {
                            cameraId = cameraManager.getCameraIdList()[0];
                        } catch (Exception ignored) {
                        }
                        cameraManager.setTorchMode(cameraId, true);
                        flashReallyOn = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(params);
                        camera.startPreview();
                        flashReallyOn = true;
                    } catch (Exception e) {
                        e.getMessage();
                        androidx.activity.DebugLog.traceCaller();
                    }
                }
            }
            if (flashOn && !flashReallyOn) {
                Toast.makeText(getApplicationContext(), R.string.warning_not_support, Toast.LENGTH_SHORT).show();
            }
        }

        // As in turnOffTorch, newer versions wait for the callback to set torchOn and the visuals.
        if (flashReallyOn) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                torchOn = true;
                brightness_cover.setAlpha(0f);
                setGrayscale(false);
            }
        } else {
            // Devices without a camera flash only toggle the on-screen state.
            if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                // Without a flash the lit look is still shown, so the screen itself acts as the
                // light.
                torchOn = true;
                brightness_cover.setAlpha(0f);
                setGrayscale(false);
            }
        }
    }

    /**
     * Saturation 0 turns every pixel of the background to its gray level. Passing null removes the
     * filter and restores the original colors.
     */
    public final void setGrayscale(boolean g) {
        if (g) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            background.setColorFilter(filter);
        } else {
            background.setColorFilter(null);
        }
    }
}
