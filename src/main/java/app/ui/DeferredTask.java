/*
 * Carries a task type, a target object and an integer, and acts on them when run as a `Runnable`;
 * note that the constructor takes the integer first and the type last. For type 0 the target must
 * be an icon category fragment and the integer is the list position to remove. For any other type
 * the target must be a `BackupManager` and the integer is a result code.
 */
package app.ui;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import app.util.AppUtils;
import app.util.BackupManager;

/**
 * Runs a follow-up on the main thread: type 0 removes an icon from the icon
 * category list, any other type reports a backup result to the settings screen.
 */
public final class DeferredTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final int resultCode;

    public DeferredTask(int resultCode, Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        int type = this.taskType;
        int resultCode = this.resultCode;
        Object target = this.target;
        switch (type) {
            case 0:
                IconPickerActivity.IconCategoryFragment fragment =
                        (IconPickerActivity.IconCategoryFragment) target;
                IconAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    // `remove(int)` removes by index, so `resultCode` must be a valid position in
                    // `icons`. `refreshItems` then updates the list.
                    adapter.icons.remove(resultCode);
                    adapter.refreshItems();
                    break;
                }
                break;
            default:
                if (((BackupManager) target).listener != null) {
                    AdvancedSettingsListActivity activity =
                            (AdvancedSettingsListActivity) ((BackupManager) target).activity;
                    // `showLoadingDialog(null, false)` is called for every result once a listener
                    // is set. Only codes -102 and -101 add a toast; any other code shows nothing
                    // more.
                    activity.showLoadingDialog(null, false);
                    if (resultCode == -102) {
                        AppUtils.showCustomToast(activity,
                                activity.getString(R.string.unsupported_storage_path));
                        break;
                    } else if (resultCode == -101) {
                        AppUtils.showCustomToast(activity,
                                activity.getString(R.string.warning_not_support));
                        break;
                    }
                }
                break;
        }
    }
}
