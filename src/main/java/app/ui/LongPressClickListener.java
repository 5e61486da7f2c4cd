/*
 * Opens one of two dialogs over IconChooserActivity. The timeout dialog receives its starting
 * value through its arguments and reports through a MultiCallbackAdapter bound to the activity,
 * not through this listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.camera.MultiCallbackAdapter;

/**
 * LongPressClickListener.
 *
 * <p>OnClickListener for IconChooserActivity. Mode 0 opens showAutoMoveDialog();
 * otherwise shows a TimeoutDialog initialised with the current longPressTimeout.
 */
public final class LongPressClickListener implements View.OnClickListener {
    public final int kind;
    public final IconChooserActivity target;

    public LongPressClickListener(IconChooserActivity target, int mode) {
        this.kind = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            target.showAutoMoveDialog();
        } else {
            IconChooserActivity activity = target;
            TimeoutDialog dialog = new TimeoutDialog();
            long time = activity.longPressTimeout;
            Bundle args = new Bundle();
            // Passed in the arguments bundle, which survives fragment recreation, unlike a field
            // set directly on the dialog.
            args.putLong("default_time", time);
            dialog.setArguments(args);
            dialog.callback = new MultiCallbackAdapter(13, activity);
            // The tag names this dialog within the activity's fragment manager.
            dialog.showSafely(activity.getSupportFragmentManager(), "long press settings dlg");
        }
    }
}
