package app.dispatch2;

import android.content.Context;

import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.FloatingShortcutService;

import app.base.BaseDialogFragment;

/**
 * Item choice of a list dialog; kind selects what the chosen position does on target, with arg.
 * Kind 7 (target FloatingActionActivity, arg its context): the "hide the button for a while" list
 * of 5 s, 15 s, 1, 2, 5, 10 and 30 min hides the floating button for the chosen time, then the
 * activity closes.
 */
public final class SelectionCallback implements BaseDialogFragment.ItemSelectListener {
    private static final long[] HIDE_SECONDS = {5L, 15L, 60L, 120L, 300L, 600L, 1800L};

    public final Object target;
    public final int kind;
    public final Object arg;

    public SelectionCallback(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void onItemSelected(int position) {
        switch (kind) {
            case 7: {
                FloatingActionActivity activity = (FloatingActionActivity) target;
                if (position >= 0 && position < HIDE_SECONDS.length) {
                    FloatingShortcutService.startHideTemp((Context) arg, HIDE_SECONDS[position]);
                }
                activity.finish();
                break;
            }
            default:
                break;
        }
    }
}
