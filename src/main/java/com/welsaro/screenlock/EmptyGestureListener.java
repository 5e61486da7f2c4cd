/*
 * Implements every GestureDetector.OnGestureListener callback as a method that does nothing and
 * returns false. This lets a GestureDetector be built when only its double-tap listener is used,
 * as in the block view.
 */
package com.welsaro.screenlock;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class EmptyGestureListener implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEv, MotionEvent currentEv, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent downEv, MotionEvent currentEv, float velocityX, float velocityY) {
        return false;
    }
}
