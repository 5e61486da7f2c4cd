/*
 * Runs the lock-animation settings dialog. onCreate fills tag and label lists for the animation
 * styles and speeds, inflates the content view, shows the stored choices on two buttons and wires
 * the listeners. onDestroy writes the chosen tag and speed back to AppSettings. The dialog's
 * buttons depend on whether animation was already enabled when the fragment was created.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;

import java.util.ArrayList;

import actions.CloseClickListener;
import app.ui.input.MultiActionClickListener;
import app.util.AppSettings;
import app.base.BaseDialogFragment;
import app.camera.MultiCallbackAdapter;

public class AnimationSettingFragment extends BaseDialogFragment {
    public static final int INITIAL_VALUE = 0;
    /**
     * Values stored under AnimationTag, one per style. Index i matches the localized label at
     * index i of animationNames, so the two lists are always added to in pairs.
     */
    public final ArrayList<String> animationTags = new ArrayList<>();
    public final ArrayList<String> animationNames = new ArrayList<>();
    /**
     * Values stored under AnimationSpeed, index-aligned with the labels in speedNames.
     */
    public final ArrayList<String> speedTags = new ArrayList<>();
    public final ArrayList<String> speedNames = new ArrayList<>();
    public Button animationNameButton;
    public Button animationSpeedButton;
    public String animationTag;
    public String animationSpeedTag;
    public boolean animationEnabled;
    public View animationView;
    public View previewButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing before adding keeps exactly seven animation entries and three speed entries,
        // even if onCreate runs again on the same instance.
        animationNames.clear();
        animationTags.clear();
        // Each tag must match the stored preference string exactly. This first one uses a space
        // where the others use underscores.
        animationTags.add("fade out");
        animationNames.add(getString(R.string.animation_fade_out));

        animationTags.add("zoom_out");
        animationNames.add(getString(R.string.animation_zoom_out));

        animationTags.add("tv");
        animationNames.add(getString(R.string.animation_tv));

        animationTags.add("rotate_clockwise");
        animationNames.add(getString(R.string.animation_rotate_clockwise));

        animationTags.add("rotate_anticlockwise");
        animationNames.add(getString(R.string.animation_rotate_anticlockwise));

        animationTags.add("rotate_center");
        animationNames.add(getString(R.string.animation_rotate_center));

        animationTags.add("random");
        animationNames.add(getString(R.string.animation_random));

        speedNames.clear();
        speedTags.clear();
        speedTags.add("speed_slow");
        speedNames.add(getString(R.string.animation_speed_slow));

        speedTags.add("speed_normal");
        speedNames.add(getString(R.string.animation_speed_normal));

        speedTags.add("speed_fast");
        speedNames.add(getString(R.string.animation_speed_fast));

        animationView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_animation_setting, null);
        animationEnabled = AppSettings.getInstance().prefs.getBoolean("AnimationEnabled", false);
        contentView = animationView;

        // With animation already on, the positive button is SpeedChoiceListener under the close
        // label. Otherwise it is a cancel button, and an enable button is added as the negative
        // one.
        if (animationEnabled) {
            positiveListener = new SpeedChoiceListener(this);
            positiveTextResId = R.string.dlg_nv_btn_close;
        } else {
            positiveListener = new CloseClickListener(10, this);
            positiveTextResId = android.R.string.cancel;
        }

        if (!animationEnabled) {
            setNegativeButton(R.string.action_enable, new MultiCallbackAdapter(6, this), true);
        }
        titleResId = R.string.animation_when_lock;

        TextView textLabel = animationView.findViewById(R.id.animation_name_label);
        textLabel.setText(R.string.animation_when_lock);
        animationNameButton = animationView.findViewById(R.id.animation_name_button);
        animationNameButton.setOnClickListener(new MultiActionClickListener(2, this));

        animationTag = AppSettings.getInstance().prefs.getString("AnimationTag", "zoom_out");
        // The stored tag must be one of the seven tags above, because its index selects the label.
        // For example, the default zoom_out is at index 1, so the button shows the zoom-out label.
        int index = animationTags.indexOf(animationTag);
        animationNameButton.setText(animationNames.get(index));

        TextView textSpeed = animationView.findViewById(R.id.animation_speed_label);
        textSpeed.setText(R.string.animation_speed);
        animationSpeedButton = animationView.findViewById(R.id.animation_speed_button);
        animationSpeedButton.setOnClickListener(new CheckboxRowClickListener(0, this));
        animationSpeedTag = AppSettings.getInstance().prefs.getString("AnimationSpeed", "speed_normal");
        // The speed uses the same lookup: the default speed_normal is index 1 in speedTags and in
        // speedNames.
        int indexSpeed = speedTags.indexOf(animationSpeedTag);
        animationSpeedButton.setText(speedNames.get(indexSpeed));

        previewButton = animationView.findViewById(R.id.preview_button);
        previewButton.setOnClickListener(new ActionClickListener7(0, this));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Settings are written only if animationEnabled is true at destroy time and a tag is set.
        // The enabled flag is saved as true together with the tag and speed.
        if (animationEnabled && !TextUtils.isEmpty(animationTag)) {
            AppSettings.getInstance().prefs.putString("AnimationTag", animationTag);
            AppSettings.getInstance().prefs.putString("AnimationSpeed", animationSpeedTag);
            AppSettings.getInstance().prefs.putBoolean("AnimationEnabled", true);
            // When the host is AdvancedSettingsListActivity, the list row tagged ANIMATION is
            // refreshed so it shows the values just saved.
            FragmentActivity activity = getActivity();
            if (activity instanceof AdvancedSettingsListActivity) {
                AdvancedSettingsListActivity tempActivity = (AdvancedSettingsListActivity) activity;
                if (tempActivity.listView.findViewWithTag("ANIMATION") != null) {
                    View view = tempActivity.listView.findViewWithTag("ANIMATION");
                    if (view != null) {
                        tempActivity.updateAnimationRow(view);
                    }
                }
            }
        }
    }

}
