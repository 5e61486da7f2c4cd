/*
 * Checks that the animation preview activity takes its animation name and speed from intent
 * extras, sets its pending transition from them, and finishes itself after a delay. The exit
 * resource is picked from the pair: "tv" with "speed_fast" gives tv_out_fast, while "random" with
 * an unrecognised speed gives zoom_out. The enter transition is translucent_in in the first case.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Intent;

import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewAnimationActivityTest {

    @Test
    public void previewPlaysTheChosenExitAnimationAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // as the animation settings' preview button starts it
        Intent preview = new Intent(app, PreviewAnimationActivity.class)
                .putExtra("animation", "tv").putExtra("speed", "speed_fast");
        PreviewAnimationActivity activity = Robolectric.buildActivity(PreviewAnimationActivity.class, preview).setup().get();

        assertEquals(R.anim.translucent_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.tv_out_fast, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        // Right after setup the activity is still open; only after 500 ms of main-looper time does
        // isFinishing turn true.
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());

        // random with a speed it doesn't know falls back to zoom_out
        Intent unknownSpeed = new Intent(app, PreviewAnimationActivity.class)
                .putExtra("animation", "random").putExtra("speed", "speed_turbo");
        PreviewAnimationActivity fallback = Robolectric.buildActivity(PreviewAnimationActivity.class, unknownSpeed).setup().get();
        // Only the exit resource is asserted for the fallback case; the enter resource is not
        // checked here.
        assertEquals(R.anim.zoom_out, shadowOf(fallback).getPendingTransitionExitAnimationResourceId());
    }
}
