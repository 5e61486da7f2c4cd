/*
 * Routes a click on a row to one of three actions chosen by kind, and casts target and payload to
 * the types that kind requires. For kind 0 it closes an overlay on the chooser activity and opens
 * the chooser for the clicked item. For kind 1 it either opens the icon picker or removes the
 * clicked icon from the list. Any other kind reads a BoomMenuPage through the carousel's listener:
 * in edit mode it opens the item editor or the chooser, and otherwise it runs the item's action
 * and may redraw the page. The position given at construction is the item index for every kind but
 * 1.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import app.camera.MultiCallback2;
import app.util.AppSettings;
import boommenu.CarouselView;
import boommenu.BoomMenuItemList;
import boommenu.BoomMenuPage;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.screenlock.BoomMenuItemEditVariantActivity;
import com.welsaro.screenlock.MultipleIconsSettingActivity;
import com.welsaro.screenlock.item.BoomMenuItem;

/**
 * Handles clicks for three kinds of rows. kind 0 means target is an IconChooserActivity and
 * payload a BoomMenuItem. kind 1 means target is a DraggableIconAdapter and payload its
 * IconViewHolder. Any other kind means target is a CarouselView and payload a BoomMenuItem.
 */
public final class BoomMenuItemClickListener implements View.OnClickListener {
  /**
   * Selects the branch in onClick; any value other than 0 or 1 falls to the carousel branch, so
   * the target must then be a CarouselView.
   */
  public final int kind;
  public final Object target;
  public final int position;
  public final Object payload;

  public BoomMenuItemClickListener(int position, int kind, Object target, Object payload) {
      this.kind = kind;
      this.target = target;
      this.position = position;
      this.payload = payload;
  }

  @Override
  public final void onClick(View view) {
      // For kind 0 and the carousel branch this is the index passed on; kind 1 replaces it with
      // the holder's current position.
      int pos = position;
      switch (kind) {
          case 0: {
              IconChooserActivity activity = (IconChooserActivity) target;
              BoomMenuItem item = (BoomMenuItem) payload;
              activity.dismissOverlay();
              // The overlay is dismissed before the chooser starts; pos, the chooser type and the
              // item are handed on together with the value 4000.
              BoomMenuChooserActivity.launchChooserWithItem(activity, activity.chooserType, pos, 4000, item);
              break;
          }

          case 1: {
              MultipleIconsSettingActivity.DraggableIconAdapter adapter = (MultipleIconsSettingActivity.DraggableIconAdapter) target;
              MultipleIconsSettingActivity.DraggableIconAdapter.IconViewHolder holder = (MultipleIconsSettingActivity.DraggableIconAdapter.IconViewHolder) payload;
              MultipleIconsSettingActivity activity = adapter.activityRef.get();
              // Nothing happens once the activity is gone, or when the holder has no
              // binding adapter position.
              pos = holder.getBindingAdapterPosition();
              if (activity != null && pos >= 0) {
                  IconInfo icon = null;
                  try {
                      // An index that no longer fits the list, or any other failure of get, leaves
                      // icon null, so the click does nothing.
                      icon = adapter.items.get(pos);
                  } catch (Exception ignored) {}

                  if (icon != null) {
                      // A key of -1 marks the entry that opens the icon picker, not an icon to
                      // remove.
                      if (icon.mKey == -1) {
                          IconPickerActivity.startIconPicker(activity, 1000, 6, null);
                      } else {
                          // Removal acts on the activity's iconAdapter field, not on the adapter
                          // this listener holds; when that field is null nothing is removed.
                          MultipleIconsSettingActivity.DraggableIconAdapter iconAdapter = activity.iconAdapter;
                          if (iconAdapter != null) {
                              iconAdapter.items.remove(pos);
                              // notifyItemRemoved follows the list removal at the same index so
                              // only that row changes; then the finish button is refreshed and
                              // scrollBeforeExit is set.
                              iconAdapter.notifyItemRemoved(pos);
                              activity.updateFinishButton();
                              activity.scrollBeforeExit = true;
                          }
                      }
                  }
              }
              break;
          }

          default: {
              CarouselView adapter = (CarouselView) target;
              BoomMenuItem item = (BoomMenuItem) payload;
              CarouselView.MenuItemListener listener = adapter.listener;
              if (listener != null) {
                  // The carousel's columns value is what goes on as the page index to the editor
                  // and to performAction.
                  int page = adapter.columns;

                  // The listener must be a MultiCallback2 whose target is a BoomMenuPage, or these
                  // casts throw.
                  BoomMenuPage menuPage = (BoomMenuPage) ((MultiCallback2) listener).target;
                  // When floating is true, a click opens the editor or the chooser; when false, it
                  // runs the item.
                  boolean isEditMode = menuPage.floating;
                  int floatingMode = menuPage.mode;
                  int anchor = menuPage.anchor;
                  Context context = menuPage.context;
                  BoomMenuItemList menuItemList = menuPage.menuData;

                  if (isEditMode) {
                      // A real item in edit mode opens the editor only when the page's context is
                      // a BoomMenuEditActivity; in any other context the click has no effect.
                      if (!item.isPlaceholder()) {
                          if (context instanceof BoomMenuEditActivity) {
                              BoomMenuEditActivity editActivity = (BoomMenuEditActivity) context;
                              boolean isFolder = item.type == 4;
                              String backgroundImagePath = editActivity.themeImagePath;
                              // The theme color keeps its RGB but takes its alpha from the
                              // background image: an alpha of 0.5 gives 127, since the cast
                              // truncates 127.5.
                              int primaryColor = Color.argb((int) (editActivity.backgroundImage.getAlpha() * 255.0F), Color.red(editActivity.themeColor), Color.green(editActivity.themeColor), Color.blue(editActivity.themeColor));
                              int textColor = editActivity.themeColorIndex;
                              Intent intent = new Intent(editActivity, BoomMenuItemEditVariantActivity.class);
                              intent.putExtra("folder", isFolder);
                              intent.putExtra("defBoomMenuItem", item);
                              intent.putExtra("fromBoomMenuId", menuPage.settingsId);
                              intent.putExtra("fromBoomMenuBkImage", backgroundImagePath);
                              intent.putExtra("fromBoomMenuPageIndex", page);
                              intent.putExtra("fromBoomMenuItemIndex", pos);
                              intent.putExtra("themePrimaryColor", primaryColor);
                              intent.putExtra("themePrimaryTextColor", textColor);
                              // 3000 is the request code that comes back with the editor's result.
                              editActivity.startActivityForResult(intent, 3000);
                          }
                      } else {
                          // Counts empty slots, null or placeholder, among the first itemCount
                          // entries: for [A, placeholder, null, B] with itemCount 4 the count is
                          // 2, which is passed to the chooser with the clicked position.
                          int count = 0;
                          for (int i = 0; i < menuItemList.itemCount; i++) {
                              BoomMenuItem menuItem = menuItemList.items.get(i);
                              if (menuItem == null || menuItem.isPlaceholder()) {
                                  count++;
                              }
                          }
                          BoomMenuChooserActivity.launchChooser(context, anchor, floatingMode, pos, count);
                      }
                  } else {
                      // resolveAction is passed to performAction. For type 2 it depends on
                      // item.customId, and values 42, 43 and 44 follow the current settings.
                      boolean resolveAction;
                      if (item.type == 2) {
                          switch (item.customId) {
                              case 1:
                              case 2:
                              case 4:
                              case 5:
                              case 6:
                              case 21:
                              case 23:
                              case 24:
                              case 25:
                              case 26:
                              case 27:
                              case 28:
                              case 29:
                              case 30:
                              case 31:
                              case 32:
                              case 33:
                              case 35:
                              case 36:
                              case 37:
                              case 41: {
                                  resolveAction = false;
                                  break;
                              }
                              case 42: {
                                  resolveAction = !AppSettings.get().isSwitchOne();
                                  break;
                              }
                              case 43: {
                                  resolveAction = !AppSettings.get().isSwitchTwo();
                                  break;
                              }
                              case 44: {
                                  resolveAction = AppSettings.get().getLayoutMode() != 1;
                                  break;
                              }
                              default: {
                                  resolveAction = true;
                                  break;
                              }
                          }
                      } else if (!item.isPlaceholder()) {
                          int actionType = item.type;
                          resolveAction = actionType == 1 || actionType == 3 || actionType != 4;
                      } else {
                          resolveAction = false;
                      }

                      int centerX, centerY;
                      // Type 4, which the edit branch treats as a folder, uses the clicked view's
                      // on-screen center: a view at (100, 200) measuring 80 by 60 gives (140,
                      // 230). Other types pass the page's item width and height in those two
                      // arguments.
                      if (item.type == 4) {
                          int[] location = new int[2];
                          view.getLocationOnScreen(location);
                          centerX = location[0] + view.getMeasuredWidth() / 2;
                          centerY = location[1] + view.getMeasuredHeight() / 2;
                      } else {
                          centerX = menuPage.itemWidth;
                          centerY = menuPage.itemHeight;
                      }
                      boolean dimmed = item.performAction(context, menuPage.anchor, resolveAction, 0L, null, centerX, centerY, context.toString(), menuPage.settingsId, page, pos);

                      // A true result from performAction redraws every item of the page adapter.
                      if (dimmed) {
                          menuPage.menuAdapter.notifyDataSetChanged();
                      }

                      // A placeholder of any type but 2 first runs performAction with
                      // resolveAction false, then opens the chooser with the current count of
                      // empty slots.
                      if (item.type != 2) {
                          if (item.isPlaceholder()) {
                              int count = 0;
                              for (int i = 0; i < menuItemList.itemCount; i++) {
                                  BoomMenuItem menuItem = menuItemList.items.get(i);
                                  if (menuItem == null || menuItem.isPlaceholder()) {
                                      count++;
                                  }
                              }
                              BoomMenuChooserActivity.launchChooser(context, anchor, floatingMode, pos, count);
                          }
                      }
                  }
              }
              break;
          }
      }
  }
}
