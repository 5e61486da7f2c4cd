package com.welsaro.screenlock.assist;

import android.content.Intent;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

/**
 * The recognition service that the system requires every voice interaction service to name. The
 * app recognises no speech, so a request is answered with a client error at once.
 */
public class SLRecognitionService extends RecognitionService {

    @Override
    public void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            listener.error(SpeechRecognizer.ERROR_CLIENT);
        } catch (RemoteException ignored) {
            // The caller is gone; there is nobody left to tell.
        }
    }

    @Override
    public void onCancel(Callback listener) {
    }

    @Override
    public void onStopListening(Callback listener) {
    }
}
