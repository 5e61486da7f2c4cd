/*
 * Handles taps in the account dialog's list. The tapped row becomes the adapter's selected
 * position, the positive button is enabled when that position is zero or more, and the list is
 * redrawn so only that row shows checked.
 */
package app.base;

import android.view.View;
import android.widget.AdapterView;

public final class AccountItemClickListener implements AdapterView.OnItemClickListener {
    public final AccountSyncDialog dialog;

    public AccountItemClickListener(AccountSyncDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountSyncDialog dialog = this.dialog;

        // Taps are ignored when no row view is given or the dialog has no adapter yet.
        if (view != null) {
            AccountSyncDialog.AccountAdapter adapter = dialog.adapter;

            if (adapter != null) {
                adapter.selectedPosition = position;
                if (adapter == null) {
                    dialog.setPositiveEnabled(false);
                } else {
                    boolean isSelected = position >= 0;
                    dialog.setPositiveEnabled(isSelected);
                }
                dialog.adapter.notifyDataSetChanged();
            }

        }
    }
}
