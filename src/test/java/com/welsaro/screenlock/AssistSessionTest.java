package com.welsaro.screenlock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welsaro.floatingbutton.Launcher;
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
        app.getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE).edit()
                .putString("assistant", BoomMenuItem.fromCustomId(-1, 22).toJson().toString()).commit();

        // the system asks the session service for a session and shows it
        SLAssistSessionService sessionService = Robolectric.buildService(SLAssistSessionService.class).create().get();
        AssistSession session = (AssistSession) sessionService.onNewSession(new Bundle());
        ((ShadowVoiceInteractionSession) Shadow.extract(session)).create();
        session.onShow(new Bundle(), 0);
        shadowOf(getMainLooper()).idle();

        Intent action = shadowOf(app).getNextStartedService();
        assertEquals(BlockScreenService.class.getName(), action.getComponent().getClassName());
        assertEquals("com.welsaro.floatingbutton.BlockScreenService.action.BLOCK_SCREEN", action.getAction());
    }
}
