package app.ui.input;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.floatingbutton.R;

/**
 * Base of the end-icon behaviours of a TextInputLayout (clear text, password toggle, dropdown
 * menu). It keeps the layout and its end icon view, and declares the hooks a behaviour overrides;
 * each hook does nothing here.
 */
public abstract class EndIconDelegate {
    public final TextInputLayout inputLayout;
    public final CheckableImageButton endIconView;

    public EndIconDelegate(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
        this.endIconView = inputLayout.findViewById(R.id.text_input_end_icon);
    }

    public void setUp() {
    }

    public void postRefresh() {
    }

    public int getIconRes() {
        return 0;
    }

    public int getContentDescriptionRes() {
        return 0;
    }

    public void onClearVisibilityChange(boolean visible) {
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    public void setEditText(EditText editText) {
    }

    public void onAttach() {
    }

    public View.OnFocusChangeListener getEditTextFocusListener() {
        return null;
    }

    public View.OnFocusChangeListener getFocusChangeListener() {
        return null;
    }

    public boolean isIconChecked() {
        return false;
    }

    /** Gives the end icon view this behaviour's checked state and redraws the icon. */
    public final void refreshState() {
        endIconView.setChecked(isIconChecked());
        inputLayout.refreshEndIconDrawableState();
    }
}
