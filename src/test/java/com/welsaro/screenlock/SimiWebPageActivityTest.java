/*
 * Checks that the web page activity's static launcher starts it with the given title and address.
 * Once set up, the activity must show that title and load the address in its WebView.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimiWebPageActivityTest {

    @Test
    public void launchOpensThePageAndLoadsTheUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // launch takes no context argument, so the started intent is picked up from the
        // application's shadow.
        SimiWebPageActivity.launch("help", "Help", "https://example.org/help.html");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SimiWebPageActivity.class.getName(), next.getComponent().getClassName());

        SimiWebPageActivity activity = Robolectric.buildActivity(SimiWebPageActivity.class, next).setup().get();
        // Draining the main looper lets any posted load run before the shadow is asked for its
        // last loaded URL.
        shadowOf(getMainLooper()).idle();
        WebView webView = activity.webView;
        assertEquals("https://example.org/help.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Help", activity.getTitle().toString());
    }
}
