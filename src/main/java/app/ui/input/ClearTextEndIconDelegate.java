/*
 * Shows and hides a text field's clear-text end icon, fading and scaling it in and fading it out
 * as focus and text change. setUp must run before animateClearIcon, because it builds showAnimator
 * (a scale from 0.8 to 1 played with a fade from 0 to 1) and hideAnimator (a fade from 1 to 0).
 * The editText set through setEditText drives isClearIconVisible. One MultiActionClickListener and
 * one ClearTextFocusChangeListener serve every click and focus hook. Clicking the icon clears the
 * text through action 0 of that click listener.
 */
package app.ui.input;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.floatingbutton.R;

import anim.MultiUpdateListener;
import app.camera.ActionRunnable;

/// Icon toggles visibility when the user types.
public final class ClearTextEndIconDelegate extends EndIconDelegate {
    public final MultiActionClickListener clickListener = new MultiActionClickListener(0, this);
    /**
     * The same instance is returned for both the end icon's focus hook and the edit text's focus
     * hook.
     */
    public final ClearTextFocusChangeListener focusListener = new ClearTextFocusChangeListener(this);
    public final TimeInterpolator linearInterpolator;
    public final TimeInterpolator emphasizedInterpolator;
    public final int shortDuration;
    public final int longDuration;

    /**
     * Null until setEditText runs; isClearIconVisible returns false while it is null.
     */
    public EditText editText;
    /**
     * Both animators stay null until setUp builds them, so animateClearIcon must not be called
     * before setUp.
     */
    public AnimatorSet showAnimator;
    public ValueAnimator hideAnimator;

    public ClearTextEndIconDelegate(@NonNull TextInputLayout inputLayout) {
        super(inputLayout);
        // Durations are in milliseconds from the theme attribute; 100 and 150 are the fallbacks
        // used when the theme does not resolve it.
        shortDuration = MotionUtils.resolveThemeDuration(
                inputLayout.getContext(),
                R.attr.motionDurationShort3,
                100
        );
        longDuration = MotionUtils.resolveThemeDuration(
                inputLayout.getContext(),
                R.attr.motionDurationShort3,
                150
        );
        linearInterpolator = MotionUtils.resolveThemeInterpolator(
                inputLayout.getContext(),
                R.attr.motionEasingLinearInterpolator,
                AnimationUtils.LINEAR_INTERPOLATOR
        );
        emphasizedInterpolator = MotionUtils.resolveThemeInterpolator(
                inputLayout.getContext(),
                R.attr.motionEasingEmphasizedInterpolator,
                AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR
        );
    }

    @Override
    public final void onAttach() {
        // Animates only while the layout has no suffix text. onClearVisibilityChange returns
        // early in exactly that case.
        if (inputLayout.getSuffixText() == null) {
            animateClearIcon(isClearIconVisible());
        }
    }

    @Override
    public final int getContentDescriptionRes() {
        return R.string.clear_text_end_icon_content_description;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.mtrl_ic_cancel;
    }

    @NonNull
    @Override
    public final View.OnFocusChangeListener getFocusChangeListener() {
        return focusListener;
    }

    @NonNull
    @Override
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    @NonNull
    @Override
    public final View.OnFocusChangeListener getEditTextFocusListener() {
        return focusListener;
    }

    @Override
    public final void setEditText(@Nullable EditText editText) {
        this.editText = editText;
        // Brings the icon in line with the new field at once, with no animation; a null field
        // hides it.
        inputLayout.setEndIconVisible(isClearIconVisible());
    }

    @Override
    public final void onClearVisibilityChange(boolean visible) {
        if (inputLayout.getSuffixText() == null) {
            return;
        }
        animateClearIcon(visible);
    }

    @Override
    public final void setUp() {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(.8f, 1);
        scaleAnimator.setInterpolator(emphasizedInterpolator);
        scaleAnimator.setDuration(longDuration);
        // MultiUpdateListener with action 1 receives each scale value from 0.8 to 1.
        scaleAnimator.addUpdateListener(new MultiUpdateListener(1, this));

        ValueAnimator opacityAnimator = ValueAnimator.ofFloat(0, 1);
        opacityAnimator.setInterpolator(linearInterpolator);
        opacityAnimator.setDuration(shortDuration);
        opacityAnimator.addUpdateListener(new EndIconAlphaListener(this));

        showAnimator = new AnimatorSet();
        // An AnimatorSet playing together lasts as long as its longest child, so with the fallback
        // durations the show set runs 150 ms, while its fade finishes at 100 ms.
        showAnimator.playTogether(scaleAnimator, opacityAnimator);
        showAnimator.addListener(new ShowAnimatorListener(this));

        // The local variable is reused for the hide fade; the show set keeps its own reference to
        // the first fade animator.
        opacityAnimator = ValueAnimator.ofFloat(1, 0);
        opacityAnimator.setInterpolator(linearInterpolator);
        opacityAnimator.setDuration(shortDuration);
        opacityAnimator.addUpdateListener(new EndIconAlphaListener(this));

        hideAnimator = opacityAnimator;
        opacityAnimator.addListener(new HideAnimatorListener(this));
    }

    @Override
    public final void postRefresh() {
        if (editText != null) {
            // Posts ActionRunnable action 10 to run later on the field's UI thread; without a
            // field nothing is posted.
            editText.post(new ActionRunnable(10, this));
        }
    }

    public final void animateClearIcon(boolean visible) {
        boolean isCurrentlyVisible = inputLayout.isEndIconVisible();
        // True when the requested visibility equals the end icon's visibility. The animator is
        // then started and ended at once, so it jumps to its final values.
        boolean changed = visible == isCurrentlyVisible;
        // A show request while the show set is already running does nothing, so repeated calls do
        // not restart it. A hide request always cancels the show set and starts the hide fade
        // again. For example, if the icon is already visible and visible is true, the set starts
        // and ends at once, which snaps scale and alpha to 1. If the icon is hidden, it animates
        // up from 0.8 and 0.
        if (visible && !showAnimator.isRunning()) {
            hideAnimator.cancel();
            showAnimator.start();
            if (changed) {
                showAnimator.end();
            }
        } else if (!visible) {
            showAnimator.cancel();
            hideAnimator.start();
            if (changed) {
                hideAnimator.end();
            }
        }
    }

    public final boolean isClearIconVisible() {
        // True only when a field exists, focus is on the field or on the icon view, and the text
        // has at least one character; a focused but empty field gives false.
        return editText != null
                && (editText.hasFocus() || endIconView.hasFocus())
                && editText.getText().length() > 0;
    }
}
