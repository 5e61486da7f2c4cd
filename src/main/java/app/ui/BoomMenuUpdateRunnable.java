/*
 * Runs one deferred UI update chosen by kind. Kind 0 refreshes the sound screen and uses position
 * as the slider's maximum. Any other kind empties one carousel slot: it writes a placeholder
 * there, reindexes the list, saves it when the list is attached, and redraws the carousel.
 */
package app.ui;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.AppUtils;
import boommenu.CarouselView;
import boommenu.BoomMenuItemList;

import com.welsaro.screenlock.item.BoomMenuItem;

public final class BoomMenuUpdateRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final int position;

    public BoomMenuUpdateRunnable(int position, Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

  @Override
  public final void run() {
      int pos = position;
      switch (kind) {
          case 0: {
              SoundEffectFragment.SoundHandler soundHandler = (SoundEffectFragment.SoundHandler) target;
              SoundEffectFragment fragment = soundHandler.fragment;
              fragment.soundNameButton.setText(fragment.soundName);
              // The range is set before the value, so the volume is checked against the new bounds
              // of 0 to pos.
              fragment.volumeSlider.setValueFrom(0.0F);
              fragment.volumeSlider.setValueTo(pos);
              fragment.volumeSlider.setValue(fragment.volume);
              break;
          }

          default: {
              CarouselView adapter = (CarouselView) target;
              Intent intent = new Intent("com.welsaro.floatingbutton.BoomMenuEditActivity.action.NOTIFY_DATA_CHANGED");
              LocalBroadcastManager.getInstance(AppUtils.appContext).sendBroadcast(intent);
              BoomMenuItemList menuItemList = adapter.items;
              BoomMenuItem placeholder = BoomMenuItem.createPlaceholder(pos);
              // pos must be a valid index of items, because set replaces that entry and throws
              // otherwise.
              menuItemList.items.set(pos, placeholder);
              // Reindexing runs over the whole list after the replacement, so both the save and
              // the redraw see the updated indices.
              BoomMenuItemList.reindex(menuItemList.items);
              // Only a list in attached mode is saved, after the items are reindexed.
              if (menuItemList.attachedMode) {
                  menuItemList.save();
              }
              adapter.notifyDataSetChanged();

              break;
          }
      }
  }
}
