package app.ui;

import android.view.View;

import app.util.AppUtils;

/** Opens the paid version in the store when clicked. */
public final class AdClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // Every click opens the store, whatever view was clicked.
        AppUtils.openPaidVersionStore();
    }
}
