package app.ui.input;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.floatingbutton.R;

/**
 * End-icon behaviour of a dropdown field: the arrow icon (or a tap on the field) opens and closes
 * the AutoCompleteTextView's list, and the arrow fades out and back in when it flips.
 */
public final class DropdownMenuEndIconDelegate extends EndIconDelegate {
    public final int fadeInDuration;
    public final int fadeOutDuration;
    public final TimeInterpolator fadeInterpolator;

    public AutoCompleteTextView autoCompleteTextView;
    /** Whether the EditText has focus. */
    public boolean focused;
    /** Set when the list was just dismissed, so the tap that dismissed it does not reopen it. */
    public boolean justDismissed;
    /** When the list was last dismissed; the window of a dismissing tap is 300 ms. */
    public long lastDismissTime = Long.MAX_VALUE;
    /** Whether the arrow points up (list open). */
    public boolean iconChecked;
    /** Fades the arrow back in; started when the fade-out ends. */
    public ValueAnimator dropAnimator;
    public ValueAnimator fadeOutAnimator;

    public DropdownMenuEndIconDelegate(TextInputLayout inputLayout) {
        super(inputLayout);
        fadeInDuration = MotionUtils.resolveThemeDuration(inputLayout.getContext(),
                R.attr.motionDurationShort3, 67);
        fadeOutDuration = MotionUtils.resolveThemeDuration(inputLayout.getContext(),
                R.attr.motionDurationShort3, 50);
        fadeInterpolator = MotionUtils.resolveThemeInterpolator(inputLayout.getContext(),
                R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);
    }

    @Override
    public final void setUp() {
        dropAnimator = createAlphaAnimator(fadeInDuration, 0, 1);
        fadeOutAnimator = createAlphaAnimator(fadeOutDuration, 1, 0);
        fadeOutAnimator.addListener(new AnimationEndListener(this));
    }

    @Override
    public final void setEditText(EditText editText) {
        autoCompleteTextView = (AutoCompleteTextView) editText;
        autoCompleteTextView.setOnTouchListener(new ForwardingTouchListener(0, this));
        autoCompleteTextView.setOnDismissListener(new DropdownDismissListener(this));
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return new SettingsClickListener(0, this);
    }

    @Override
    public final View.OnFocusChangeListener getEditTextFocusListener() {
        return new DropdownFocusChangeListener(this);
    }

    @Override
    public final boolean isIconChecked() {
        return iconChecked;
    }

    /**
     * Opens the list when it is closed and closes it when it is open. A tap right after the list
     * was dismissed only clears justDismissed.
     */
    public final void toggleDropdown() {
        if (autoCompleteTextView == null) {
            return;
        }
        long sinceDismiss = System.currentTimeMillis() - lastDismissTime;
        if (sinceDismiss < 0 || sinceDismiss > 300) {
            justDismissed = false;
        }
        if (!justDismissed) {
            animateDropdown(!iconChecked);
            if (iconChecked) {
                autoCompleteTextView.requestFocus();
                autoCompleteTextView.showDropDown();
            } else {
                autoCompleteTextView.dismissDropDown();
            }
        } else {
            justDismissed = false;
        }
    }

    /**
     * Flips the arrow: it fades out, takes the new state, then fades back in. No change, no
     * animation.
     */
    public final void animateDropdown(boolean checked) {
        if (iconChecked != checked) {
            iconChecked = checked;
            dropAnimator.cancel();
            fadeOutAnimator.start();
        }
    }

    public final ValueAnimator createAlphaAnimator(int duration, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(fadeInterpolator);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                endIconView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        return animator;
    }
}
