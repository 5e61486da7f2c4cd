package com.welsaro.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.base.BaseDialogFragment;
import app.ui.BaseActivity;
import app.ui.CheckboxRowClickListener;
import app.util.AppSettings;

import broadcast.LocalBroadcastHelper;

/**
 * Transparent activity that FloatingShortcutService opens after the floating button was dragged to
 * a new place with a long press. Its dialog asks whether to keep the new position: OK sends
 * CHANGE_BUTTON_POS (the service locks the button there), Cancel or backing out sends
 * RETURN_BUTTON_POS (the button moves back). "Do not show again" turns the question off, so later
 * moves are locked at once.
 */
public class FloatingButtonPosChangeConfirmActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_main_content_checkbox, null);
        ((TextView) contentView.findViewById(R.id.message)).setText(R.string.floating_button_position_change_confirm);
        View checkboxGroup = contentView.findViewById(R.id.checkbox_group);
        checkboxGroup.setVisibility(View.VISIBLE);
        SLSwitchBox checkbox = contentView.findViewById(R.id.checkbox);
        checkbox.setChecked(false);
        // The switch itself is not clickable; the whole row toggles it.
        checkboxGroup.setOnClickListener(new CheckboxRowClickListener(6, checkbox));

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.titleResId = R.string.floating_button_position_label;
        dialog.contentView = contentView;
        dialog.setCancelable(true);
        dialog.positiveTextResId = android.R.string.ok;
        dialog.positiveListener = () -> {
            if (checkbox.isChecked()) {
                AppSettings.getInstance().prefs.putBoolean("UpdateFloatingButtonPositionDlg", false);
            }
            sendResult("com.welsaro.floatingbutton.action.FloatingShortcutService.CHANGE_BUTTON_POS");
        };
        dialog.negativeTextResId = android.R.string.cancel;
        dialog.negativeListener = () -> sendResult("com.welsaro.floatingbutton.action.FloatingShortcutService.RETURN_BUTTON_POS");
        dialog.cancelListener = () -> sendResult("com.welsaro.floatingbutton.action.FloatingShortcutService.RETURN_BUTTON_POS");
        dialog.showSafely(getSupportFragmentManager(), "floating button position confirm dlg");
    }

    /**
     * Tells the service the answer through a local broadcast and closes this screen.
     */
    public final void sendResult(String action) {
        LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent(action));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
