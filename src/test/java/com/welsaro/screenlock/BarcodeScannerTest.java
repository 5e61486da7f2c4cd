package com.welsaro.screenlock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.barcode.BarcodeHistory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScannerTest {

    @Test
    public void pickedQrImagesOpenTheResultWithTheirActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // the camera permission refused: a toast and the scanner closes
        Activity refused = Robolectric.buildActivity(BarcodeScannerVariantActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's back camera (it gives no frames here)
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // a gallery that picks images
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter pickFilter = new IntentFilter(Intent.ACTION_PICK);
        pickFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pickFilter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, pickFilter);

        // a URL: the result screen shows it and its open action views it
        Activity result = scan(app, "https://example.com/page");
        assertEquals("https://example.com/page", BarcodeHistory.getInstance(app).getLatestCode().text);
        Button open = result.findViewById(R.id.btn_action_1);
        assertEquals(app.getString(R.string.action_open_link), open.getText().toString());
        open.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/page", view.getDataString());

        // plain text: shown with the web-search action
        result = scan(app, "hello scanner");
        assertEquals("hello scanner", BarcodeHistory.getInstance(app).getLatestCode().text);
        assertEquals(app.getString(R.string.type_text), result.getTitle().toString());
        assertEquals(app.getString(R.string.action_search_on_web),
                ((Button) result.findViewById(R.id.btn_action_1)).getText().toString());
    }

    /** Picks an image holding a QR code of text and returns the result screen it opens. */
    private static Activity scan(Application app, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity scanner = Robolectric.buildActivity(BarcodeScannerVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        scanner.findViewById(R.id.action_scan_picture).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BarcodeScanResultVariantActivity.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(BarcodeScanResultVariantActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        TextView detail = (TextView) ((ViewGroup) result.findViewById(R.id.detail_group)).getChildAt(0);
        assertEquals(text, detail.getText().toString());
        return result;
    }
}
