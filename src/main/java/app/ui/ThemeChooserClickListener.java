/*
 * Applies a clock theme when clicked: action 0 chooses theme 0 and any other action theme 9. For
 * clock type 2 the theme goes back to the caller as a result; otherwise it is saved in AppSettings
 * before the chooser closes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.AppSettings;

import com.welsaro.screenlock.ClockViewChooserActivity;

public final class ThemeChooserClickListener implements View.OnClickListener {
    public final ClockViewChooserActivity activity;
    public final int action;

    public ThemeChooserClickListener(ClockViewChooserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // Clock type 2 does not touch the stored theme; the caller receives it and
                // decides.
                if (activity.clockType == 2) {
                    Intent returnIntent = new Intent();
                    // Stored as a long, so the receiver must read it with getLongExtra.
                    returnIntent.putExtra("theme", 0L);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                    // Called right after finish, so the closing uses a fade instead of the default
                    // transition.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    AppSettings.getInstance().setClockTheme(0L);
                    // The radio boxes are refreshed before finish so the new choice is marked
                    // while the screen closes.
                    activity.updateRadioBoxes();
                    activity.finish();
                }
                break;
            default:
                if (activity.clockType == 2) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("theme", 9L);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    AppSettings.getInstance().setClockTheme(9L);
                    activity.updateRadioBoxes();
                    activity.finish();
                }
                break;
        }
    }
}
