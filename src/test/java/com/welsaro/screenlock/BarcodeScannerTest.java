/*
 * Runs the barcode scanner end to end under Robolectric. The first test refuses the camera
 * permission, and the scanner closes with a toast. After that, device() fakes a back camera, the
 * permissions and an image picker. scan() writes a QR code of the given text to a PNG, feeds that
 * file to the scanner as a picked image and builds the result screen the scanner starts. The tests
 * then check the result screen's title, its detail text and the intent its first action button
 * starts. The PickedImages shadow makes the picked file decode to its real pixels.
 */
package com.welsaro.screenlock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.util.Size;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.GregorianCalendar;
import java.util.Date;
import java.util.Calendar;
import java.util.ArrayList;
import java.text.DateFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import androidx.camera.lifecycle.ProcessCameraProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives real pixel storage, so the QR bitmap written by scan() keeps its modules
 * through PNG encoding and decoding. The Config line puts PickedImages in place of MediaStore's
 * getBitmap for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BarcodeScannerTest.PickedImages.class)
public class BarcodeScannerTest {

    /** Reads a picked image as a device does; Robolectric's MediaStore gives a blank 100x100 bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed by try-with-resources once decoding ends. decodeStream returns
            // null when the bytes are not an image, and that null is passed straight to the
            // caller.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    public void pickedQrImagesOpenTheResultWithTheirActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // the camera permission refused: a toast and the scanner closes
        Activity refused = Robolectric.buildActivity(BarcodeScannerVariantActivity.class).setup().get();
        // The shadow records the activity's last permission request, so the denial goes back with
        // the same request code and permission names the activity asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        // The permissions are granted only after the refusal case; before this call nothing is
        // granted, so the first scanner has to ask.
        device(app);

        // a URL: the result screen shows it and its open action views it
        Activity result = scan(app, new Intent(app, BarcodeScannerVariantActivity.class), "https://example.com/page");
        assertEquals("https://example.com/page", detail(result));
        assertEquals(app.getString(R.string.type_url), result.getTitle().toString());
        // btn_action_1 is the first action on the result screen; its label and what it starts
        // depend on the type of the scanned text.
        Button open = result.findViewById(R.id.btn_action_1);
        assertEquals(app.getString(R.string.action_open_link), open.getText().toString());
        open.performClick();
        // performClick only queues the started intent on the shadow application, and it is read
        // back here rather than launched.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/page", view.getDataString());

        // plain text: shown with the web-search action
        result = scan(app, new Intent(app, BarcodeScannerVariantActivity.class), "hello scanner");
        assertEquals("hello scanner", detail(result));
        assertEquals(app.getString(R.string.type_text), result.getTitle().toString());
        assertEquals(app.getString(R.string.action_search_on_web),
                ((Button) result.findViewById(R.id.btn_action_1)).getText().toString());
    }

    @Test
    public void contactAndEventCodesKeepTheirEmailsAndMonths() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        device(app);

        // a contact: its email is among the rows handed to the contacts app
        Activity result = scan(app, new Intent(app, BarcodeScannerVariantActivity.class),
                "MECARD:N:Doe,John;EMAIL:john@example.com;;");
        result.findViewById(R.id.btn_action_1).performClick();
        // The contacts action passes its rows as a ContentValues list under the extra "data".
        ArrayList<ContentValues> rows = shadowOf(app).getNextStartedActivity().getParcelableArrayListExtra("data");
        // "data1" is the contacts provider's generic data column, which holds the address for
        // email rows. The message argument prints every row if no row matches.
        assertTrue(String.valueOf(rows), rows.stream().anyMatch(row -> "john@example.com".equals(row.getAsString("data1"))));

        // an event in December: shown and handed to the calendar in December
        result = scan(app, new Intent(app, BarcodeScannerVariantActivity.class),
                "BEGIN:VEVENT\r\nSUMMARY:Meeting\r\nDTSTART:20241215T100000\r\nDTEND:20241215T110000\r\nEND:VEVENT");
        // GregorianCalendar months count from zero, so Calendar.DECEMBER is 11, while the event's
        // DTSTART writes December as 12; this is the off-by-one the test guards against.
        Date start = new GregorianCalendar(2024, Calendar.DECEMBER, 15, 10, 0, 0).getTime();
        // The expected text uses the default locale's and time zone's date-time format, so this
        // holds only if the result screen formats the start the same way.
        assertTrue(detail(result), detail(result).contains(DateFormat.getDateTimeInstance().format(start)));
        result.findViewById(R.id.btn_action_1).performClick();
        // Both sides are divided by 1000, so only whole seconds are compared: 10:00:00.000 and
        // 10:00:00.999 give the same value.
        assertEquals(start.getTime() / 1000, shadowOf(app).getNextStartedActivity().getLongExtra("beginTime", 0) / 1000);
    }

    /**
     * The device's part: camera and storage permissions granted, a back camera (it gives no frames
     * here) and a gallery that picks images.
     */
    static void device(Application app) {
        // Both storage permissions are granted, so either one satisfies the check the scanner
        // makes on the SDK level in use.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera is described by its characteristics alone: a back-facing lens, FULL hardware
        // level, a sensor turned 90 degrees and a stream map.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // 640x480 and 320x240 are listed for the default output format and again for YUV_420_888,
        // the format CameraX image analysis reads.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(640, 480)).addOutputSize(new Size(320, 240))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240)).build());
        // Registered as camera id "0" with the shadow CameraManager, which is where CameraX finds
        // it.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // The gallery is only a registered component with an ACTION_PICK filter for content URIs,
        // so pick intents resolve to an activity; nothing runs in it.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter pickFilter = new IntentFilter(Intent.ACTION_PICK);
        pickFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pickFilter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, pickFilter);
    }

    /**
     * Opens the scanner with its intent, waits until its camera has started, picks an image holding
     * a QR code of text and returns the result screen it opens. Then the user leaves the scanner,
     * whose camera is unbound with its screen, and CameraX, which on a device lives as long as the
     * app's process, is shut down: Robolectric's process goes on to other tests and drops the work
     * left on CameraX's threads.
     */
    static Activity scan(Application app, Intent scannerIntent, String text) throws Exception {
        // Encodes the text as a 300x300 matrix, in which get(x, y) is true for a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Copies the matrix into the bitmap pixel by pixel, 90,000 setPixel calls, dark modules
        // black and the rest white.
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Every scan() call writes over the same qr.png in the cache directory.
        File file = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100, so the decoder reads exactly black
            // and white.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<BarcodeScannerVariantActivity> controller =
                Robolectric.buildActivity(BarcodeScannerVariantActivity.class, scannerIntent).setup();
        // Waits until CameraX's process provider has finished starting, so the scanner's camera is
        // bound before the picture button is tapped.
        await(ProcessCameraProvider.getInstance(app));
        Activity scanner = controller.get();
        scanner.findViewById(R.id.action_scan_picture).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        // The picture button must start the photo picker action; the test fails here if it starts
        // any other action.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        // The file URI stands for the picked image; the PickedImages shadow opens it through the
        // ContentResolver and decodes it.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling runs the decoding and result handling that the picked image posted to the main
        // thread.
        shadowOf(getMainLooper()).idle();

        // The scanner's start of the result screen is only recorded, so the test builds that
        // screen itself from the captured intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BarcodeScanResultVariantActivity.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(BarcodeScanResultVariantActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        // The scanner goes through pause, stop and destroy in that order, as when the user leaves
        // it, and its camera is unbound with it.
        controller.pause().stop().destroy();
        // The inner await gets the provider; the outer one waits for its shutdown future, so no
        // CameraX work runs on into the next test.
        await(await(ProcessCameraProvider.getInstance(app)).shutdownAsync());
        return result;
    }

    static String detail(Activity result) {
        // The first child of detail_group is read as the detail text; a different first child
        // would throw a ClassCastException.
        return ((TextView) ((ViewGroup) result.findViewById(R.id.detail_group)).getChildAt(0)).getText().toString();
    }

    /** Runs the main looper until the camera work behind future has ended (10 s at most). */
    private static <T> T await(Future<T> future) throws Exception {
        // Alternates idling the main looper with a 10 ms sleep, because CameraX threads post their
        // completions back to the main looper. The loop stops when the future is done or after
        // 10,000 ms.
        for (long end = System.currentTimeMillis() + 10000; !future.isDone() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever the final completion posted.
        shadowOf(getMainLooper()).idle();
        // A zero timeout makes get throw a TimeoutException at once if the 10 s ran out, instead
        // of blocking; a failed future throws an ExecutionException.
        return future.get(0, TimeUnit.SECONDS);
    }
}
