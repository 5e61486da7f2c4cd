/*
 * Reacts to window inset changes for two owners chosen by kind, checking whether the status and
 * navigation bars are visible. It always returns the insets it was given, unchanged.
 */
package app.ui;

import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowInsets;

import com.welsaro.screenlock.BlockScreenService;

/**
 * Window insets listener shared by two owners.
 *
 * kind=0: BlockScreenService, updates the unblock state in mode 2 when both system bars are hidden.
 * kind=1: FakePowerOffActivity, updates the window state when a system bar is visible.
 */
public final class InsetsVisibilityListener implements View.OnApplyWindowInsetsListener {
    public final int kind;
    /**
     * Cast to BlockScreenService for kind 0 and to FakePowerOffActivity otherwise; an owner of
     * another type fails at the cast.
     */
    public final ContextWrapper context;

    public InsetsVisibilityListener(ContextWrapper context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        switch (this.kind) {
            case 0: {
                BlockScreenService service = (BlockScreenService) this.context;
                // WindowInsets.isVisible and WindowInsets.Type require API 30.
                boolean statusBarVisible = insets.isVisible(WindowInsets.Type.statusBars());
                boolean navBarVisible = insets.isVisible(WindowInsets.Type.navigationBars());
                // The unblock state is updated only when both bars are hidden and the service is
                // in mode 2.
                if (!statusBarVisible && !navBarVisible) {
                    int i = service.mode;
                    if (i != 1 && i == 2) {
                        service.updateUnblockState();
                    }
                }
                return insets;
            }
            default: {
                FakePowerOffActivity activity = (FakePowerOffActivity) this.context;
                boolean statusBars = insets.isVisible(WindowInsets.Type.statusBars());
                boolean navBars = insets.isVisible(WindowInsets.Type.navigationBars());
                // One visible bar, in either place, is enough to call updateWindowState(false).
                if (statusBars || navBars) {
                    activity.updateWindowState(false);
                }
                return insets;
            }
        }
    }
}
