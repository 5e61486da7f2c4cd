package app.ui;

import android.view.View;

/** Focus listener that does nothing. */
public final class FocusChangeListener2 implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
    }
}
