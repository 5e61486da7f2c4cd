/*
 * Keeps the row root, passed to RecyclerView.ViewHolder, and five child views that the caller
 * hands in, so the holder does no view lookup of its own.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for a row with icon, badge, title, arrow and subtitle.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
  public final ImageView iconView;
  public final ImageView badgeView;
  public final TextView titleView;
  public final ImageView arrowView;
  public final TextView subtitleView;
  /**
   * Starts at -1, below any valid adapter position, and is the only field outside code can
   * reassign.
   */
  public int selectedPosition = -1;

  public ItemViewHolder(RelativeLayout root, ImageView iconView, ImageView badgeView,
                 TextView titleView, ImageView arrowView, TextView subtitleView) {
    super(root);
    this.iconView = iconView;
    this.badgeView = badgeView;
    this.titleView = titleView;
    this.arrowView = arrowView;
    this.subtitleView = subtitleView;
  }
}
