/*
 * Forwards MediaPlayer completion to the owning SoundPlayer: it logs the caller and, when the
 * owner's callback is set at that moment, calls onPlaybackFinished(true) on it as a
 * ForegroundService.
 */
package app.util;

import android.media.MediaPlayer;

import androidx.activity.DebugLog;

import com.welsaro.screenlock.ForegroundService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final SoundPlayer owner;

    public PlaybackCompletionListener(SoundPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        DebugLog.traceCaller();
        SoundPlayer.SoundPlayerCallback cb = owner.callback;
        if (cb != null) {
            ((ForegroundService) cb).onPlaybackFinished(true);
        }
    }
}
