package app.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationEndListener.
 *
 * <p>Animation.AnimationListener that, when the placeholder's fade-out ends, hides the
 * placeholder, shows the focus border and, for videos, the play button of the owning activity.
 */
public final class AnimationEndListener implements Animation.AnimationListener {
    public final MediaBrowserResultActivity.PageHolder holder;

    public AnimationEndListener(MediaBrowserResultActivity.PageHolder h) {
        this.holder = h;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        MediaBrowserResultActivity activity = holder.activity;
        // INVISIBLE rather than GONE keeps the animated view's layout space, so the result view
        // does not shift.
        activity.imageView.setVisibility(View.INVISIBLE);
        activity.focusBorder.setVisibility(View.VISIBLE);
        // For images, playVideoButton is left in whatever state it already has.
        if (activity.isVideo) {
            activity.playVideoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
