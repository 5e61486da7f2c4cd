/*
 * One object serves both callbacks of the animation speed dialog: the positive button dismisses
 * the fragment, and a selected row writes its tag and display name back.
 */
package app.ui;

import app.base.BaseDialogFragment;

public final class SpeedChoiceListener implements BaseDialogFragment.PositiveListener, BaseDialogFragment.ItemSelectListener {
    public final AnimationSettingFragment dialog;

    public SpeedChoiceListener(AnimationSettingFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPositive() {
        dialog.dismissSafely();
    }

    @Override
    public void onItemSelected(int which) {
        AnimationSettingFragment dialog = this.dialog;
        // which indexes speedTags and speedNames alike, so the two lists must keep the same order
        // and length.
        dialog.animationSpeedTag = dialog.speedTags.get(which);
        dialog.animationSpeedButton.setText(dialog.speedNames.get(which));
    }
}
