/*
 * Tests the dialog of FloatingButtonPosChangeConfirmActivity, which asks whether the floating
 * button keeps a new position. A receiver on the local broadcast helper records the suffix of each
 * floating-service action it hears. The first run shows the confirmation message, ticks the
 * do-not-show-again row and presses OK. The activity then finishes and
 * UpdateFloatingButtonPositionDlg becomes false. The second run presses Cancel, and the broadcasts
 * heard across both runs must be exactly CHANGE_BUTTON_POS and then RETURN_BUTTON_POS.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.util.AppSettings;
import broadcast.LocalBroadcastHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonPosChangeConfirmActivityTest {

    /**
     * The shared start of both action names. The receiver strips it, so PREFIX plus
     * CHANGE_BUTTON_POS is recorded as CHANGE_BUTTON_POS.
     */
    private static final String PREFIX = "com.welsaro.floatingbutton.action.FloatingShortcutService.";

    @Test
    public void answerGoesBackToTheButton() {
        Application app = RuntimeEnvironment.getApplication();
        // Entries are kept in order of delivery, and the final assertion compares the whole list,
        // so an extra or repeated broadcast fails the test.
        List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter(PREFIX + "CHANGE_BUTTON_POS");
        filter.addAction(PREFIX + "RETURN_BUTTON_POS");
        LocalBroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction().substring(PREFIX.length()));
            }
        }, filter);
        // NEW_TASK and CLEAR_TOP are set as for a start from outside an activity, and the same
        // intent is reused for the second run.
        Intent intent = new Intent(app, FloatingButtonPosChangeConfirmActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // OK with "do not show again": the new position is kept and the question is not asked again
        FloatingButtonPosChangeConfirmActivity activity = Robolectric
                .buildActivity(FloatingButtonPosChangeConfirmActivity.class, intent).setup().get();
        // Idle so that the dialog shown during setup exists before ShadowDialog.getLatestDialog
        // reads it.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(com.welsaro.floatingbutton.R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(com.welsaro.floatingbutton.R.string.floating_button_position_change_confirm),
                message.getText().toString());
        // The option is ticked by clicking its row, not the checkbox view itself.
        dialog.findViewById(com.welsaro.floatingbutton.R.id.checkbox_group).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The key is read with default true, so false comes only from the ticked option.
        assertFalse(AppSettings.getInstance().prefs.getBoolean("UpdateFloatingButtonPositionDlg", true));

        // Cancel: the button goes back to where it was
        Robolectric.buildActivity(FloatingButtonPosChangeConfirmActivity.class, intent).setup();
        // The second run shows a new dialog, and that dialog is the latest one the shadow knows.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // OK produced CHANGE_BUTTON_POS and Cancel produced RETURN_BUTTON_POS, in that order and
        // nothing else.
        assertEquals(List.of("CHANGE_BUTTON_POS", "RETURN_BUTTON_POS"), received);
    }
}
