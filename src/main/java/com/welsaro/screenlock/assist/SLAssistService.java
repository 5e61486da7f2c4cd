package com.welsaro.screenlock.assist;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.service.voice.VoiceInteractionService;
import android.text.TextUtils;

import app.util.AppUtils;

/**
 * The app's voice interaction service. Chosen as the device's assist app, it lets the assist
 * gesture (long press on home) start an AssistSession, through SLAssistSessionService, which runs
 * the action the user picked for the home button.
 */
public class SLAssistService extends VoiceInteractionService {

    /**
     * True when the system has bound this service as the active voice interaction service.
     */
    public static boolean isServiceEnabled() {
        Context context = AppUtils.appContext;
        return VoiceInteractionService.isActiveService(context, new ComponentName(context, SLAssistService.class));
    }

    /**
     * True when the assist app chosen in the system settings ("assistant" in Settings.Secure) is
     * this service.
     */
    public static boolean isAssistantActive() {
        Context context = AppUtils.appContext;
        String assistant = Settings.Secure.getString(context.getContentResolver(), "assistant");
        if (TextUtils.isEmpty(assistant)) {
            return false;
        }
        ComponentName component = ComponentName.unflattenFromString(assistant);
        return component != null && new ComponentName(context, SLAssistService.class).equals(component);
    }
}
