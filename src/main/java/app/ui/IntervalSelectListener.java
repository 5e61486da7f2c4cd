/*
 * Maps an item picked in a dialog to an icon change interval on the owning settings activity. It
 * refreshes that activity's frequency text and marks it as having unsaved changes. Picking the
 * entry that was selected when the dialog opened changes nothing.
 */
package app.ui;

import app.base.BaseDialogFragment;
import com.welsaro.screenlock.MultipleIconsSettingActivity;

public final class IntervalSelectListener
        implements BaseDialogFragment.ItemSelectListener
{

    public final MultipleIconsSettingActivity owner;
    public final int initialIndex;

    public IntervalSelectListener(MultipleIconsSettingActivity owner, int initialIndex) {
        this.owner = owner;
        this.initialIndex = initialIndex;
    }

    @Override
    public final void onItemSelected(int index) {
        // Picking the already selected index leaves scrollBeforeExit (the unsaved-changes flag)
        // untouched.
        if (this.initialIndex != index) {
            MultipleIconsSettingActivity activity = this.owner;
            // Indexes 0 to 5 give 15 s, 30 s, 1 min, 1 h, 1 day and 1 week in milliseconds. For
            // example, index 3 gives 60 × 60 × 1000 = 3,600,000. Any other index keeps the old
            // duration but still refreshes the text and sets the flag.
            if (index == 0) {
                activity.changeDurationMs = 15000L;
            } else if (index == 1) {
                activity.changeDurationMs = 30000L;
            } else if (index == 2) {
                activity.changeDurationMs = 60000L;
            } else if (index == 3) {
                activity.changeDurationMs = 3600000L;
            } else if (index == 4) {
                activity.changeDurationMs = 86400000L;
            } else if (index == 5) {
                activity.changeDurationMs = 604800000L;
            }

            int unused = MultipleIconsSettingActivity.UNUSED_INT;
            activity.updateFrequencyText();
            activity.scrollBeforeExit = true;
        }

    }
}
