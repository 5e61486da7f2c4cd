package toggle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;

/**
 * The app's switch: a SwitchCompat whose thumb and track take one color when off (left) and another
 * when on (right). setupColors picks the colors when the view is made; subclasses override it to
 * choose their own.
 */
public class ToggleSwitchBase extends SwitchCompat {
    private int leftThumbColor;
    private int leftBackgroundColor;
    private int rightThumbColor;
    private int rightBackgroundColor;

    public ToggleSwitchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupColors();
    }

    /**
     * Off: the grey switch colors. On: the theme's primary color, the track at half strength.
     */
    public void setupColors() {
        Context context = getContext();
        int primaryColor = MaterialColors.getColor(context, R.attr.colorPrimary, Color.BLUE);
        leftThumbColor = ContextCompat.getColor(context, R.color.switch_button_foreground_off);
        leftBackgroundColor = ContextCompat.getColor(context, R.color.switch_button_background_off);
        rightThumbColor = primaryColor;
        rightBackgroundColor = (primaryColor & 0x00FFFFFF) | 0x80000000;
        applyColors();
    }

    public void setLeftThumbColorRes(int colorResId) {
        leftThumbColor = ContextCompat.getColor(getContext(), colorResId);
        applyColors();
    }

    public void setLeftBackgroundColorRes(int colorResId) {
        leftBackgroundColor = ContextCompat.getColor(getContext(), colorResId);
        applyColors();
    }

    public void setRightThumbColorRes(int colorResId) {
        rightThumbColor = ContextCompat.getColor(getContext(), colorResId);
        applyColors();
    }

    public void setRightBackgroundColorRes(int colorResId) {
        rightBackgroundColor = ContextCompat.getColor(getContext(), colorResId);
        applyColors();
    }

    /**
     * Sets the state and skips the thumb's slide, so the switch shows the new state at once.
     */
    public void setCheckedNoAnimation(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }

    private void applyColors() {
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        setThumbTintList(new ColorStateList(states, new int[]{rightThumbColor, leftThumbColor}));
        setTrackTintList(new ColorStateList(states, new int[]{rightBackgroundColor, leftBackgroundColor}));
    }
}
