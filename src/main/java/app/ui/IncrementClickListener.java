/*
 * Click handler for BoomMenuEditActivity chosen by n. n 0 adds a page and rebuilds the page setup,
 * and any other n passes the view to onThemeClick.
 */
package app.ui;

import android.view.View;

public final class IncrementClickListener implements View.OnClickListener {
    public IncrementClickListener(BoomMenuEditActivity x_, int n_) {
        x = x_;
        n = n_;
    }
    public final int n;
    public final BoomMenuEditActivity x;
    @Override
    public final void onClick(View v_) {
        switch (n) {
            default:
                BoomMenuEditActivity.onThemeClick(x, v_);
                break;
            case 0:
                // The count rises first, so setupPages receives the updated pageCount and the
                // button refresh follows it.
                x.pageCount++;
                x.updateLastPageVisibility();
                x.setupPages(x.pageCount, false);
                x.updatePageButtons();
                x.scrollBeforeExit = true;
                break;
        }
    }
}
