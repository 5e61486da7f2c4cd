/*
 * Turns a tapped row of the resolution dialog into a saved setting: target is cast to the settings
 * screen and argument to the option list the dialog showed, so index points straight into that
 * list.
 */
package dispatch2;

import android.view.View;
import android.widget.TextView;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderConfig;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import java.util.List;

import app.base.BaseDialogFragment;
import app.util.ScreenRecorderSettings;

/**
 * Row choice of the video resolution dialog of the recorder settings (kind 11): the chosen
 * profile's quality is saved as "Resolution" and the resolution row shows its label.
 */
public final class ResolutionSelectListener implements BaseDialogFragment.ItemSelectListener {
    public final Object target;
    public final int kind;
    public final Object argument;

    public ResolutionSelectListener(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void onItemSelected(int index) {
        ScreenRecorderSettingActivity activity = (ScreenRecorderSettingActivity) target;
        List<ScreenRecorderConfig.ProfileOption> options = (List<ScreenRecorderConfig.ProfileOption>) argument;
        // An index outside the list, such as -1 or options.size(), returns before anything is
        // saved.
        if (index < 0 || index >= options.size()) {
            return;
        }
        int quality = options.get(index).videoQuality;
        // Saving comes first, so the choice is kept even when the row below cannot be found.
        ScreenRecorderSettings.getInstance().prefs.putInt(quality, "Resolution");
        // Either lookup can give null; then the label stays as it was.
        if (activity.listView != null) {
            View row = activity.listView.findViewWithTag("RESOLUTION");
            if (row != null) {
                TextView subTextView = row.findViewById(R.id.text2);
                subTextView.setText(ScreenRecorderConfig.getQualityLabel(quality));
            }
        }
    }
}
