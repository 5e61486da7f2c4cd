package input;

import android.view.View;

import com.welsaro.screenlock.ScreenCaptureSettingActivity;

/**
 * Click listener of a settings row; kind picks the row and target is the screen. Kind 12 is the
 * "show result" row of the screenshot settings, which flips that setting.
 */
public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public RowClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 12:
                ((ScreenCaptureSettingActivity) target).toggleShowResult();
                return;
            default:
        }
    }
}
