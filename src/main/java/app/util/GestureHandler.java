/*
 * Wraps an Android GestureDetector and forwards its callbacks to one GestureListener that may be
 * null, using defaults when it is. Fling events become swipes in one of four directions, but only
 * if the fling arrives within 300 ms of the last touch down recorded in onDown. Double-tap
 * callbacks are attached only when the constructor flag is set, and that flag also changes what
 * onSingleTapUp reports. Callers must feed touch events to the detector field themselves.
 */
package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public final class GestureHandler {

    /**
     * Callback set supplied by the caller. Return values are passed back to GestureDetector as the
     * "handled" result of the matching event.
     */
    public interface GestureListener {
        void onTouch(MotionEvent event);
        boolean onDown(MotionEvent e);
        void onShowPress2();
        boolean onScroll2(MotionEvent e2);
        void onSwipeLeft();
        void onSwipeRight();
        void onSwipeUp();
        void onSwipeDown();
        boolean onFlingComplete();
        void onLongPress2();
        boolean shouldHandleSingleTapUp();
        boolean onSingleTapConfirmed2();
        boolean onDoubleTap2();
        boolean onDoubleTapEvent2();
    }

    public final GestureListener listener;
    public final GestureDetector detector;
    public final boolean doubleTapEnabled;

    /**
     * The listener may be null, and every callback checks for it. A null listener makes onDown
     * return true and the other boolean callbacks return false, except onFling.
     */
    public GestureHandler(@NonNull Context context, GestureListener listener, boolean isDoubleTapEnabled) {
        this.listener = listener;
        this.detector = new GestureDetector(context,
                new GestureDetector.OnGestureListener() {
                    // Wall-clock time of the latest onDown, or 0 before any touch. onFling reads
                    // it to measure how long the gesture took.
                    private long downTime = 0;

                    @Override
                    public boolean onDown(MotionEvent e) {
                        downTime = System.currentTimeMillis();
                        return listener!=null? listener.onDown(e):true;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                        if(listener!=null) listener.onShowPress2();
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (listener != null) {
                            // This is called even when double tap is off, in which case its result
                            // is thrown away.
                            boolean handled = listener.shouldHandleSingleTapUp();
                            // without double tap detection a tap up is reported as a confirmed single tap
                            return !isDoubleTapEnabled ? listener.onSingleTapConfirmed2() : handled;
                        }
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return listener!=null? listener.onScroll2(e2):false;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        boolean handled = false;
                        try {
                            // Positive diffY means the finger moved down the screen and positive
                            // diffX means it moved right, because view coordinates grow toward the
                            // bottom right.
                            float diffY = e2.getY() - e1.getY();
                            float diffX = e2.getX() - e1.getX();

                            // only quick gestures (under 300 ms since touch down) count as swipes
                            if (System.currentTimeMillis() - downTime < 300) {
                                // Horizontal wins only when strictly larger. When both offsets are
                                // equal the vertical branch is taken. Example: diffX = 120 and
                                // diffY = -40 give a right swipe, while diffX = 30 and diffY = -30
                                // give an up swipe.
                                if (Math.abs(diffX) > Math.abs(diffY)) {
                                    // The checks only need some movement and some velocity, with
                                    // no distance or speed threshold beyond the time limit.
                                    if (Math.abs(diffX) > 0
                                            && Math.abs(velocityX) > 0) {
                                        if (listener != null) {
                                            if (diffX > 0) {
                                                listener.onSwipeRight();
                                            } else {
                                                listener.onSwipeLeft();
                                            }
                                        }
                                        handled = true;
                                    }
                                } else if (Math.abs(diffY) > 0
                                        && Math.abs(velocityY) > 0) {
                                    if (listener != null) {
                                        if (diffY > 0) {
                                            listener.onSwipeDown();
                                        } else {
                                            listener.onSwipeUp();
                                        }
                                    }
                                    handled = true;
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // When a listener is present, its onFlingComplete decides the result and
                        // the local handled flag is ignored. The flag is only returned when there
                        // is no listener.
                        return listener!=null? listener.onFlingComplete(): handled;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if(listener!=null) listener.onLongPress2();
                    }
                });
        this.doubleTapEnabled = isDoubleTapEnabled;
        // Without this listener GestureDetector does not report confirmed single taps or double
        // taps. onSingleTapUp then stands in for the single tap.
        if(isDoubleTapEnabled) {
            detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return listener!=null? listener.onSingleTapConfirmed2():false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return listener!=null? listener.onDoubleTap2():false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return listener!=null? listener.onDoubleTapEvent2():false;
                }
            });
        }
    }
}
