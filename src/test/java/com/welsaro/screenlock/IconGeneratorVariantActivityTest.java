/*
 * Robolectric test of the icon generator opened with type 7. After the stroke and fill colours are
 * chosen, finish must return RESULT_OK with the key of a new user icon. The PNG saved at that
 * key's path must decode, with the chosen fill colour at its centre and the stroke colour near its
 * left edge.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing, PNG encoding and decoding produce real pixels, which the
 * pixel checks at the end need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconGeneratorVariantActivityTest {

    @Test
    public void generatorSavesAPngOfTheChosenColoursAndReturnsItsKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        Intent intent = new Intent(app, IconGeneratorVariantActivity.class).putExtra("type", 7);
        IconGeneratorVariantActivity generator = Robolectric.buildActivity(IconGeneratorVariantActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        // the stroke and fill colours come back from the colour picker dialogs
        generator.findViewById(R.id.color_1).performClick();
        shadowOf(getMainLooper()).idle();
        // The colour dialog opened by the click above is not operated; its callback is called
        // directly, with dialog id 0 for red and id 1 for blue.
        generator.onColorSelected(0, Color.RED);
        generator.onColorSelected(1, Color.BLUE);
        generator.findViewById(R.id.finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(generator).getResultCode());
        int key = shadowOf(generator).getResultIntent().getIntExtra("key", 0);
        // The returned key must be exactly -10001, and the saved file is then found through
        // AppUtils.getUserIconPath with that key.
        assertEquals(-10001, key);
        byte[] file = Files.readAllBytes(Paths.get(AppUtils.getUserIconPath(app, key)));
        Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertNotNull(png);
        // The centre pixel must hold the colour given to id 1. The pixel at x = 1, halfway down,
        // must hold the colour given to id 0, so the edge and the inside are drawn in different
        // colours.
        assertEquals(Color.BLUE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertEquals(Color.RED, png.getPixel(1, png.getHeight() / 2));
    }
}
