/*
 * Shows a dialog for choosing the lock sound effect, either a system notification sound from the
 * ringtone picker or an audio file, and its volume. onCreate reads the saved choice from
 * AppSettings and starts a background HandlerThread. Its SoundHandler reads the notification
 * stream volume, passes the stream maximum to the UI thread and plays soundUri. Picker results in
 * onActivityResult update soundUri, soundName and fromDefault, then send that handler a message.
 * Fields such as volume, duration and soundPlayer are read and written from both the UI thread and
 * the handler thread. onDestroy saves the settings only when the effect is enabled, then stops the
 * handler thread before releasing the player.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import app.base.BaseDialogFragment;
import app.camera.MultiCallback;
import app.camera.MultiCallback2;
import app.camera.MultiCallbackAdapter;
import app.camera.MultiTaskCallback;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.SoundPlayer;

public class SoundEffectFragment extends BaseDialogFragment {
    /**
     * Message code 0 for SoundHandler, which loads the volume for a system sound without playing
     * it.
     */
    public static final int DEFAULT_CODE = 0;
    /**
     * onActivityResult uses these request codes to tell a ringtone-picker result from a
     * file-picker result.
     */
    private static final int REQUEST_PICK_NOTIFICATION_SOUND = 1000;
    private static final int REQUEST_PICK_VIBRATE_SOUND_FROM_FILE = 2000;
    public PermissionHelper permissionHelper;
    /**
     * Filled by launchSoundChooser with the permissions needed on the running SDK level.
     */
    public String[] permissions = null;
    public String soundUri;
    public String soundName;
    /**
     * -1 means no volume chosen yet; SoundHandler then replaces it with the current notification
     * stream volume.
     */
    public int volume = -1;
    /**
     * True for a sound from the ringtone picker and false for a file; onCreate uses it to pick
     * message 0 or 2.
     */
    public boolean fromDefault = true;
    public boolean soundEnabled;
    /**
     * Stays -1 until a sound has been played; copied from the player after each play2 and saved in
     * onDestroy.
     */
    public int duration = -1;
    public SoundPlayer soundPlayer;
    /**
     * Created in onCreate and quit in onDestroy; the null checks on handler guard calls made
     * outside that span.
     */
    public HandlerThread handlerThread = null;
    public SoundHandler handler = null;
    public Button soundNameButton;
    public Slider volumeSlider;
    public final ProgressSliderListener sliderListener = new ProgressSliderListener(this);
    public View dialogView;

    /**
     * Runs off the UI thread. Messages: 0 and 1 load a system sound (1 also plays it),
     * 2 loads a sound picked from a file and plays it, 3 plays the current sound.
     */
    public final class SoundHandler extends Handler {
        public final SoundEffectFragment fragment = SoundEffectFragment.this;

        public SoundHandler(final Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(final Message message) {
            // Code 2 repeats the steps of resetVolume(true), but it also marks the sound as
            // file-based and posts a different runnable.
            switch (message.what) {
                case DEFAULT_CODE:
                    resetVolume(false);
                    break;
                case 1:
                    resetVolume(true);
                    break;
                case 2:
                    // getActivity returns null once the fragment is detached, so the message is
                    // dropped.
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Marks the sound as file-based, so onCreate sends message 2 next time and
                    // onDestroy saves false.
                    fromDefault = false;
                    AudioManager am = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // Fallback maximum used when no AudioManager is available; volume then stays
                    // as it was.
                    int max = 7;
                    if (am != null) {
                        // Only an unset volume is replaced, so a saved value such as 5 is kept,
                        // while -1 becomes the live stream volume.
                        if (volume == -1) {
                            volume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                        }
                        max = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                    }

                    final int maxVolume = max;
                    // This code runs on the handler thread, so work that needs the maximum is
                    // posted to the UI thread.
                    activity.runOnUiThread(new DispatchRunnable(maxVolume, this, 0));

                    // Stops any current playback; the message 3 sent next runs after this one
                    // returns and plays the new soundUri.
                    if (soundPlayer != null && soundPlayer.isPlaying2()) soundPlayer.stop2();
                    if (handler != null) handler.sendEmptyMessage(3);
                    break;
                case 3:
                    final FragmentActivity activity3 = getActivity();
                    if (activity3 == null) {
                        return;
                    }
                    String uriStr = soundUri;

                    // With no URI there is nothing to play, so the current player is left as it
                    // is.
                    if (TextUtils.isEmpty(uriStr)) {
                        return;
                    }

                    // The player is created on first use and stored back below, so later messages
                    // reuse it and onDestroy can release it.
                    SoundPlayer localSoundPlayer = soundPlayer;
                    if (localSoundPlayer == null) localSoundPlayer = new SoundPlayer(activity3);

                    // Both branches stop and then play, so each message 3 restarts the sound from
                    // the beginning.
                    if (localSoundPlayer.isPlaying2()) {
                        localSoundPlayer.stop2();
                        localSoundPlayer.play2(Uri.parse(uriStr), volume);
                        // Duration is read only after play2 has loaded the URI.
                        duration = localSoundPlayer.duration;
                    } else {
                        localSoundPlayer.stop2();
                        localSoundPlayer.play2(Uri.parse(uriStr), volume);
                        duration = localSoundPlayer.duration;
                    }
                    soundPlayer = localSoundPlayer;
                    break;
            }
        }

        /**
         * Shared by messages 0 and 1: it fills an unset volume, hands the stream maximum to the UI
         * thread and stops playback. When playSound is true it then queues message 3 to play
         * soundUri.
         */
        public final void resetVolume(boolean playSound) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            AudioManager audio = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int max = 7;
            if (audio != null) {
                if (volume == -1) {
                    volume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                }
                max = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            }

            final int maxVolume = max;
            activity.runOnUiThread(new BoomMenuUpdateRunnable(maxVolume, this, 0));

            SoundPlayer localSoundPlayer = soundPlayer;
            if (localSoundPlayer != null && localSoundPlayer.isPlaying2()) localSoundPlayer.stop2();

            // Only message 1, sent after a ringtone pick, asks for playback here.
            if (playSound) {
                if (handler != null) handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handlerThread = new HandlerThread(this.getClass().getSimpleName() + "-NoneUIHandlerThread");
        handlerThread.start();
        // start must run before getLooper, which returns null for a thread that is not alive; the
        // handler then runs handleMessage on this thread.
        handler = new SoundHandler(handlerThread.getLooper());

        // Inflated with no parent; the view becomes the dialog's content.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_sound_setting, null);

        // The enabled flag selects the buttons: when enabled, a close button; otherwise a cancel
        // button plus an enable button.
        soundEnabled = AppSettings.getInstance().preferences.getBoolean("SoundEffectEnabled", false);
        titleResId = R.string.lock_sounds;
        contentView = dialogView;
        if (soundEnabled) {
            positiveListener = new MultiCallback(21, this);
            positiveTextResId = R.string.dlg_nv_btn_close;
        } else {
            positiveListener = new MultiCallback2(15, this);
            positiveTextResId = android.R.string.cancel;
        }
        if (!soundEnabled) {
            setNegativeButton(R.string.action_enable, new MultiTaskCallback(14, this), true);
        }

        TextView soundNameLabel = dialogView.findViewById(R.id.sound_name_label);
        soundNameLabel.setText(R.string.sound_name_label);
        soundNameButton = dialogView.findViewById(R.id.sound_name_button);
        soundNameButton.setOnClickListener(new MultiActionClickListener4(8, this));

        TextView soundVolumeLabel = dialogView.findViewById(R.id.sound_volume_label);
        soundVolumeLabel.setText(R.string.sound_volume_label);
        volumeSlider = dialogView.findViewById(R.id.seek_volume);
        volumeSlider.addOnChangeListener(sliderListener);
        volumeSlider.setLabelFormatter(new MultiCallbackAdapter(18, this));

        // Keys that are missing give null, -1, true and "" in turn.
        soundUri = AppSettings.getInstance().preferences.getString("SoundEffectUri", null);
        volume = AppSettings.getInstance().preferences.getInt("SoundEffectVolume", -1);
        fromDefault = AppSettings.getInstance().preferences.getBoolean("SoundEffectFromDefault", true);
        soundName = AppSettings.getInstance().preferences.getString("SoundEffectName", "");
        // With no saved URI the system default notification sound is used. Its title becomes the
        // name, unless getRingtone returns null, in which case the saved name stays.
        if (TextUtils.isEmpty(soundUri)) {
            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(soundUri));
            if (ringtone != null) {
                soundName = ringtone.getTitle(getActivity());
            }
        }
        // For a system sound, message 0 only loads the volume; for a file, message 2 also queues
        // playback, so a file sound plays as the dialog opens.
        if (fromDefault) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Asks for audio read permission if any is missing; otherwise opens the system ringtone picker
     * for notification sounds.
     */
    public final void launchSoundChooser() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(activity);
        }

        // API 33 and later use READ_MEDIA_AUDIO; older releases use the storage permission group.
        if (Build.VERSION.SDK_INT < 33) {
            permissions = PermissionHelper.PermissionGroups.storagePermissions;
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        }

        // When a permission is denied, this call ends after the request; the outcome reaches
        // permissionHelper through onRequestPermissionsResult.
        if (PermissionHelper.isAnyDenied(permissions)) {
            permissionHelper.request(permissions, false);
        } else {
            Intent defIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // This intent serves only to probe for the media provider's picker; if it resolves,
            // the real intent is pinned to that package, and otherwise any picker may handle it.
            Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            ringtoneIntent.setPackage("com.android.providers.media");
            try {
                if (activity.getPackageManager().resolveActivity(ringtoneIntent, 0) != null) {
                    defIntent.setPackage("com.android.providers.media");
                }
            } catch (SecurityException unused) {
            }
            defIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            defIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_lock_sound_effect));
            // Hiding the default and silent entries means the returned URI names a concrete sound.
            defIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            defIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            try {
                // The result comes back to onActivityResult with request code 1000; a
                // SecurityException is logged and no picker opens.
                this.startActivityForResult(defIntent, REQUEST_PICK_NOTIFICATION_SOUND);
            } catch (SecurityException e) {
                androidx.activity.DebugLog.log("d5", "launchDefaultSoundEffectChooser no default ringtone picker " + e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_NOTIFICATION_SOUND:
                // A cancelled picker gives null data or no picked URI, and the previous choice is
                // kept.
                if (data == null) {
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri == null) {
                    return;
                }
                if (TextUtils.isEmpty(uri.toString())) {
                    return;
                }
                soundUri = uri.toString();
                if (TextUtils.isEmpty(soundUri)) {
                    soundUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                }
                // The ringtone title is what the dialog shows as the sound name; a null ringtone
                // keeps the old name.
                Ringtone ringtone = RingtoneManager.getRingtone(activity, Uri.parse(soundUri));
                if (ringtone != null) {
                    soundName = ringtone.getTitle(activity);
                }

                // Message 1 fills the volume if unset, then plays the picked sound.
                fromDefault = true;
                handler.sendEmptyMessage(1);
                break;
            case REQUEST_PICK_VIBRATE_SOUND_FROM_FILE:
                if (data == null) {
                    return;
                }
                Uri fileUri = data.getData();
                Context context = getActivity();
                if (context == null) {
                    return;
                }
                if (fileUri != null) {
                    // Only the read and write grant bits from the result are kept, since
                    // takePersistableUriPermission accepts only those. The persisted grant lets
                    // the saved URI be opened after a restart; on failure it is logged and the
                    // flow continues.
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        getActivity().getContentResolver().takePersistableUriPermission(fileUri, takeFlags);
                    } catch (SecurityException e) {
                        androidx.activity.DebugLog.log("d5", "REQUEST_PICK_VIBRATE_SOUND_FROM_FILE fail to request permission " + e.getMessage());
                    }
                    soundUri = fileUri.toString();
                    if (TextUtils.isEmpty(soundUri)) {
                        return;
                    }
                    Uri uri1 = Uri.parse(soundUri);
                    Context appContext = AppUtils.appContext;
                    String displayName = null;
                    // For content URIs the name comes from the DISPLAY_NAME column of the first
                    // row; the cursor is closed in finally even if reading fails.
                    if (uri1.getScheme().equals("content")) {
                        Cursor cursor = context.getContentResolver().query(uri1, null, null, null, null);
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                if (columnIndex >= 0) {
                                    displayName = cursor.getString(columnIndex);
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // Fall back to the last path segment when no display name is available
                    if (displayName == null) {
                        // Worked case: a path of /music/alerts/beep.mp3 gives beep.mp3; a path
                        // with no slash is used whole.
                        displayName = uri1.getPath();
                        int cut = displayName.lastIndexOf('/');
                        if (cut != -1) {
                            displayName = displayName.substring(cut + 1);
                        }
                    }

                    soundName = displayName;
                    // Message 2 sets fromDefault to false, fills the volume if unset and plays the
                    // file.
                    handler.sendEmptyMessage(2);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Settings are written only when the effect is enabled and a URI is set; otherwise the
        // stored values stay untouched. The volume is taken from the slider at this point, so the
        // last slider position wins.
        if (soundEnabled && !TextUtils.isEmpty(soundUri)) {
            this.volume = (int) volumeSlider.getValue();
            AppSettings.getInstance().preferences.putString("SoundEffectUri", soundUri);
            AppSettings.getInstance().preferences.putInt(volume, "SoundEffectVolume");
            AppSettings.getInstance().preferences.putInt(duration, "SoundEffectDuration");
            AppSettings.getInstance().preferences.putBoolean("SoundEffectFromDefault", fromDefault);
            AppSettings.getInstance().preferences.putBoolean("SoundEffectEnabled", true);
            AppSettings.getInstance().preferences.putString("SoundEffectName", soundName);
            FragmentActivity localActivity = getActivity();
            // When hosted by the advanced settings list, its row tagged SOUND_EFFECT is redrawn to
            // show the saved values.
            if (localActivity instanceof AdvancedSettingsListActivity) {
                AdvancedSettingsListActivity advancedListActivity = (AdvancedSettingsListActivity) localActivity;
                if (advancedListActivity.listView != null) {
                    View soundView = advancedListActivity.listView.findViewWithTag("SOUND_EFFECT");
                    if (soundView != null) {
                        advancedListActivity.updateSoundEffectRow(soundView);
                    }
                }
            }
        }

        if (handler != null) {
            // Pending messages are dropped first, so no queued load or play runs during teardown.
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
            // The message in progress ends before the player below is released, so it neither
            // plays on a released player nor leaves a new one behind.
            try {
                handlerThread.join();
            } catch (InterruptedException ignored) {
            }
            handlerThread = null;
        }

        // The MediaPlayer is released and the player marked unprepared, and the reference is
        // cleared so it is not used again.
        SoundPlayer localSoundPlayer = soundPlayer;
        if (localSoundPlayer != null) {
            MediaPlayer mediaPlayer = localSoundPlayer.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                localSoundPlayer.prepared = false;
            }
            soundPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper made the request in launchSoundChooser, so the result is passed back to it
        // before the default handling.
        if (permissionHelper != null) {
            permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
