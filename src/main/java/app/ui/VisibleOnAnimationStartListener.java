/*
 * Makes the result screen's button group visible as soon as an animation starts, so it shows while
 * the animation runs; the end and repeat events are ignored.
 */
package app.ui;

import android.view.animation.Animation;

/**
 * Shows the button group when the animation starts.
 */
public final class VisibleOnAnimationStartListener implements Animation.AnimationListener {
    public final MediaBrowserResultActivity owner;

    public VisibleOnAnimationStartListener(MediaBrowserResultActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {
        MediaBrowserResultActivity activity = this.owner;
        activity.buttonGroup.setVisibility(0); // VISIBLE
    }
}
