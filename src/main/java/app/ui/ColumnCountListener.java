/*
 * Applies a column-count choice from a selection dialog to the boom menu editor. It updates the
 * label, works out the span count, resizes the layout and pushes the count to every page. The
 * listener is built with the index selected at the time, so picking that same index again changes
 * nothing.
 */
package app.ui;

import android.content.res.Resources;
import android.widget.TextView;

import app.base.BaseDialogFragment;
import app.util.BoomMenuLayout;
import boommenu.BoomMenuPage;

import com.welsaro.floatingbutton.R;

public final class ColumnCountListener implements BaseDialogFragment.ItemSelectListener {

    public final BoomMenuEditActivity outer;
    public final int column;

    public ColumnCountListener(BoomMenuEditActivity outer, int column) {
        this.outer = outer;
        this.column = column;
    }

    @Override
    public void onItemSelected(int which) {
        if (column == which) {
            // same choice, nothing to change
        } else {
            BoomMenuEditActivity activity = outer;
            String value = activity.columnOptions.get(which);
            ((TextView) activity.spanCountGroup.findViewById(R.id.name)).setText(value);
            // The automatic option stores -1 as the maximum and derives the count from the item
            // count: up to 3 items keep one column each, 4 to 9 items use 3, and more ask
            // BoomMenuLayout, so 7 items give 3 columns.
            if (value.equalsIgnoreCase(activity.getString(R.string.automatic_column))) {
                activity.maxSpanCount = -1;
                Resources res = activity.resources;
                int count = activity.itemCount;
                boolean landscape = activity.itemNameVisible;
                float width = activity.sizeScale;
                if (count > 3) {
                    if (count <= 9) {
                        count = 3;
                    } else {
                        count = BoomMenuLayout.getMaxColumns(res, landscape, width);
                    }
                }
                activity.spanCount = count;
            } else {
                // A numeric choice is parsed in base 10 and capped by the item count, so 5 columns
                // with 3 items gives 3.
                int setting = activity.maxSpanCount = Integer.valueOf(value, 10);
                activity.spanCount = Math.min(activity.itemCount, setting);
            }
            if (activity.spanCount > activity.itemCount) {
                activity.spanCount = activity.itemCount;
            }
            activity.updateLayoutSize();
            for (BoomMenuPage columnAdapter : activity.boomMenuPages) {
                columnAdapter.setColumnCount(activity.spanCount);
                columnAdapter.refresh();
            }
            activity.scrollBeforeExit = true;
        }
    }
}
