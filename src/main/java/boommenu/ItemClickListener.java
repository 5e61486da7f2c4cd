package boommenu;

import android.view.View;

import app.ui.BoomMenuUpdateRunnable;

/**
 * The delete button of a menu item in CarouselView's edit mode: the slot at position becomes a
 * placeholder (BoomMenuUpdateRunnable), posted on the item's view.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final CarouselView adapter;
    public final CarouselView.ViewHolder holder;
    public final int position;

    public ItemClickListener(CarouselView adapter, CarouselView.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        holder.itemView.post(new BoomMenuUpdateRunnable(position, adapter, 1));
    }
}
