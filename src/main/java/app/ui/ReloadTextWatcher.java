/*
 * Watches a text field on the lock options screen; each change re-runs name validation and marks
 * the options as changed, while the before and after callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class ReloadTextWatcher implements TextWatcher {

    public final LockOptionsFragment owner;

    public ReloadTextWatcher(LockOptionsFragment outer) {
        this.owner = outer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final LockOptionsFragment outer = owner;
        outer.updateNameValidation();
        outer.changed = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
