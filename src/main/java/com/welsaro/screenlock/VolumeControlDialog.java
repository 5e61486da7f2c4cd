/*
 * Shows a dialog of sliders, each bound to one AudioManager stream. onCreate gets the AudioManager
 * from the application context. onCreateDialog reads each stream's range and current level into
 * its slider, then attaches one shared listener. That listener writes every later slider change
 * back to the matching stream, and onDestroy releases the AudioManager before notifying
 * dismissListener.
 */
package com.welsaro.screenlock;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.DebugLog;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;

import app.base.BaseDialogFragment;
import app.util.AppUtils;

/**
 * Four sliders, each writing one audio stream directly as it moves. The ring slider drives
 * STREAM_RING.
 */
public class VolumeControlDialog extends BaseDialogFragment {

    /**
     * Called from onDestroy, so it fires when the fragment is destroyed rather than on each dialog
     * dismissal.
     */
    public interface DismissListener {
        void onDismiss();
    }

    public DismissListener dismissListener;

    /**
     * Set in onCreate and nulled in onDestroy; onCreateDialog and the slider listener rely on it
     * being non-null between those two calls.
     */
    public android.media.AudioManager audioManager;

    public com.google.android.material.slider.Slider musicSlider;
    public com.google.android.material.slider.Slider alarmSlider;
    public com.google.android.material.slider.Slider notificationSlider;
    public com.google.android.material.slider.Slider ringSlider;

    public View dialogView;

    /**
     * Shared by all sliders. The slider reference picks the stream, the float value is truncated
     * to an int volume index, and flag 0 changes the volume without showing system volume UI or
     * playing a sound. fromUser is not checked, so changes made in code are written too.
     */
    public final com.google.android.material.slider.Slider.OnChangeListener sliderListener = new com.google.android.material.slider.Slider.OnChangeListener() {
        @Override
        public void onValueChange(Slider slider, float value, boolean fromUser) {
            // On Android 7 (API 24) and later the write sits in a try block because
            // setStreamVolume can throw SecurityException there; older versions run the same calls
            // without a guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    if (slider == notificationSlider) {
                        audioManager.setStreamVolume(android.media.AudioManager.STREAM_NOTIFICATION, (int) value, 0);
                    }
                    else if (slider == musicSlider) {
                        audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, (int) value, 0);
                    }
                    else if (slider == alarmSlider) {
                        audioManager.setStreamVolume(android.media.AudioManager.STREAM_ALARM, (int) value, 0);
                    }
                    else if (slider == ringSlider) {
                        audioManager.setStreamVolume(android.media.AudioManager.STREAM_RING, (int) value, 0);
                    }
                } catch (SecurityException se) {
                    DebugLog.log("k", "onProgressChanged SecurityException:" + se.getMessage() + value);
                    android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                            getContext().getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                    // Changing volume may require Do Not Disturb access; ask for it if missing.
                    if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                        AppUtils.openNotificationPolicySettings();
                    }
                }
            }
            else {
                if (slider == notificationSlider) {
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_NOTIFICATION, (int) value, 0);
                }
                else if (slider == musicSlider) {
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, (int) value, 0);
                }
                else if (slider == alarmSlider) {
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_ALARM, (int) value, 0);
                }
                else if (slider == ringSlider) {
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_RING, (int) value, 0);
                }
            }
        }
    };

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflated layout is kept in dialogView and is also assigned to the inherited
        // contentView field before the base dialog is built.
        contentView = dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_volume_control, null);

        {
            int mediaMax = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
            int mediaCurrent = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);

            musicSlider = dialogView.findViewById(R.id.music_volume);
            // On Android 9 (API 28) and later the lower bound comes from getStreamMinVolume, which
            // can be above 0; earlier versions start at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                musicSlider.setValueFrom(audioManager.getStreamMinVolume(android.media.AudioManager.STREAM_MUSIC));
            } else {
                musicSlider.setValueFrom(0);
            }
            musicSlider.setValueTo(mediaMax);
            // The current level is clamped into the slider's range before setValue, because the
            // Material Slider rejects values outside valueFrom to valueTo. For example, with a
            // minimum of 1 and a current level of 0, the slider starts at 1.
            if (mediaCurrent < musicSlider.getValueFrom()) {
                mediaCurrent = (int) musicSlider.getValueFrom();
            } else if (mediaCurrent > musicSlider.getValueTo()) {
                mediaCurrent = mediaMax;
            }
            musicSlider.setValue(mediaCurrent);
            musicSlider.setLabelBehavior(2);
            // The listener is added after setValue so that the initial value is not written back
            // to the stream.
            musicSlider.addOnChangeListener(sliderListener);
        }

        {
            // The alarm, notification and ring blocks repeat the same steps for their own stream:
            // read, set range, clamp, set value, add listener.
            int alarmMax = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_ALARM);
            int alarmCurrent = audioManager.getStreamVolume(android.media.AudioManager.STREAM_ALARM);

            alarmSlider = dialogView.findViewById(R.id.alarm_volume);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                alarmSlider.setValueFrom(audioManager.getStreamMinVolume(android.media.AudioManager.STREAM_ALARM));
            } else {
                alarmSlider.setValueFrom(0);
            }
            alarmSlider.setValueTo(alarmMax);
            if (alarmCurrent < alarmSlider.getValueFrom()) {
                alarmCurrent = (int) alarmSlider.getValueFrom();
            } else if (alarmCurrent > alarmSlider.getValueTo()) {
                alarmCurrent = alarmMax;
            }
            alarmSlider.setValue(alarmCurrent);
            alarmSlider.setLabelBehavior(2);
            alarmSlider.addOnChangeListener(sliderListener);
        }

        {
            int notificationMax = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_NOTIFICATION);
            int notificationCurrent = audioManager.getStreamVolume(android.media.AudioManager.STREAM_NOTIFICATION);
            notificationSlider = dialogView.findViewById(R.id.notification_volume);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                notificationSlider.setValueFrom(audioManager.getStreamMinVolume(android.media.AudioManager.STREAM_NOTIFICATION));
            } else {
                notificationSlider.setValueFrom(0);
            }
            notificationSlider.setValueTo(notificationMax);
            if (notificationCurrent < notificationSlider.getValueFrom()) {
                notificationCurrent = (int) notificationSlider.getValueFrom();
            } else if (notificationCurrent > notificationSlider.getValueTo()) {
                notificationCurrent = notificationMax;
            }
            notificationSlider.setValue(notificationCurrent);
            notificationSlider.setLabelBehavior(2);
            notificationSlider.addOnChangeListener(sliderListener);
        }

        {
            int ringMax = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_RING);
            int ringCurrent = audioManager.getStreamVolume(android.media.AudioManager.STREAM_RING);
            ringSlider = dialogView.findViewById(R.id.ring_volume);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringSlider.setValueFrom(audioManager.getStreamMinVolume(android.media.AudioManager.STREAM_RING));
            } else {
                ringSlider.setValueFrom(0);
            }
            ringSlider.setValueTo(ringMax);
            if (ringCurrent < ringSlider.getValueFrom()) {
                ringCurrent = (int) ringSlider.getValueFrom();
            } else if (ringCurrent > ringSlider.getValueTo()) {
                ringCurrent = ringMax;
            }
            ringSlider.setValue(ringCurrent);
            ringSlider.setLabelBehavior(2);
            ringSlider.addOnChangeListener(sliderListener);
        }

        // Returns the base class's dialog; the slider setup above only configures the inflated
        // layout.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate, which the fragment lifecycle runs before onCreateDialog, so the
        // sliders can read volumes there.
        audioManager = (android.media.AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public final void onDestroy() {
        DebugLog.traceCaller();
        audioManager = null;

        // The listener is told before super.onDestroy runs.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onDestroy();
    }
}
