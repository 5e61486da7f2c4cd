/*
 * Click handler for BoomMenuEditActivity chosen by n. n 0 removes one page, and any other n passes
 * the view to onThemeClick.
 */
package app.ui;

import android.view.View;

public final class DecrementClickListener implements View.OnClickListener {
    public DecrementClickListener(BoomMenuEditActivity ctx_, int ctxType) {
        x = ctx_;
        n = ctxType;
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
                // pageCount drops first so the visibility update and setupPages see the new count;
                // scrollBeforeExit is set last.
                x.pageCount--;
                x.updateLastPageVisibility();
                x.setupPages(x.pageCount, false);
                x.updatePageButtons();
                x.scrollBeforeExit = true;
                break;
        }
    }
}
