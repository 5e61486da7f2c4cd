/*
 * Deletes one media file through MediaBrowserResultActivity, then updates that activity's list and
 * view by reading and writing its public fields directly. After the delete it removes the matching
 * entry. It closes the activity when nothing is left; otherwise it shows the list near the old
 * position and fades the controls back in.
 */
package app.ui;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Removes deleted item from list, updates view.
 */
public final class RemoveItemTask implements Runnable {
  public final MediaBrowserResultActivity activity;
  public final String fileName;
  public final int position;

  public RemoveItemTask(MediaBrowserResultActivity activity, String fileName, int position) {
    this.activity = activity;
    this.fileName = fileName;
    this.position = position;
  }

  @Override
  public void run() {
    MediaBrowserResultActivity activity = this.activity;
    // A null list skips everything, including the delete itself.
    if (activity.items != null) {
      String filePath = fileName;
      activity.performDelete(filePath);
      ArrayList<MediaBrowserResultActivity.MediaItem> items = activity.items;

      // Remove this item from list
      if (!TextUtils.isEmpty(filePath)) {
        int index = -1;
        for (int i = 0; i < items.size(); ++i) {
          MediaBrowserResultActivity.MediaItem item = items.get(i);
          // Matching ignores case and stops at the first hit, so only one entry is removed even if
          // several share the path.
          if (filePath.equalsIgnoreCase(item.path)) {
            index = i;
            break;
          }
        }
        if (index >= 0) {
          items.remove(index);
        }
      }

      if (items.size() <= 0) {
        // Simply exit if all items are deleted
        activity.finish();
      } else {
        // Clamped to the last index: deleting position 4 of 5 leaves 4 items, so min(4, 3) shows
        // index 3.
        int newPosition = Math.min(position, (items.size() - 1));
        activity.showItems(newPosition, items);

        // Fade in widgets.
        activity.fadeInView(activity.buttonGroup);
        activity.fadeInView(activity.focusBorder);
        if (activity.isVideo) {
          activity.fadeInView(activity.playVideoButton);
        }
        activity.reserved = false;
      }
    }
  }
}
