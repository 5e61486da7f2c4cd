/*
 * A long press on the row tagged CHANGE_LANGUAGE inserts a SIMI_LAB row just above it in the
 * host's item list and refreshes the adapter. Long presses on other rows return false, so they are
 * not consumed.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.welsaro.screenlock.AdvancedSettingsListActivity;

import java.util.ArrayList;

/**
 * Shows the hidden lab entry on a long press of the language item.
 */
public final class LanguageItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final AdvancedSettingsListActivity host;

    public LanguageItemLongClickListener(AdvancedSettingsListActivity host) {
        this.host = host;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        AdvancedSettingsListActivity a = this.host;
        a.getClass();
        Object tag = view.getTag();
        if (!(tag instanceof String) || !((String) tag).equalsIgnoreCase("CHANGE_LANGUAGE")) {
            return false;
        }
        if (a.adapter != null) {
            ArrayList items = a.items;
            // The `contains` check means repeated long presses add the row only once. The press is
            // still consumed, returning true, even when the adapter is missing.
            if (!items.contains("SIMI_LAB")) {
                int idx = items.indexOf("CHANGE_LANGUAGE");
                if (idx >= 0) {
                    items.add(idx, "SIMI_LAB");
                    a.adapter.notifyDataSetChanged();
                }
            }
        }
        return true;
    }
}
