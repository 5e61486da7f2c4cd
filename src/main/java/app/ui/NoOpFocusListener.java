/*
 * Focus listener whose handler has no body, so focus changes on its view cause nothing.
 */
package app.ui;

import android.view.View;

public final class NoOpFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(final View v_, final boolean hasFocus_) {
        // focus changes are ignored
    }
}
