/*
 * Robolectric tests that the assist gesture runs the action chosen for it. showSession builds the
 * voice-interaction session service, creates a session, shows it and returns the first service
 * started afterwards. One case writes the "assistant" entry directly as the JSON of a BoomMenuItem
 * with custom id 22 and expects BlockScreenService's BLOCK_SCREEN action. The other picks Back
 * through the settings list's home-button row and the action chooser, then expects the
 * accessibility service's BACK action.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.assist.SLAssistSessionService;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVoiceInteractionSession;

import app.assistant.AssistSession;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssistSessionTest {

    @Test
    public void assistGestureRunsTheAssistantAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        ShadowSettings.setCanDrawOverlays(true);
        // commit() writes the entry synchronously, so it is in place before the session reads it.
        app.getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE).edit()
                .putString("assistant", BoomMenuItem.fromCustomId(-1, 22).toJson().toString()).commit();

        Intent action = showSession(app);
        assertEquals(BlockScreenService.class.getName(), action.getComponent().getClassName());
        assertEquals("com.welsaro.floatingbutton.BlockScreenService.action.BLOCK_SCREEN", action.getAction());
    }

    @Test
    public void actionChosenForTheHomeButtonRunsOnTheAssistGesture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // The accessibility service is listed as enabled because the chosen Back action is sent
        // through it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AppAccessibilityService.class.getName());
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.listview);
        // measure(0, 0) leaves both sizes unspecified; the layout 5000 pixels tall then creates
        // the home-button row as a child view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        // the home button's row opens the chooser under the assistant's own title
        list.findViewWithTag("HOME_BUTTON").performClick();
        // peek leaves the chooser intent in the queue, so it is still there for
        // ActionChooserVariantActivityTest.open.
        Intent chooserIntent = shadowOf(app).peekNextStartedActivity();
        ActionChooserVariantActivity chooser = ActionChooserVariantActivityTest.open(app);
        // The chooser's title must be the long-press-home string, showing that the row opened it
        // for the assistant slot.
        assertEquals(app.getString(R.string.long_press_home_button), chooser.getTitle().toString());
        ActionChooserVariantActivityTest.click(chooser, app.getString(R.string.boom_menu_back));
        // The chooser's code and intent go back to the settings activity as its result, which is
        // what stores the choice.
        shadowOf(settings).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // Through showSession the assist gesture must now send the BACK action to the
        // accessibility service.
        assertEquals("com.welsaro.floatingbutton.AppAccessibilityService.action.BACK", showSession(app).getAction());
    }

    /** The system asks the session service for a session and shows it; returns the service started. */
    private static Intent showSession(Application app) {
        SLAssistSessionService sessionService = Robolectric.buildService(SLAssistSessionService.class).create().get();
        AssistSession session = (AssistSession) sessionService.onNewSession(new Bundle());
        ((ShadowVoiceInteractionSession) Shadow.extract(session)).create();
        // Earlier starts are cleared, so the returned intent is the first one started by onShow.
        shadowOf(app).clearStartedServices();
        session.onShow(new Bundle(), 0);
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }
}
