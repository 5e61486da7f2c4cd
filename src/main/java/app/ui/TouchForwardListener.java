package app.ui;

import android.view.MotionEvent;
import android.view.View;

import app.util.GestureHandler;

/**
 * Forwards touch events to the owner's gesture detector and tells the gesture
 * listener when a touch ends or is cancelled.
 */
public final class TouchForwardListener implements View.OnTouchListener {
    public final FakePowerOffActivity owner;

    public TouchForwardListener(FakePowerOffActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FakePowerOffActivity activity = this.owner;
        GestureHandler gh = activity.gestureDetector;
        boolean handled = gh.detector.onTouchEvent(event);
        // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL. The end of the touch is reported even
        // when the detector did not handle the event.
        if (event.getAction() == 1 || event.getAction() == 3) {
            GestureHandler.GestureListener listener = gh.listener;
            if (listener != null) {
                listener.onTouch(event);
            }
        }
        // The detector's result decides whether the touch is consumed.
        return handled;
    }
}
