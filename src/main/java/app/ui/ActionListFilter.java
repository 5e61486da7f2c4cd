/*
 * Filters one category's action list by label for the chooser screen. performFiltering builds a
 * new list from the adapter's full sourceItems. publishResults then swaps that list into the
 * adapter's displayed items, redraws the rows and retitles the matching tab with the match count.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.Filter;

import com.google.android.material.tabs.TabLayout;
import com.welsaro.screenlock.item.BoomMenuItem;

import java.util.ArrayList;
import java.util.Collection;

public final class ActionListFilter extends Filter {
    public final BoomMenuChooserActivity.ActionListAdapter adapter;

    public ActionListFilter(BoomMenuChooserActivity.ActionListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        // A fresh list is built on each pass, so the adapter's displayed items are only touched in
        // publishResults.
        ArrayList<BoomMenuItem> filteredList = new ArrayList<>();
        if (TextUtils.isEmpty(charSequence)) {
            filteredList.addAll(adapter.sourceItems);
        } else {
            for (BoomMenuItem row : adapter.sourceItems){
                String label = row.getLabel();
                // The match is a case-insensitive substring test, so the query "CaM" matches the
                // label "Camera". Rows with an empty label never match a non-empty query.
                if (!TextUtils.isEmpty(label) && label.toLowerCase().contains(charSequence.toString().toLowerCase())){
                    filteredList.add(row);
                }
            }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = filteredList;
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.items.clear();
        adapter.items.addAll((Collection) filterResults.values);
        adapter.notifyDataSetChanged();

        BoomMenuChooserActivity chooser = adapter.activityRef.get();
        if (chooser != null) {
            int index = chooser.categories.indexOf(adapter.category);
            if (index >= 0) {
                TabLayout.Tab tab = chooser.tabLayout.getTabAt(index);
                if (tab != null) {
                    // An empty query passes -1, which makes updateTabTitle show the bare category
                    // name without a count.
                    if (TextUtils.isEmpty(charSequence)) {
                        chooser.updateTabTitle(tab, adapter.category, -1);
                    } else {
                        chooser.updateTabTitle(tab, adapter.category, adapter.getItemCount());
                    }
                }
            }
        }
    }
}
