/*
 * Plays one sound at a time through a reused MediaPlayer on the notification stream, reporting the
 * end of playback or a failed play through the callback, cast to ForegroundService. play2 resets
 * or creates the player, prepares it synchronously and starts it; PlaybackCompletionListener
 * reports a natural end. prepared records whether the player reached the prepared state, so stop2
 * only stops a prepared one.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.activity.DebugLog;

import com.welsaro.screenlock.ForegroundService;

import java.io.IOException;

public final class SoundPlayer {

    public int duration = -1;
    public final Context context;
    public MediaPlayer mediaPlayer;
    public SoundPlayerCallback callback = null;
    public boolean prepared = false;
    public int maxVolume = 0;

    public interface SoundPlayerCallback {
    }

    public SoundPlayer(Context context) {
        this.context = context;
        // Stream 5 is the notification stream; its maximum volume scales the volume in play2.
        maxVolume = ((AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(5);
    }

    /**
     * An IllegalStateException means the player is unusable, so it is released and dropped and
     * false is returned; the next play2 then creates a new one.
     */
    public final boolean isPlaying2() {
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            try {
                return mp.isPlaying();
            } catch (IllegalStateException e) {
                DebugLog.log("w", "isPlaying() IllegalStateException");
                mp.release();
                mediaPlayer = null;
                prepared = false;
                return false;
            }
        }
        return false;
    }

    public final void play2(Uri uri, int volumePercentage) {
        Context ctx = context;
        // A null context or uri returns without touching the player or calling the callback.
        if (ctx == null || uri == null) {
            return;
        }
        MediaPlayer mp = mediaPlayer;
        try {
            if (mp == null) {
                mp = new MediaPlayer();
            } else {
                mp.reset();
                prepared = false;
            }
            // Zero volume skips playback: the reset or new player is kept unprepared and the
            // callback is told at once that playback finished.
            if (volumePercentage == 0) {
                mediaPlayer = mp;
                SoundPlayerCallback cb = callback;
                if (cb != null) {
                    ((ForegroundService) cb).onPlaybackFinished(true);
                    return;
                }
                return;
            }
            // Divides by maxVolume, not by 100: with maxVolume 7, a value of 7 gives 1.0 and 3
            // gives about 0.43.
            float volumeFinal = (float) volumePercentage / maxVolume;
            mp.setVolume(volumeFinal, volumeFinal);
            // The stream type must be set before prepare() to take effect.
            mp.setAudioStreamType(5);
            mp.setOnCompletionListener(new PlaybackCompletionListener(this));
            mp.setDataSource(ctx, uri);
            // prepare() blocks the calling thread until the source is ready.
            mp.prepare();
            duration = mp.getDuration();
            DebugLog.traceCaller();
            prepared = true;
        } catch (SecurityException e) {
            DebugLog.log("w", "play()  SecurityException");
            if (mp != null) {
                mp.release();
                mp = null;
            }
        } catch (IOException e) {
            DebugLog.log("w", "play()  IOException " + e.getMessage());
            mp.release();
            mp = null;
        } catch (IllegalStateException e) {
            DebugLog.log("w", "play()  IllegalStateException");
            if (mp != null) {
                mp.release();
                mp = null;
            }
        } catch (NullPointerException e) {
            DebugLog.log("w", "play()  NullPointerException");
            if (mp != null) {
                mp.release();
                mp = null;
            }
        } catch (IllegalArgumentException e) {
            DebugLog.log("w", "play()  IllegalArgumentException");
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }

        mediaPlayer = mp;
        if (mp != null) {
            try {
                mp.start();
            } catch (IllegalStateException e) {
                DebugLog.log("w", "play() start IllegalStateException");
                mp.release();
                mediaPlayer = null;
                prepared = false;
                if (callback != null) {
                    ((ForegroundService) callback).onPlaybackFinished(true);
                }
            }
        } else {
            SoundPlayerCallback cb = callback;
            if (cb != null) {
                ((ForegroundService) cb).onPlaybackFinished(true);
            }
        }
    }

    /**
     * Stops only a prepared player and does not release it, so play2 can reuse it after reset().
     */
    public final void stop2() {
        MediaPlayer mp = mediaPlayer;
        if (mp != null && prepared) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                DebugLog.log("w", "stop() stop IllegalStateException");
                mp.release();
                mediaPlayer = null;
                prepared = false;
            }
        }
    }
}
