/*
 * Receives choices from the countdown and audio source dialogs of the recorder settings screen,
 * saves each to the shared recorder settings, then refreshes the matching row in the activity's
 * list so the new value shows at once.
 */
package app.recording;

import android.view.View;

import app.util.ScreenRecorderSettings;

import app.base.BaseDialogFragment;

import com.welsaro.screenlock.CountdownSettingDialogFragment;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

public final class RecorderSettingsListener implements CountdownSettingDialogFragment.CountdownCallback, BaseDialogFragment.ItemSelectListener {

    public final ScreenRecorderSettingActivity activity;

    public RecorderSettingsListener(ScreenRecorderSettingActivity screenRecorderSettingActivity) {
        this.activity = screenRecorderSettingActivity;
    }

    @Override // com.welsaro.screenlock.CountdownSettingDialogFragment.CountdownCallback
    public final void onCountdownSelected(int seconds) {
        ScreenRecorderSettingActivity screenRecorderSettingActivity = this.activity;
        // Seconds are stored as milliseconds under the Countdown key, so a choice of 3 is saved as
        // 3000; this put call takes the value first and the key second.
        ScreenRecorderSettings.getInstance().prefs.putInt(seconds * 1000, "Countdown");
        // Rows are found by tag; when no view carries the tag, only the stored value changes.
        View viewFindViewWithTag = screenRecorderSettingActivity.listView.findViewWithTag("COUNTDOWN");
        if (viewFindViewWithTag != null) {
            screenRecorderSettingActivity.bindCountdownRow(viewFindViewWithTag);
        }
    }

    @Override // app.base.BaseDialogFragment.ItemSelectListener
    public final void onItemSelected(int audioSource) {
        ScreenRecorderSettingActivity screenRecorderSettingActivity = this.activity;
        // The audio source number is stored unchanged, and the row text is refreshed through a
        // static helper.
        ScreenRecorderSettings.getInstance().prefs.putInt(audioSource, "AudioSource");
        if (screenRecorderSettingActivity.listView.findViewWithTag("AUDIO_SOURCE") != null) {
            View viewFindViewWithTag = screenRecorderSettingActivity.listView.findViewWithTag("AUDIO_SOURCE");
            if (viewFindViewWithTag != null) {
                ScreenRecorderSettingActivity.setAudioSourceText(viewFindViewWithTag);
            }
        }
    }
}
