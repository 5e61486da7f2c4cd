/*
 * Sets BoomMenuChooserActivity's isSearching flag once its view gains focus; losing focus leaves
 * the flag as it is.
 */
package app.ui;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public FocusChangeListener(BoomMenuChooserActivity x_) {
        x = x_;
    }
    
    public final BoomMenuChooserActivity x;
    @Override
    public final void onFocusChange(View v_, boolean hasFocus_) {
        if (hasFocus_) {
            if (!x.isSearching) {
                x.isSearching = true;
            }
        }
    }
}
