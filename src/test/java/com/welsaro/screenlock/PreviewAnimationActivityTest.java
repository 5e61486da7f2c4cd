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
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }
}
