/*
 * Handles one click on the edit screen: kind 0 lowers the item count by one and refreshes the
 * layout, and every other kind passes the view to onThemeClick.
 */
package app.ui;

import android.view.View;

/**
 * kind 0 removes one page item; every other kind forwards to onThemeClick.
 */
public final class CounterClickListener implements View.OnClickListener {
  public final int kind;
  public final BoomMenuEditActivity owner;

    public CounterClickListener(BoomMenuEditActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

  @Override
  public final void onClick(View view) {
      switch (kind) {
          default: {
              BoomMenuEditActivity.onThemeClick(owner, view);
              break;
          }

          case 0: {
              BoomMenuEditActivity activity = owner;
              int newCount = activity.itemCount - 1;
              activity.itemCount = newCount;
              // The old count goes first and the new one second: starting from 5 items this calls
              // updateSpanCount(5, 4).
              activity.updateSpanCount(newCount + 1, newCount);
              activity.updatePageButtons();
              activity.scrollBeforeExit = true;
              break;
          }
      }
  }
}
