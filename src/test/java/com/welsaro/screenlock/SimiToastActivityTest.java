/*
 * Checks the toast-style activity. The message and duration extras decide the text shown and how
 * long the screen stays, with time advanced on the main looper's clock, and a tap on the root view
 * closes it at once.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.widget.TextView;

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
public class SimiToastActivityTest {

    @Test
    public void showsMessageAndClosesAfterItsTimeOrOnTap() {
        SimiToastActivity toast = start("Locked", 1);
        assertEquals("Locked", ((TextView) toast.findViewById(R.id.text)).getText().toString());
        // With duration 1 the activity is still open at 6.9 s and finishing by 7.1 s, so it closes
        // inside that 200 ms window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertFalse(toast.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(toast.isFinishing());

        // the short toast closes after 4 s, and a tap closes it at once
        SimiToastActivity shortToast = start("Short", 2);
        // With duration 2 the activity must already be finishing by 4.1 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertTrue(shortToast.isFinishing());
        SimiToastActivity tapped = start("Tap", 1);
        tapped.findViewById(R.id.root_view).performClick();
        assertTrue(tapped.isFinishing());
    }

    /**
     * Starts the activity with the message and duration as intent extras and runs it through the
     * full setup lifecycle.
     */
    private static SimiToastActivity start(String message, int duration) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimiToastActivity.class)
                .putExtra("message", message).putExtra("duration", duration);
        return Robolectric.buildActivity(SimiToastActivity.class, intent).setup().get();
    }
}
