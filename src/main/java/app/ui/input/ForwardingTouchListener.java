/*
 * Handles touches for two kinds of target, chosen by action code. Code 0 toggles a dropdown end
 * icon when the finger lifts and returns false, so the event carries on. Any other code passes the
 * event to a BlockScreenService's gesture detector and returns that detector's answer.
 */
package app.ui.input;

import android.view.MotionEvent;
import android.view.View;

import com.welsaro.screenlock.BlockScreenService;

public final class ForwardingTouchListener implements View.OnTouchListener {
    public final Object target;
    public final int action;

    public ForwardingTouchListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Object obj = this.target;
        switch (this.action) {
            case 0:
                DropdownMenuEndIconDelegate dropdownMenuEndIconDelegate = (DropdownMenuEndIconDelegate) obj;
                // Only ACTION_UP (1) toggles. For a lift 200 ms after the last dismissal,
                // justDismissed stays true going into toggleDropdown. For a lift 500 ms later, or
                // a negative gap, the flag is cleared first.
                if (motionEvent.getAction() == 1) {
                    long currentTimeMillis = System.currentTimeMillis() - dropdownMenuEndIconDelegate.lastDismissTime;
                    if ((currentTimeMillis >= 0 && currentTimeMillis <= 300 ? 0 : 1) != 0) {
                        dropdownMenuEndIconDelegate.justDismissed = false;
                    }
                    dropdownMenuEndIconDelegate.toggleDropdown();
                    // After every toggle the flag is set again and the time is restamped, which
                    // starts a new 300 ms window.
                    dropdownMenuEndIconDelegate.justDismissed = true;
                    dropdownMenuEndIconDelegate.lastDismissTime = System.currentTimeMillis();
                }
                return false;
            default:
                return ((BlockScreenService) obj).gestureDetector.onTouchEvent(motionEvent);
        }
    }
}
