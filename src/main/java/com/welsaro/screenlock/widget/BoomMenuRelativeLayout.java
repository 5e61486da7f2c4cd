/*
 * Watches Back key events passing through this layout while a listener is set. A press arms a
 * delayed runnable on the system long-press timeout. A release while longPressPending is still set
 * closes the floating shortcut service's current boom menu. Detaching clears the listener and any
 * pending runnable.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.activity.h_2;

import callbacks.KeyEventCallback;

import com.welsaro.screenlock.FloatingShortcutService;

public class BoomMenuRelativeLayout extends RelativeLayout {
    public KeyEventListener keyEventListener;
    public final Handler handler;
    /**
     * Set on Back down; a release closes the menu only while this is true.
     */
    public boolean longPressPending;
    public final h_2 longPressRunnable;

    public BoomMenuRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        longPressPending = false;
        // A no-argument Handler binds to the constructing thread's looper, so the runnable runs on
        // the thread that builds the view.
        handler = new Handler();
        longPressRunnable = new h_2(14, this);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Children see the event first, and their result is returned unchanged whether or not the
        // Back handling runs.
        boolean handled = super.dispatchKeyEvent(event);
        if (this.keyEventListener != null && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                longPressPending = true;
                // Removing before posting keeps only one runnable pending when key-down repeats
                // while Back is held.
                handler.removeCallbacks(longPressRunnable);
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            } else if (KeyEvent.ACTION_UP == event.getAction()) {
                if (this.longPressPending) {
                    // The listener must be a KeyEventCallback whose target is a
                    // FloatingShortcutService; any other type throws ClassCastException.
                    FloatingShortcutService service = (FloatingShortcutService) ((KeyEventCallback) this.keyEventListener).target;
                    service.closeBoomMenu(service.currentBoomMenu);
                }
            }
        }
        return handled;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        keyEventListener = null;
        // Stops the delayed runnable from firing on a detached view.
        handler.removeCallbacks(longPressRunnable);
    }

    public void setKeyEventLister(KeyEventListener listener) {
        keyEventListener = listener;
    }

    public interface KeyEventListener {
    }
}
