package app.ui;

import android.view.View;

import com.welsaro.screenlock.AdvancedSettingsListActivity;

/**
 * Handles clicks from advanced setting cards.
 * <p>
 * Routes to the matching setting handler based on position.
 */
public final class SettingClickListener implements View.OnClickListener {
    /**
     * Card position identifier.
     * 0 = toggleSoundEffect, any other value = toggleReturnHomeLock
     */
    public final int position;

    /**
     * Reference to the settings activity.
     */
    public final AdvancedSettingsListActivity settings;

    /**
     * Constructs the click listener with position and activity.
     */
    public SettingClickListener(AdvancedSettingsListActivity settings, int position) {
        this.position = position;
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        // Position 0 toggles the sound effect, passing true. Every other position, negative ones
        // included, toggles the return-home lock.
        switch (position) {
            case 0:
                settings.toggleSoundEffect(true);
                break;
            default:
                settings.toggleReturnHomeLock();
                break;
        }
    }
}
