package app.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationEndListener.
 *
 * <p>Animation.AnimationListener that, when the animation ends, hides the animated view,
 * shows the result view and, if enabled, the action view of the owning activity.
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
        activity.animatedView.setVisibility(View.INVISIBLE);
        activity.resultView.setVisibility(View.VISIBLE);
        // When showActionView is false, actionView is left in whatever state it already has.
        if (activity.showActionView) {
            activity.actionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
