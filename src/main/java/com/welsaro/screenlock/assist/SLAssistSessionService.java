package com.welsaro.screenlock.assist;

import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

import app.assistant.AssistSession;

/**
 * Session service named by SLAssistService's voice interaction XML: each assist request gets a
 * new AssistSession.
 */
public class SLAssistSessionService extends VoiceInteractionSessionService {

    @Override
    public VoiceInteractionSession onNewSession(Bundle args) {
        return new AssistSession(this);
    }
}
