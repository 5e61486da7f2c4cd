package androidx.appcompat.widget;

import app.ui.ProximitySettingDialogFragment;

/**
 * Small delayed tasks of the app's screens and helpers; {@code kind} selects which one runs on
 * {@code target}.
 */
public final class k1_2 implements Runnable {
    public final int kind;
    public final Object target;

    public k1_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11:
                // The proximity dialog is back from the permission page: its permission state is
                // checked again.
                ((ProximitySettingDialogFragment) target).checkPermission();
                break;
            default:
                break;
        }
    }
}
