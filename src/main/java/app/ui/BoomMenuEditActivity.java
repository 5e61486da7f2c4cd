/*
 * Hosts the editor for one boom menu or folder. onCreate loads the layout settings through
 * BoomMenuLayout and the theme through ThemeColors, then builds one to five BoomMenuPage views,
 * placing several of them in a BoomMenuPager. The user can change the item count, the number of
 * pages, columns, size, opacity, the visibility switches and the theme. Size, opacity, column,
 * visibility and theme edits are held in the fields below and on the pages until saveAndFinish
 * writes them to preferences, broadcasts a refresh and closes. A background image is set in this
 * order: pickImage, the REQUEST_PICK_IMAGE result, startCrop, then the REQUEST_CROP result, which
 * derives the theme colour from the cropped file.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.welsaro.base.badge.BadgeInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.BoomMenuEditVariantActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.widget.SLSwitchBox;
import com.yalantis.ucrop.UCrop;

import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.accessibility.SharedPrefs;
import app.base.BaseDialogFragment;
import app.camera.CallbackAdapter;
import app.callback.DismissClickListener;
import dialog.DialogFactory;
import app.slider.SliderLabelFormatter;
import app.scale.ScaleLabelFormatter;
import app.ui.input.MultiActionClickListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BoomMenuLayout;
import app.util.PermissionHelper;
import boommenu.BoomMenuItemList;
import boommenu.BoomMenuPage;
import boommenu.BoomMenuPagerAdapter;
import boommenu.ThemeColors;
import carousel.BoomMenuPager;
import carousel.IndicatorBinder;
import carousel.PageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressLint("Registered")
public class BoomMenuEditActivity extends BaseActivity implements ColorPickerDialogListener {
    /**
     * Index of the "automatic" entry in columnOptions. The column dialog selects it when
     * maxSpanCount is -1.
     */
    public static final int DEFAULT_INDEX;

    /**
     * Request codes handled in onActivityResult. REQUEST_CROP reuses the crop library's own
     * request code, so its result arrives in the same dispatch as the others.
     */
    private static final int REQUEST_PICK_IMAGE = 1000;
    private static final int REQUEST_EDIT_FOLDER = 2000;
    private static final int REQUEST_CHANGE_ISOLATED_SHORTCUT = 3000;
    private static final int REQUEST_EDIT_SHORTCUT = 4000;
    private static final int REQUEST_CROP = UCrop.REQUEST_CROP;

    /**
     * Upper bound for itemCount used by updatePageButtons. Once itemCount is past it, the bound is
     * rounded up to a whole row.
     */
    private final static int MAX_ITEMS = 50;

    /**
     * Preference keys under settings.prefs, read in onCreate (through settings.getSizeScale for
     * the scale) and written in saveAndFinish.
     */
    private final static String BACKGROUND_OPACITY = "BackgroundOpacity";
    private static final String SIZE_SCALE = "SizeScale";

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Pages in pager order, not in mode order. With three pages the list holds modes 3, 1, 2, so a
     * page is looked up by its mode through getPageAt, not by indexing this list.
     */
    public final ArrayList<BoomMenuPage> boomMenuPages = new ArrayList<>();
    /**
     * Saved theme for this menu id. New pages from obtainPage share it, and updatePageIndicator
     * takes its colours from it rather than from the working theme fields.
     */
    public ThemeColors themeManager;
    public Resources resources;
    /**
     * Layout preferences for this menu or folder id. onCreate reads them, and saveAndFinish and
     * the pager's page listener write them.
     */
    public BoomMenuLayout settings;

    public String title;
    public ViewGroup pageGroup;
    public BoomMenuPager pageView;
    public ImageView backgroundImage;
    public Slider opacitySlider;
    public Slider sizeSlider;
    public ViewGroup spanCountGroup;
    public ViewGroup displayInCenterGroup;
    public ViewGroup displayAnimationGroup;
    public ViewGroup displayLastPageGroup;
    public ViewGroup displayPageIndicatorGroup;
    public ViewGroup displayItemNameGroup;
    public ViewGroup displayItemIconGroup;
    public MaterialButton deletePageButton;
    public MaterialButton addPageButton;
    public MaterialButton deleteItemButton;
    public MaterialButton addItemButton;

    /**
     * Stay -1 until onCreate reads the stored counts. The page count is 1 to 5 and the item count
     * is at least 1, as enforced by setupPages and updatePageButtons.
     */
    public int pageCount = -1;
    public int itemCount = -1;
    /**
     * spanCount is the column count currently applied to every page. maxSpanCount is -1 in
     * automatic mode; otherwise it is the fixed column number picked in the column dialog, and the
     * listeners keep it at or below the column limit.
     */
    public int spanCount = -1;
    public int maxSpanCount = -1;

    /**
     * onCreate resets this to 0 when one settings set is shared by all menus, so every menu then
     * reads and writes the same preferences.
     */
    public long boomMenuId = 0L;
    public boolean isFolder = false;
    /**
     * Describe where the editor was opened from. The three from-indexes are passed back unchanged
     * in the folder result built by saveAndFinish.
     */
    public int fromType = 2;
    public long fromBoomMenuId;
    public int fromBoomMenuPageIndex;
    public int fromBoomMenuItemIndex;

    /**
     * True when the editor was opened through startEditFromService. onDestroy then broadcasts to
     * the service, and saveAndFinish sets no activity result.
     */
    public boolean fromFbService;

    /**
     * Opacity as a percentage from 0 to 100, applied as alpha value / 100; for example, 40 gives
     * alpha 0.4.
     */
    public int backgroundOpacity = 100;
    /**
     * Size factor from 0.8 to 1.4, mapped to slider positions 0 to 120 by sizeSliderListener and
     * onCreate.
     */
    public float sizeScale = 1.0F;
    public boolean itemNameVisible;
    public boolean itemIconVisible;
    public boolean pageIndicatorVisible;
    public boolean quickMenuAnimation;
    public boolean displayInCenterScreen;
    public boolean showLastSelectedPage;

    /**
     * Working theme. It is changed by onThemeClick, onColorSelected and the crop result, pushed to
     * the pages by applyThemeToPages, and persisted per page in saveAndFinish.
     */
    public String themeName = "THEME_DEFAULT";
    public int themeColor = ThemeColors.defaultColor;
    /**
     * Holds the colour returned by ThemeColors.primaryTextColorFor for the current themeColor and
     * themeName.
     */
    public int themeColorIndex;
    public String themeImagePath;

    /**
     * Set in onPause and cleared in onResume.
     */
    public boolean paused = false;
    /**
     * The theme swatch views, tagged with their theme names. onCreate fills the list once, and
     * refreshThemeSwatches and the click handlers read the tags.
     */
    public final ArrayList<View> colorViews = new ArrayList<>();
    /**
     * Column dialog entries: index 0 is "automatic" and index i is the text of the number i. The
     * list is rebuilt whenever the column limit can have changed.
     */
    public final ArrayList<String> columnOptions = new ArrayList<>();
    public PermissionHelper permissionHelper;
    /**
     * Together these remember a pending permission request, so that onRequestPermissionsResult can
     * resume pickImage once every permission in the set is granted.
     */
    public String[] permissions = null;
    public boolean awaitingPermission = false;
    /**
     * Registered in onCreate on API 33 and above only; it stays null below that, and pickImage
     * only calls it on those versions.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher;

    /**
     * Opens the editor from an activity and expects a result. A null activity does nothing, and
     * the caller reads the result keys that saveAndFinish sets.
     */
    public static void startEditActivity(Activity activity, int requestCode, long boomMenuId, String title,
                                         boolean isFolder, int fromType,
                                         long fromBoomMenuId, int fromBoomMenuPageIndex, int fromBoomMenuItemIndex) {
        if (activity == null) {
            return;
        }
        // Both entry points start BoomMenuEditVariantActivity. The extra keys must match the ones
        // onCreate reads, or it falls back to their defaults.
        Intent intent = new Intent(activity, BoomMenuEditVariantActivity.class);
        intent.putExtra("id", boomMenuId);
        intent.putExtra("title", title);
        intent.putExtra("folder", isFolder);
        intent.putExtra("fromType", fromType);
        intent.putExtra("fromBoomMenuId", fromBoomMenuId);
        intent.putExtra("fromBoomMenuPageIndex", fromBoomMenuPageIndex);
        intent.putExtra("fromBoomMenuItemIndex", fromBoomMenuItemIndex);

        activity.startActivityForResult(intent, requestCode);
        // Uses a fade in both directions, matching the transition in saveAndFinish.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the editor without expecting a result. The from_fb_service flag switches onDestroy and
     * saveAndFinish to their service paths.
     */
    public static void startEditFromService(Context context, int fromX, int fromY,
                                            long boomMenuId, String title, boolean isFolder, int fromType,
                                            long fromBoomMenuId, int fromBoomMenuPageIndex, int fromBoomMenuItemIndex) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, BoomMenuEditVariantActivity.class);
        intent.putExtra("from_fb_service", true);
        intent.putExtra("id", boomMenuId);
        intent.putExtra("title", title);
        intent.putExtra("folder", isFolder);

        intent.putExtra("fromX", fromX);
        intent.putExtra("fromY", fromY);

        intent.putExtra("fromType", fromType);
        intent.putExtra("fromBoomMenuId", fromBoomMenuId);
        intent.putExtra("fromBoomMenuPageIndex", fromBoomMenuPageIndex);
        intent.putExtra("fromBoomMenuItemIndex", fromBoomMenuItemIndex);

        // A Service context starts the activity through AppUtils.startActivityFromService; any
        // other context calls startActivity directly.
        if (context instanceof Service) {
            AppUtils.startActivityFromService(context, intent, 1000, null);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Handles a tap on a theme swatch. The view's String tag picks the action; a view without a
     * String tag is ignored.
     */
    public static void onThemeClick(BoomMenuEditActivity activity, View view) {
        if (!(view.getTag() instanceof String)) {
            return;
        }
        final String tag = (String) view.getTag();
        // The custom colour dialog uses dialog id 0, which is the id onColorSelected checks before
        // applying the colour.
        if (tag.equalsIgnoreCase("THEME_CUSTOM")) {
            int color = ThemeColors.defaultColor;
            ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
            builder.setDialogType(1);
            builder.setDialogId(0);
            builder.setSelectedButtonText(android.R.string.ok);
            builder.setColorShape(1);
            builder.setPresets(ColorPickerDialog.MATERIAL_COLORS);
            builder.setAllowPresets(true);
            builder.setAllowCustom(true);
            builder.setCustomButtonText(R.string.color_palette);
            builder.setPresetsButtonText(R.string.custom_colors);
            builder.setShowColorShades(true);
            builder.setColor(color);
            ColorPickerDialog dialog = builder.create();
            // commitAllowingStateLoss lets the dialog be added even after the activity's state has
            // been saved, where a plain commit would throw.
            activity.getSupportFragmentManager().beginTransaction().add(dialog, "ColorPickerDialog 0").commitAllowingStateLoss();
        } else if (tag.equalsIgnoreCase("THEME_IMAGE")) {
            // If any storage permission is missing, the request is recorded in permissions and
            // awaitingPermission, and onRequestPermissionsResult calls pickImage once all are
            // granted.
            String[] storagePermissions = PermissionHelper.PermissionGroups.storagePermissions;
            if (PermissionHelper.isAnyDenied(storagePermissions)) {
                activity.permissions = storagePermissions;
                activity.permissionHelper.request(storagePermissions, false);
                activity.awaitingPermission = true;
            } else {
                activity.pickImage();
            }
        } else if (!tag.equalsIgnoreCase(activity.themeName)) {
            activity.themeName = tag;
            // The order matters: the text colour is derived from the new primary colour, then the
            // pages, the background and the swatches are refreshed. applyBackground also clears
            // themeImagePath for a non-image theme.
            activity.themeColor = ThemeColors.primaryColorFor(activity.themeColor, activity, tag);
            activity.themeColorIndex = ThemeColors.primaryTextColorFor(activity.themeColor, activity, activity.themeName);
            activity.applyThemeToPages(activity.themeColor, activity.themeName, activity.themeImagePath);
            activity.applyBackground();
            activity.refreshThemeSwatches();
            activity.scrollBeforeExit = true;
        }
    }

    /**
     * Rebuilds the column options each time because the limit depends on name visibility and
     * sizeScale. For example, a limit of 4 gives the entries automatic, 1, 2, 3, 4.
     */
    public final View.OnClickListener spanCountClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            BaseDialogFragment dlg = DialogFactory.create(true);

            columnOptions.clear();
            columnOptions.add(getString(R.string.automatic_column));

            int maxSpan = BoomMenuLayout.getMaxColumns(resources, itemNameVisible, sizeScale);
            for (int i = 1; i <= maxSpan; i++) {
                columnOptions.add(String.valueOf(i));
            }

            int indexSelected = DEFAULT_INDEX;
            if (maxSpanCount != -1) {
                // Option i sits at index i, so a fixed maxSpanCount of 3 selects index 3.
                // Automatic mode keeps DEFAULT_INDEX 0.
                indexSelected = columnOptions.indexOf(String.valueOf(maxSpanCount));
            }
            dlg.setItems(columnOptions.toArray(new String[0]), indexSelected,
                    new ColumnCountListener(BoomMenuEditActivity.this, indexSelected));
            dlg.titleResId = R.string.number_of_column;
            dlg.negativeListener = new DismissClickListener(7);
            dlg.negativeTextResId = R.string.dlg_nv_btn_close;
            dlg.showSafely(getSupportFragmentManager(), "span count");
        }
    };

    /**
     * Tapping the row toggles its switch, since the switch itself is made non-focusable in
     * onCreate. Only the flag changes here; the preference is written in saveAndFinish.
     */
    public final View.OnClickListener showLastPageClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (displayLastPageGroup == null) {
                return;
            }

            final SLSwitchBox sw = displayLastPageGroup.findViewById(R.id.checkbox);
            sw.toggle();

            showLastSelectedPage = sw.isChecked();
            scrollBeforeExit = true;
        }
    };

    /**
     * Same toggle pattern for the centre-screen option, which onCreate hides for folders.
     */
    public final View.OnClickListener displayInCenterClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (displayInCenterGroup == null) {
                return;
            }

            final SLSwitchBox sw = displayInCenterGroup.findViewById(R.id.checkbox);
            sw.toggle();

            displayInCenterScreen = sw.isChecked();
            scrollBeforeExit = true;
        }
    };

    /**
     * Same toggle pattern for the menu animation option, also hidden for folders.
     */
    public final View.OnClickListener quickAnimationClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (displayAnimationGroup == null) {
                return;
            }

            final SLSwitchBox sw = displayAnimationGroup.findViewById(R.id.checkbox);
            sw.toggle();

            quickMenuAnimation = sw.isChecked();
            scrollBeforeExit = true;
        }
    };

    /**
     * Unlike the other toggles, this one applies at once by adding or removing the pager's
     * indicator through updatePageIndicator.
     */
    public final View.OnClickListener pageIndicatorClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (displayPageIndicatorGroup == null) {
                return;
            }

            final SLSwitchBox sw = displayPageIndicatorGroup.findViewById(R.id.checkbox);
            sw.toggle();

            pageIndicatorVisible = sw.isChecked();
            updatePageIndicator();
            scrollBeforeExit = true;
        }
    };

    /**
     * Toggles icon visibility. Names and icons may not both be hidden, so the name switch is
     * turned back on when needed, and the column count is recomputed when the column limit
     * changes.
     */
    public final View.OnClickListener itemIconClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (displayItemIconGroup == null) {
                return;
            }

            final SLSwitchBox sw = displayItemIconGroup.findViewById(R.id.checkbox);

            boolean lightTextChanged = false;
            // getMaxColumns depends on name visibility and scale only, so the limit can change
            // here only when the name switch is forced back on below.
            int initColumn = BoomMenuLayout.getMaxColumns(resources, itemNameVisible, sizeScale);
            sw.toggle();
            itemIconVisible = sw.isChecked();

            // At least one of name and icon has to stay visible.
            if (!itemIconVisible && !itemNameVisible) {
                // The name switch is flipped in the UI as well, so the row shows the state the
                // code has forced.
                final SLSwitchBox sw2 = displayItemNameGroup.findViewById(R.id.checkbox);
                sw2.toggle();

                itemNameVisible = true;
                lightTextChanged = true;
            }

            int newColumn = BoomMenuLayout.getMaxColumns(resources, itemNameVisible, sizeScale);

            final ArrayList<BoomMenuPage> pages = boomMenuPages;
            // Automatic mode asks settings.getSpanCount for a fresh count. Fixed mode keeps the
            // current count but lowers it to the new limit; for example, 5 columns with a new
            // limit of 4 gives 4.
            if (initColumn != newColumn) {
                int newSpanCount = newColumn;
                if (maxSpanCount == -1) {
                    newSpanCount = settings.getSpanCount(resources,
                            itemCount, itemNameVisible, sizeScale);
                } else {
                    newSpanCount = Math.min(spanCount, newColumn);
                }

                // A page never has more columns than items; for example, 2 items with a limit of 4
                // give 2 columns.
                newSpanCount = Math.min(newSpanCount, itemCount);
                boolean spanCountChanged = newSpanCount != spanCount;
                if (spanCountChanged) {
                    spanCount = newSpanCount;
                    final TextView tv = spanCountGroup.findViewById(R.id.name);
                    // Automatic mode keeps its label. Fixed mode lowers maxSpanCount to the
                    // applied count so that the saved cap matches what is shown.
                    if (maxSpanCount == -1) {
                        tv.setText(R.string.automatic_column);
                    } else {
                        maxSpanCount = spanCount;
                        tv.setText(String.valueOf(maxSpanCount));
                    }

                    for (final BoomMenuPage page : pages) {
                        page.setColumnCount(spanCount);
                        page.refresh();
                    }
                }
            }
            // Light text is reapplied only when the name was forced visible; icon visibility is
            // pushed to every page each time.
            for (final BoomMenuPage page : pages) {
                if (lightTextChanged) {
                    page.setLightText(itemNameVisible);
                }
                page.setIconVisible(itemIconVisible);
            }
            // Icon and name visibility change the row height, so the page group is resized.
            updateLayoutSize();
            scrollBeforeExit = true;
        }
    };

    /**
     * Mirror of itemIconClickListener for the name switch: it keeps at least one of name and icon
     * visible and recomputes the columns when the limit changes.
     */
    public final View.OnClickListener itemNameClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (displayItemNameGroup == null) {
                return;
            }

            final SLSwitchBox sw = displayItemNameGroup.findViewById(R.id.checkbox);

            boolean lightTextChanged = false;
            // Uses the switch state before the toggle, which equals itemNameVisible, so initColumn
            // is the limit under the old setting.
            int initColumn = BoomMenuLayout.getMaxColumns(resources, sw.isChecked(), sizeScale);
            sw.toggle();
            itemNameVisible = sw.isChecked();

            // At least one of name and icon has to stay visible.
            if (!itemNameVisible && !itemIconVisible) {
                final SLSwitchBox sw2 = displayItemIconGroup.findViewById(R.id.checkbox);
                sw2.toggle();

                itemIconVisible = true;
                lightTextChanged = true;
            }

            int newColumn = BoomMenuLayout.getMaxColumns(resources, itemNameVisible, sizeScale);

            final ArrayList<BoomMenuPage> pages = boomMenuPages;
            if (initColumn != newColumn) {
                int newSpanCount = newColumn;
                if (maxSpanCount == -1) {
                    newSpanCount = settings.getSpanCount(resources,
                            itemCount, itemNameVisible, sizeScale);
                } else {
                    newSpanCount = Math.min(spanCount, newColumn);
                }

                newSpanCount = Math.min(newSpanCount, itemCount);
                boolean spanCountChanged = newSpanCount != spanCount;
                if (spanCountChanged) {
                    spanCount = newSpanCount;
                    final TextView tv = spanCountGroup.findViewById(R.id.name);
                    if (maxSpanCount == -1) {
                        tv.setText(R.string.automatic_column);
                    } else {
                        maxSpanCount = spanCount;
                        tv.setText(String.valueOf(maxSpanCount));
                    }

                    for (final BoomMenuPage page : pages) {
                        page.setColumnCount(spanCount);
                        page.refresh();
                    }
                }
            }
            // Icon visibility is reapplied only when it was forced on; the name setting goes to
            // every page through setLightText.
            for (final BoomMenuPage page : pages) {
                if (lightTextChanged) {
                    page.setIconVisible(itemIconVisible);
                }
                page.setLightText(itemNameVisible);
            }
            updateLayoutSize();
            scrollBeforeExit = true;
        }
    };

    /**
     * Maps the slider position to sizeScale and recomputes columns, because a larger scale fits
     * fewer columns. Pages get the new column count only when it changed, but always get the new
     * scale.
     */
    public final Slider.OnChangeListener sizeSliderListener = new Slider.OnChangeListener() {
        @Override
        public void onValueChange(Slider slider, float value, boolean fromUser) {
            int progress = (int) value;
            // Slider range 0..120 maps to a scale of 0.8..1.4.
            float s = progress * 0.59999996F / 120.0F + 0.8F;
            // An unchanged scale returns early, so setting the slider to the stored value does no
            // layout work.
            if (sizeScale == s) {
                return;
            }

            // Only user drags set scrollBeforeExit; the value set programmatically in onCreate
            // does not.
            if (fromUser) {
                scrollBeforeExit = true;
            }

            int initSpanCount = spanCount;
            int columnLimit = BoomMenuLayout.getMaxColumns(resources, itemNameVisible, s);

            int newSpanCount;
            if (maxSpanCount == -1) {
                newSpanCount = settings.getSpanCount(resources,
                        itemCount, itemNameVisible, s);
            } else {
                newSpanCount = spanCount;
                // In fixed mode the count can grow back toward maxSpanCount: if getPageCount
                // reports 1 for all items at maxSpanCount, the count becomes itemCount, and the
                // clamps below cut it down to the limit.
                if (maxSpanCount > spanCount && BoomMenuLayout.getPageCount(itemCount, maxSpanCount) == 1) {
                    newSpanCount = itemCount;
                }

                // A larger scale can push the column limit below the fixed cap, so the cap and its
                // label are lowered to match.
                if (maxSpanCount > columnLimit) {
                    maxSpanCount = columnLimit;
                    ((TextView) spanCountGroup.findViewById(R.id.name)).setText(
                            String.valueOf(maxSpanCount));
                }
            }

            // The column limit and the item count bound the final count in both modes.
            newSpanCount = Math.min(newSpanCount, columnLimit);
            newSpanCount = Math.min(newSpanCount, itemCount);
            sizeScale = s;
            // Compared with the count from before this change, so pages are updated only when it
            // really moved.
            boolean spanCountChanged = newSpanCount != initSpanCount;
            spanCount = newSpanCount;

            final ArrayList<BoomMenuPage> pages = boomMenuPages;
            for (final BoomMenuPage page : pages) {
                if (spanCountChanged) {
                    page.setColumnCount(spanCount);
                }
                page.setScale(sizeScale);
            }
            updateLayoutSize();
        }
    };

    /**
     * Clamps the value to 0–100 and applies it as image alpha at once. User drags also set
     * scrollBeforeExit.
     */
    public final Slider.OnChangeListener opacitySliderListener = new Slider.OnChangeListener() {
        @Override
        public void onValueChange(Slider slider, float value, boolean fromUser) {
            if (fromUser) {
                scrollBeforeExit = true;
            }
            if (value < 0) {
                value = 0;
            } else if (value > 100) {
                value = 100;
            }
            backgroundOpacity = (int) value;
            if (backgroundImage != null) {
                backgroundImage.setAlpha(value / 100f);
            }
        }
    };

    /**
     * Listens for local broadcasts about added or changed menu items, registered in onCreate and
     * unregistered in onDestroy. Both actions only set scrollBeforeExit.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equalsIgnoreCase("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.ADD_NEW_ACTION")) {
                scrollBeforeExit = true;
            } else if (action.equalsIgnoreCase("com.welsaro.floatingbutton.BoomMenuEditActivity.action.NOTIFY_DATA_CHANGED")) {
                scrollBeforeExit = true;
            }
        }
    };

    /**
     * Dispatches results by request code: an edited shortcut, a picked image that goes on to
     * cropping, a cropped image that becomes the theme, a refreshed folder item, or a replaced
     * item.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EDIT_SHORTCUT) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }

            final BoomMenuItem defShortcut = data.getParcelableExtra("boomMenuItem");
            final Parcelable[] defShortcutList = data.getParcelableArrayExtra("boomMenuItemList");
            final int page = data.getIntExtra("page", -1);
            final int position = data.getIntExtra("position", -1);
            // Without page and position there is no slot to fill, so the result is ignored.
            if (page == -1 || position == -1) {
                return;
            }

            // page is a page mode from 1 to the number of pages, which getPageAt turns into a list
            // index.
            if (page <= 0 || page > boomMenuPages.size()) {
                return;
            }

            final BoomMenuPage boomMenuPage = getPageAt(page);
            if (boomMenuPage == null) {
                return;
            }
            if (defShortcut != null) {
                boomMenuPage.setItem(position, defShortcut);
            } else if (defShortcutList != null) {
                // Several items fill free slots starting from position, as found by
                // findAvailableIndex. Filling stops at the first item with no free slot, and
                // entries that are not BoomMenuItem are skipped.
                for (final Parcelable parcelable : defShortcutList) {
                    if (parcelable instanceof BoomMenuItem) {
                        int available = boomMenuPage.findAvailableIndex(position);
                        if (available >= 0) {
                            boomMenuPage.setItem(available, (BoomMenuItem) parcelable);
                        } else {
                            break;
                        }
                    }
                }
            }
            scrollBeforeExit = true;
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // A picked image is not applied directly but sent to startCrop. The crop result
            // arrives later under REQUEST_CROP.
            if (data == null) {
                androidx.activity.DebugLog.log("f1", "REQUEST_PICK_IMAGE intent == null");
                return;
            }

            Uri imageUri = data.getData();
            if (imageUri == null) {
                androidx.activity.DebugLog.log("f1", "imageUri == null");
                return;
            }

            startCrop(imageUri);
        } else if (requestCode == REQUEST_CROP) {
            // Decodes the cropped file that startCrop wrote at the background image path for this
            // menu, using the same target size as the crop.
            if (resultCode != RESULT_OK) {
                return;
            }
            final Point p = ScreenUtils.getScreenSize(this, true);
            // For example, a 1080 × 2400 screen gives a target of 540 pixels.
            int imageSize = Math.min(p.x, p.y) / 2;
            androidx.activity.DebugLog.log("f1", "REQUEST_CROP x:" + p.x + " y:" + p.y + " maxImageSize: " + imageSize);
            final String path = AppUtils.getBackgroundImagePath(this, boomMenuId);
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(path)) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The first decode only reads the width and height into opt, so the sample size
                // can be chosen before any pixels are loaded.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opt);
                int targetWidth = imageSize;
                int targetHeight = imageSize;
                int sample = 1;
                if (targetWidth > 0 && targetHeight > 0) {
                    int h = opt.outHeight;
                    int w = opt.outWidth;
                    if (h <= targetHeight && w <= targetWidth) {
                        sample = 1;
                    } else {
                        // The sample size doubles while half the image, divided by it, still
                        // covers the target on both sides. For example, 2000 × 1500 with target
                        // 540: sample 1 passes (1000 and 750 are both ≥ 540) and becomes 2; then
                        // 500 fails, so sample 2 decodes to 1000 × 750.
                        final int halfHeight = h / 2;
                        final int halfWidth = w / 2;
                        while (halfHeight / sample >= targetHeight
                                && halfWidth / sample >= targetWidth) {
                            sample *= 2;
                        }
                    }
                }
                opt.inSampleSize = sample;
                opt.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, opt);
            }
            // If the decode fails, the theme is left as it was.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            themeName = "THEME_IMAGE";
            themeImagePath = path;

            // Pick a theme color from the cropped image, palette style.
            Palette palette = Palette.from(bitmap).generate();

            // Tries the dominant swatch, then the vibrant swatch, then the first swatch, then the
            // default colour; in each case it uses the swatch's body text colour.
            themeColor = ThemeColors.defaultColor;
            Palette.Swatch dominantSwatch = palette.getDominantSwatch();
            if (dominantSwatch != null) {
                themeColor = dominantSwatch.getBodyTextColor();
            } else {
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                if (vibrantSwatch != null) {
                    themeColor = vibrantSwatch.getBodyTextColor();
                } else {
                    List<Palette.Swatch> allSwatches = palette.getSwatches();
                    if (allSwatches.size() > 0) {
                        Palette.Swatch firstSwatch = allSwatches.get(0);
                        themeColor = firstSwatch.getBodyTextColor();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Objects.toString(Color.valueOf(themeColor));
                            androidx.activity.DebugLog.traceCaller();
                        }
                    }
                }
            }

            // Forces full opacity so that a translucent body text colour is never stored as the
            // theme colour.
            themeColor = ColorUtils.setAlphaComponent(themeColor, 255);
            themeColorIndex = ThemeColors.primaryTextColorFor(themeColor, this, themeName);
            applyThemeToPages(themeColor, themeName, themeImagePath);
            applyBackground();
            refreshThemeSwatches();
            scrollBeforeExit = true;
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode != RESULT_OK) {
                return;
            }
            long sourceMenuId = data.getLongExtra("fromBoomMenuId", -1L);
            // Results for a folder opened from a different menu are ignored.
            if (sourceMenuId != boomMenuId) {
                return;
            }
            data.getLongExtra("boomMenuId", -1L);
            final BoomMenuPage page = getPageAt(data.getIntExtra("boomMenuFromPageIndex", -1));
            if (page == null) {
                return;
            }
            int itemIndex = data.getIntExtra("boomMenuFromItemIndex", -1);
            // The page is refreshed only when refreshItem returns an item for that index.
            BoomMenuItem item = page.menuData.refreshItem(itemIndex);
            if (item != null) {
                page.refresh();
            }
            scrollBeforeExit = true;
        } else if (requestCode == REQUEST_CHANGE_ISOLATED_SHORTCUT) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // Replaces one item on the given page. The items are renumbered with reindex before
            // the page is refreshed.
            BoomMenuItem defShortcut = data.getParcelableExtra("defBoomMenuItem");
            if (defShortcut == null) {
                return;
            }
            int pageIndex = data.getIntExtra("fromBoomMenuPageIndex", -1);
            final BoomMenuPage page = getPageAt(pageIndex);
            if (page != null) {
                int itemIndex = data.getIntExtra("fromBoomMenuItemIndex", -1);
                final BoomMenuItemList menuData = page.menuData;
                final LinkedList<BoomMenuItem> items = menuData.items;
                items.set(itemIndex, defShortcut);
                BoomMenuItemList.reindex(items);
                // The list is written at once only in attached mode; otherwise it is saved with
                // the pages in saveAndFinish.
                if (menuData.attachedMode) {

                    menuData.save();
                }
                page.refresh();
            }
            scrollBeforeExit = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isFolder = intent.getBooleanExtra("folder", false);
        boomMenuId = intent.getLongExtra("id", 0L);
        fromFbService = intent.getBooleanExtra("from_fb_service", false);
        intent.getIntExtra("fromX", -1);
        intent.getIntExtra("fromY", -1);
        fromType = intent.getIntExtra("fromType", 2);
        fromBoomMenuId = intent.getLongExtra("fromBoomMenuId", -1L);
        fromBoomMenuPageIndex = intent.getIntExtra("fromBoomMenuPageIndex", -1);
        fromBoomMenuItemIndex = intent.getIntExtra("fromBoomMenuItemIndex", -1);
        title = intent.getStringExtra("title");
        resources = getResources();

        permissionHelper = new PermissionHelper(this);

        // With one settings set for all menus, a non-folder menu uses id 0, so the ThemeColors and
        // BoomMenuLayout built below read the shared preferences.
        if (AppSettings.getInstance().prefs.getBoolean("BoomMenuSettingsForAll", false) && !isFolder) {
            boomMenuId = 0L;
        }

        themeManager = new ThemeColors(boomMenuId, this, isFolder);

        settings = new BoomMenuLayout(isFolder, boomMenuId);
        itemCount = settings.prefs.getInt("BoomMenuItemCount", 9);
        pageCount = settings.prefs.getInt("BoomMenuPageCount", 1);
        backgroundOpacity = settings.prefs.getInt(BACKGROUND_OPACITY, 100);

        sizeScale = settings.getSizeScale();
        itemNameVisible = settings.isItemNameVisible();
        itemIconVisible = settings.prefs.getBoolean("ItemIconVisible", true);
        pageIndicatorVisible = settings.prefs.getBoolean("PageIndicatorVisible", true);

        // A saved fixed cap above today's column limit is lowered. For example, a saved 6 with a
        // limit of 4 becomes 4, while -1 (automatic) is kept.
        int savedMaxSpanCount = settings.prefs.getInt("MaxSpanCount", -1);
        int newMaxSpanCount = BoomMenuLayout.getMaxColumns(resources, itemNameVisible, sizeScale);
        if (savedMaxSpanCount != -1 && savedMaxSpanCount > newMaxSpanCount) {
            savedMaxSpanCount = newMaxSpanCount;
        }
        maxSpanCount = savedMaxSpanCount;
        // The initial column count always comes from settings.getSpanCount, whichever mode is
        // stored.
        spanCount = settings.getSpanCount(resources, itemCount, itemNameVisible, sizeScale);
        setContentView(R.layout.activity_boom_menu_edit);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface, Color.RED);
            actionBar.setBackgroundDrawable(new ColorDrawable(colorSurface));
        }
        String fragmentTitle = title;
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setDisplayHomeAsUpEnabled(true);
            if (TextUtils.isEmpty(fragmentTitle)) {
                if (isFolder) {
                    actionBar2.setTitle(R.string.custom_folder);
                } else {
                    actionBar2.setTitle(R.string.custom_menu);
                }
            } else {
                if (isFolder) {
                    // With a title, the action bar shows the menu or folder label followed by the
                    // title in parentheses; without one, just the label.
                    actionBar2.setTitle(String.format(Locale.getDefault(), "%s (%s)", getString(R.string.custom_folder), fragmentTitle));
                } else {
                    actionBar2.setTitle(String.format(Locale.getDefault(), "%s (%s)", getString(R.string.custom_menu), fragmentTitle));
                }
            }
        }

        TextView tv = findViewById(R.id.tips);
        tv.setText(String.format(Locale.getDefault(), "* %s", getString(R.string.long_press_to_change_order)));
        tv = findViewById(R.id.tips2);
        tv.setText(String.format(Locale.getDefault(), "* %s", getString(R.string.swipe_pages_left_right)));

        themeName = themeManager.themeName;
        themeColor = ThemeColors.primaryColorFor(themeManager.primaryColor, themeManager.context, themeName);
        themeColorIndex = themeManager.getPrimaryTextColor();
        themeImagePath = themeManager.imagePath;
        pageGroup = findViewById(R.id.boom_menu_page_group);
        backgroundImage = findViewById(R.id.boom_menu_background);

        spanCountGroup = findViewById(R.id.span_count_group);
        spanCountGroup.setVisibility(View.VISIBLE);
        View v = spanCountGroup.findViewById(R.id.icon);
        v.setVisibility(View.GONE);
        final Button actionButton = spanCountGroup.findViewById(R.id.action_button);
        actionButton.setOnClickListener(spanCountClickListener);

        TextView actionLabel = spanCountGroup.findViewById(R.id.action_label);
        TextView spanCountValue = spanCountGroup.findViewById(R.id.name);
        actionLabel.setText(R.string.number_of_column);
        if (maxSpanCount == -1) {
            spanCountValue.setText(R.string.automatic_column);
        } else {
            spanCountValue.setText(String.valueOf(maxSpanCount));
        }

        // Fills the column options at startup; spanCountClickListener rebuilds them before each
        // use of the dialog.
        columnOptions.add(getString(R.string.automatic_column));
        int maxSpan = BoomMenuLayout.getMaxColumns(resources, itemNameVisible, sizeScale);
        for (int i = 1; i <= maxSpan; i++) {
            columnOptions.add(String.valueOf(i));
        }

        View opacityGroup = findViewById(R.id.background_opacity_group);
        tv = opacityGroup.findViewById(R.id.seek_bar_label);
        tv.setText(R.string.seek_alpha_label);
        opacitySlider = opacityGroup.findViewById(R.id.seek_bar_controller);
        opacitySlider.addOnChangeListener(opacitySliderListener);

        // Clamps a stored opacity outside 0–100 before it is given to the slider, whose range is
        // set just below.
        if (backgroundOpacity < 0) {
            backgroundOpacity = 0;
        } else if (backgroundOpacity > 100) {
            backgroundOpacity = 100;
        }
        opacitySlider.setValueFrom(0);
        opacitySlider.setValueTo(100);
        opacitySlider.setValue(backgroundOpacity);
        opacitySlider.setLabelFormatter(new SliderLabelFormatter(8));


        View sizeGroup = findViewById(R.id.size_scale_group);
        tv = sizeGroup.findViewById(R.id.seek_bar_label);
        tv.setText(R.string.seek_size_label);
        sizeSlider = sizeGroup.findViewById(R.id.seek_bar_controller);
        sizeSlider.addOnChangeListener(sizeSliderListener);

        // Inverse of the slider mapping; for example, a scale of 1.4 gives 120 and 1.1 gives 60.
        // The result is clamped to the slider range. The listener added above runs on setValue.
        int sizeValue = (int) ((this.sizeScale - 0.8F) * 120.0F / 0.59999996F);
        if (sizeValue < 0) {
            sizeValue = 0;
        } else if (sizeValue > 120) {
            sizeValue = 120;
        }
        sizeSlider.setValueFrom(0);
        sizeSlider.setValueTo(120);
        sizeSlider.setValue(sizeValue);
        sizeSlider.setLabelFormatter(new ScaleLabelFormatter(8, this));

        quickMenuAnimation = settings.prefs.getBoolean("QuickMenuAnimation", true);
        displayAnimationGroup = findViewById(R.id.display_animation);
        // Folders hide the animation and centre-screen rows, so their listeners are never
        // attached.
        if (isFolder) {
            displayAnimationGroup.setVisibility(View.GONE);
        } else {
            displayAnimationGroup.setVisibility(View.VISIBLE);
            tv = displayAnimationGroup.findViewById(R.id.text1);
            tv.setText(R.string.quick_menu_animation);
            final SLSwitchBox sw = displayAnimationGroup.findViewById(R.id.checkbox);
            sw.setChecked(quickMenuAnimation);
            sw.setFocusable(false);
            displayAnimationGroup.setOnClickListener(quickAnimationClickListener);
        }

        displayInCenterScreen = settings.prefs.getBoolean("BoomMenuInCenterScreen", false);
        displayInCenterGroup = findViewById(R.id.display_in_center_group);
        if (isFolder) {
            displayInCenterGroup.setVisibility(View.GONE);
        } else {
            displayInCenterGroup.setVisibility(View.VISIBLE);
            tv = displayInCenterGroup.findViewById(R.id.text1);
            tv.setText(R.string.display_in_center_screen);
            final SLSwitchBox sw = displayInCenterGroup.findViewById(R.id.checkbox);
            sw.setChecked(displayInCenterScreen);
            sw.setFocusable(false);
            displayInCenterGroup.setOnClickListener(displayInCenterClickListener);
        }

        showLastSelectedPage = settings.prefs.getBoolean("showLastSelectedPage", false);
        displayLastPageGroup = findViewById(R.id.display_show_last_page_group);
        displayLastPageGroup.setVisibility(View.VISIBLE);
        tv = displayLastPageGroup.findViewById(R.id.text1);
        tv.setText(R.string.boom_menu_show_last_page);
        final SLSwitchBox sw = displayLastPageGroup.findViewById(R.id.checkbox);
        sw.setChecked(showLastSelectedPage);
        sw.setFocusable(false);
        displayLastPageGroup.setOnClickListener(showLastPageClickListener);
        // The last-page row is shown only when there is more than one page.
        updateLastPageVisibility();

        displayItemNameGroup = findViewById(R.id.display_item_name_group);
        displayItemNameGroup.setVisibility(View.VISIBLE);
        tv = displayItemNameGroup.findViewById(R.id.text1);
        tv.setText(R.string.quick_menu_display_shortcut_name);
        SLSwitchBox sw2 = displayItemNameGroup.findViewById(R.id.checkbox);
        sw2.setChecked(itemNameVisible);
        sw2.setFocusable(false);
        sw2.setToggleBlocked(false);
        displayItemNameGroup.setOnClickListener(itemNameClickListener);

        displayItemIconGroup = findViewById(R.id.display_item_icon_group);
        displayItemIconGroup.setVisibility(View.VISIBLE);
        if (BadgeInfo.isShowBadge(this, "BADGE_BOOM_MENU_DISPLAY_ICON")) {
            v = displayItemIconGroup.findViewById(R.id.badge);
            v.setVisibility(View.VISIBLE);
        }
        tv = displayItemIconGroup.findViewById(R.id.text1);
        tv.setText(R.string.quick_menu_display_shortcut_icon);
        sw2 = displayItemIconGroup.findViewById(R.id.checkbox);
        sw2.setChecked(itemIconVisible);
        sw2.setFocusable(false);
        sw2.setToggleBlocked(false);
        displayItemIconGroup.setOnClickListener(itemIconClickListener);

        displayPageIndicatorGroup = findViewById(R.id.display_page_indicator_group);
        displayPageIndicatorGroup.setVisibility(View.VISIBLE);
        if (BadgeInfo.isShowBadge(this, "BADGE_BOOM_MENU_PAGE_INDICATOR")) {
            v = displayPageIndicatorGroup.findViewById(R.id.badge);
            v.setVisibility(View.VISIBLE);
        }
        tv = displayPageIndicatorGroup.findViewById(R.id.text1);
        tv.setText(R.string.boom_menu_page_indicator);
        sw2 = displayPageIndicatorGroup.findViewById(R.id.checkbox);
        sw2.setChecked(pageIndicatorVisible);
        sw2.setFocusable(false);
        sw2.setToggleBlocked(false);
        displayPageIndicatorGroup.setOnClickListener(pageIndicatorClickListener);

        // Builds the pages and restores the last selected page when it is still in range.
        setupPages(pageCount, true);
        applyBackground();

        // Hides the floating icon while editing. onDestroy shows it again unless the editor came
        // from the service or edits a folder.
        FloatingShortcutService.toggleIconVisibility(this, false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            View customGroup = findViewById(R.id.color_custom_group);
            customGroup.setVisibility(View.GONE);
        }

        // The swatches are added once, each tagged with the theme name that onThemeClick and
        // refreshThemeSwatches compare against themeName.
        ArrayList<View> colorsList = colorViews;
        if (colorsList.size() <= 0) {
            v = findViewById(R.id.color_custom);
            v.setTag("THEME_CUSTOM");
            v.setOnClickListener(new CheckboxRowClickListener(4, this));
            colorsList.add(v);

            v = findViewById(R.id.image_custom);
            v.setTag("THEME_IMAGE");
            v.setOnClickListener(new ActionClickListener7(3, this));
            colorsList.add(v);

            v = findViewById(R.id.color_default);
            v.setTag("THEME_DEFAULT");
            v.setOnClickListener(new ActionClickListener8(this, 1));
            colorsList.add(v);

            v = findViewById(R.id.color_pink);
            v.setTag("THEME_PINK");
            v.setOnClickListener(new ActionClickListener(this, 1));
            colorsList.add(v);

            v = findViewById(R.id.color_white);
            v.setTag("THEME_WHITE");
            v.setOnClickListener(new DecrementClickListener(this, 1));
            colorsList.add(v);

            v = findViewById(R.id.color_green);
            v.setTag("THEME_GREEN");
            v.setOnClickListener(new IncrementClickListener(this, 1));
            colorsList.add(v);

            v = findViewById(R.id.color_blue);
            v.setTag("THEME_BLUE");
            v.setOnClickListener(new CounterClickListener(this, 1));
            colorsList.add(v);
        }
        refreshThemeSwatches();

        v = findViewById(R.id.cancel);
        v.setOnClickListener(new ActionClickListener8(this, 0));
        v = findViewById(R.id.finish);
        v.setOnClickListener(new ActionClickListener(this, 0));
        deletePageButton = findViewById(R.id.delete_page_btn);
        deletePageButton.setOnClickListener(new DecrementClickListener(this, 0));
        addPageButton = findViewById(R.id.add_page_btn);
        addPageButton.setOnClickListener(new IncrementClickListener(this, 0));
        deleteItemButton = findViewById(R.id.delete_item_btn);
        deleteItemButton.setOnClickListener(new CounterClickListener(this, 0));
        addItemButton = findViewById(R.id.add_item_btn);
        addItemButton.setOnClickListener(new MultiActionClickListener(6, this));
        // Sets the enabled state of the add and delete buttons for the loaded item and page
        // counts.
        updatePageButtons();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.ADD_NEW_ACTION");
        filter.addAction("com.welsaro.floatingbutton.BoomMenuEditActivity.action.NOTIFY_DATA_CHANGED");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(refreshReceiver, filter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The launcher is registered during onCreate because AndroidX requires activity result
            // registration before the activity is started.
            pickImageLauncher = registerForActivityResult(
                    new ActivityResultContracts.PickVisualMedia(),
                    new CallbackAdapter(13, this));
        }
        BadgeInfo.viewBadge(this, "BADGE_BOOM_MENU_DISPLAY_ICON");
        BadgeInfo.viewBadge(this, "BADGE_BOOM_MENU_PAGE_INDICATOR");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering is wrapped so that an exception from it cannot stop the release steps
        // below.
        try {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(refreshReceiver);
        } catch (Exception ignore) {
        }

        if (pageView != null) {
            pageView.setAdapter(null);
        }

        final ArrayList<BoomMenuPage> pageArrayList = boomMenuPages;
        for (final BoomMenuPage page : pageArrayList) {
            page.release();
        }
        pageArrayList.clear();

        // When opened from the service, the service is asked to show the current menu again, but
        // only if AppSettings reports it enabled.
        if (fromFbService) {
            int arg = FloatingShortcutService.defaultArg;
            if (AppSettings.getInstance().isEnabled()) {
                LocalBroadcastManager.getInstance(AppUtils.appContext)
                        .sendBroadcast(new Intent("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_CURRENT_BOOM_MENU"));
            }
        } else if (!isFolder) {
            FloatingShortcutService.toggleIconVisibility(this, true);
        }

        if (pageView != null) {
            pageView.setAdapter(null);
            pageView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (final BoomMenuPage page : boomMenuPages) {
            RecyclerViewDragDropManager controller = page.boomMenu;
            if (controller != null) {
                controller.cancelDrag();
            }
        }
        paused = true;
    }

    @Override
    public final void onColorSelected(int index, int color) {
        if (destroyed) {
            return;
        }
        if (index == 0) {
            themeName = "THEME_CUSTOM";
            themeColor = color;
            themeColorIndex = ThemeColors.primaryTextColorFor(color, this, "THEME_CUSTOM");
            applyThemeToPages(themeColor, themeName, themeImagePath);
            applyBackground();
            refreshThemeSwatches();
            scrollBeforeExit = true;
        }
    }

    @Override
    public final void onDialogDismissed(int dialogId) {
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (awaitingPermission) {
            awaitingPermission = false;
            String[] perms = this.permissions;
            if (perms != null && !PermissionHelper.isAnyDenied(perms)) {
                pickImage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            for (final BoomMenuPage shortcut : boomMenuPages) {
                shortcut.getClass();
            }
            paused = false;
        }
    }

    @Override
    public final ScrollView getScrollView() {
        return findViewById(R.id.root_view);
    }

    @Override
    public final String getScreenName() {
        String name = "Boom_Menu_Edit";
        if (isFolder) {
            name = "Boom_Menu_Folder_Edit";
        }
        return name;
    }

    /**
     * Rebuilds the page views for pageCount pages, reusing existing pages by mode. It positions
     * the pager on the page with mode 1, and clears and saves the items of pages whose mode is no
     * longer used. Counts outside 1–5 close the activity.
     */
    public final void setupPages(int pageCount, boolean restoreLastSelectedPage) {
        if (pageCount == 1) {
            findViewById(R.id.tips2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tips2).setVisibility(View.VISIBLE);
        }

        // The copy keeps the old pages available to obtainPage after boomMenuPages is cleared, so
        // their items and state carry over.
        final ArrayList<BoomMenuPage> pageArrayCopy = (ArrayList<BoomMenuPage>) boomMenuPages.clone();
        if (pageView != null) {
            pageGroup.removeView(pageView);
            pageView.removeAllViews();
            pageView.setAdapter(null);
            pageView = null;
        }

        for (final BoomMenuPage page : boomMenuPages) {
            pageGroup.removeView(page.rootView);
        }

        boomMenuPages.clear();

        // One page is added directly without a pager, so pageView stays null and
        // updatePageIndicator does nothing; the indicator row is hidden as well.
        if (pageCount == 1) {
            final BoomMenuPage boomMenuPage = obtainPage(1, pageArrayCopy);
            boomMenuPages.add(boomMenuPage);
            pageGroup.addView(boomMenuPage.rootView);
            if (displayPageIndicatorGroup != null) {
                displayPageIndicatorGroup.setVisibility(View.GONE);
            }
        } else {
            // The order puts mode 1 at the home position with higher modes around it. For example,
            // five pages are listed as modes 5, 3, 1, 2, 4, with mode 1 at index 2.
            if (pageCount == 2) {
                boomMenuPages.add(obtainPage(1, pageArrayCopy));
                boomMenuPages.add(obtainPage(2, pageArrayCopy));
            } else if (pageCount == 3) {
                boomMenuPages.add(obtainPage(3, pageArrayCopy));
                boomMenuPages.add(obtainPage(1, pageArrayCopy));
                boomMenuPages.add(obtainPage(2, pageArrayCopy));
            } else if (pageCount == 4) {
                boomMenuPages.add(obtainPage(3, pageArrayCopy));
                boomMenuPages.add(obtainPage(1, pageArrayCopy));
                boomMenuPages.add(obtainPage(2, pageArrayCopy));
                boomMenuPages.add(obtainPage(4, pageArrayCopy));
            } else if (pageCount == 5) {
                boomMenuPages.add(obtainPage(5, pageArrayCopy));
                boomMenuPages.add(obtainPage(3, pageArrayCopy));
                boomMenuPages.add(obtainPage(1, pageArrayCopy));
                boomMenuPages.add(obtainPage(2, pageArrayCopy));
                boomMenuPages.add(obtainPage(4, pageArrayCopy));
            } else {
                // Page counts outside 2–5 end here with a log entry, and the activity finishes
                // without building a pager.
                androidx.activity.DebugLog.log("f1", "initBoomMenuGroup wrong page count " + pageCount);
                finish();
                return;
            }
            if (pageView == null) {
                pageView = new BoomMenuPager(this);
                pageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public final void onPageScrolled(int position, float offset, int offsetPixels) {
                    }

                    @Override
                    public final void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public final void onPageSelected(int position) {
                        if (pageView != null) {
                            int currentItem = pageView.getCurrentItem();
                            settings.prefs.putInt(currentItem, "lastSelectedPage");
                        }
                    }
                });
                pageGroup.addView(pageView);
            }

            final BoomMenuPagerAdapter adapter = new BoomMenuPagerAdapter(boomMenuPages);
            pageView.setAdapter(adapter);

            int currentItem = -1;
            if (restoreLastSelectedPage) {
                currentItem = settings.prefs.getInt("lastSelectedPage", -1);
            }
            // A stored position is restored only when it is a valid index for this page count.
            // Otherwise the pager starts on the index of mode 1.
            if (currentItem != -1 && currentItem <= pageCount - 1) {
                pageView.viewPager.setPage(currentItem, false);
            } else if (pageCount == 2) {
                pageView.setCurrentItem(0);
            } else if (pageCount == 3) {
                pageView.setCurrentItem(1);
            } else if (pageCount == 4) {
                pageView.setCurrentItem(1);
            } else if (pageCount == 5) {
                pageView.setCurrentItem(2);
            }
            // The home item is the index of mode 1 in the order built above: 0, 1, 1 and 2 for two
            // to five pages.
            if (pageCount == 2) {
                pageView.setHomeItem(0);
            } else if (pageCount == 3) {
                pageView.setHomeItem(1);
            } else if (pageCount == 4) {
                pageView.setHomeItem(1);
            } else if (pageCount == 5) {
                pageView.setHomeItem(2);
            }

            if (displayPageIndicatorGroup != null) {
                displayPageIndicatorGroup.setVisibility(View.VISIBLE);
            }
        }
        // Pages that were removed get their items reset to empty ones.
        if (pageArrayCopy.size() > boomMenuPages.size()) {
            for (int i = boomMenuPages.size() + 1; i < pageArrayCopy.size() + 1; i++) {
                for (final BoomMenuPage page : pageArrayCopy) {
                    if (page.mode == i) {
                        page.release();
                        for (int k = 0; k < page.menuData.items.size(); k++) {
                            BoomMenuItem item = BoomMenuItem.createPlaceholder(k);
                            item.position = k;
                            page.menuData.items.set(k, item);
                        }
                        BoomMenuItemList menuData = page.menuData;
                        menuData.save();
                    }
                }
            }
        }
        pageArrayCopy.clear();
        updateLayoutSize();
        updatePageIndicator();
    }

    /**
     * Starts the crop screen with an output of at most half the shorter screen side, saved as JPEG
     * at quality 50 to the background path for this menu id.
     */
    public final void startCrop(Uri uri) {
        final Point p = ScreenUtils.getScreenSize(this, true);
        int imageSize = Math.min(p.x, p.y) / 2;
        androidx.activity.DebugLog.log("f1", "REQUEST_PICK_IMAGE x:" + p.x + " y:" + p.y + " imageSize: " + imageSize);
        UCrop.Options options = new UCrop.Options();
        options.setMaxBitmapSize(imageSize);
        int themeColor = MaterialColors.getColor(this, R.attr.colorPrimary, Color.RED);
        int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface, Color.RED);
        int onSurfaceColor = MaterialColors.getColor(this, R.attr.colorOnSurface, Color.RED);

        options.setStatusBarColor(surfaceColor);
        options.setToolbarColor(surfaceColor);
        options.setToolbarWidgetColor(onSurfaceColor);
        options.setActiveWidgetColor(themeColor);
        options.setLogoColor(onSurfaceColor);
        options.setCompressionQuality(50);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setShowCropFrame(true);
        // This is the path the REQUEST_CROP branch of onActivityResult decodes, so both must use
        // the same boomMenuId.
        Uri destinationUri = Uri.fromFile(new File(AppUtils.getBackgroundImagePath(this, boomMenuId)));
        final UCrop ucrop = UCrop.of(uri, destinationUri).withOptions(options).withMaxResultSize(imageSize, imageSize);
        ucrop.start(this);
    }

    /**
     * Paints the background: a colour rectangle for colour themes, or the theme image loaded by
     * Glide, with that rectangle shown if loading fails. It then sets the opacity and refreshes
     * the indicator.
     */
    public final void applyBackground() {
        if (backgroundImage != null) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(themeColor);
            if (themeName.equalsIgnoreCase("THEME_IMAGE")) {
                if (!TextUtils.isEmpty(themeImagePath)) {
                    final File out = new File(themeImagePath);
                    // Both caches are skipped because every crop overwrites the same file path,
                    // and a cached copy would show the previous image.
                    Glide.with(this)
                            .load(out)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(background)
                            .into(backgroundImage);
                }
            } else {
                // Any theme other than the image theme drops the image path, so later calls and
                // saves pass null.
                themeImagePath = null;
                backgroundImage.setImageDrawable(background);
            }
            backgroundImage.setAlpha(backgroundOpacity / 100f);
        }
        updatePageIndicator();
    }

    /**
     * Picks an image. On API 33 and above it tries the photo picker first. Otherwise, or if that
     * throws, it checks permissions, then starts an ACTION_PICK intent whose result arrives as
     * REQUEST_PICK_IMAGE.
     */
    public final void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
                pickImageLauncher.launch(request);
                return;
            } catch (Exception ignore) {
            }
        }
        // The permission set depends on the platform version: storage permissions below API 33,
        // the media images permission from 33 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionHelper.PermissionGroups.storagePermissions;
        } else {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES"};
        }
        // If a permission is missing, the request is remembered so that onRequestPermissionsResult
        // can call this method again.
        if (PermissionHelper.isAnyDenied(permissions)) {
            permissionHelper.request(permissions, false);
            awaitingPermission = true;
            return;
        }
        if (!AppUtils.isImagePickAllowed(this)) {
            AppUtils.showImagePickFailed(this);
            return;
        }
        Intent intent;
        // On the vendor ROM detected by RomPermissionUtils, that vendor's gallery package is
        // preferred when it resolves.
        if (RomPermissionUtils.isXiaomi(this)) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setPackage("com.miui.gallery");
            if (!ScreenUtils.hasActivityFor(this, intent)) {
                intent = null;
            }
        } else {
            intent = null;
        }
        // Otherwise it tries one fixed photos package, then the first activity that answers
        // ACTION_PICK. If nothing answers, the intent is left without a package.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setPackage("com.google.android.apps.photos");
            if (!ScreenUtils.hasActivityFor(this, intent)) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                if (list != null && list.size() > 0) {
                    intent.setPackage(list.get(0).activityInfo.packageName);
                }
            }
        }
        // If no activity can handle the intent, the same failure message as the permission check
        // is shown.
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            AppUtils.showImagePickFailed(this);
        }
    }

    /**
     * Adds and styles the page indicator when it is enabled, or removes it when it is not. A
     * single page has no pager, so nothing happens then.
     */
    public final void updatePageIndicator() {
        if (pageView == null) {
            return;
        }

        if (pageIndicatorVisible) {
            pageView.ensureIndicator();
            PageIndicator indicator = (PageIndicator) pageView.getIndicator();
            indicator.orientation = 1;
            final ThemeColors theme = themeManager;
            // The selected dot uses the saved theme's highlight colour at alpha 180 of 255; the
            // others use its primary text colour at alpha 100.
            indicator.selectedColor = ColorUtils.setAlphaComponent(
                    ThemeColors.highlightColorFor(theme.primaryColor, theme.context, theme.themeName), 180);
            indicator.selectedFilter = new PorterDuffColorFilter(indicator.selectedColor, PorterDuff.Mode.SRC_IN);
            indicator.unselectedColor = ColorUtils.setAlphaComponent(themeManager.getPrimaryTextColor(), 100);
            indicator.unselectedFilter = new PorterDuffColorFilter(indicator.unselectedColor, PorterDuff.Mode.SRC_IN);
            indicator.radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, resources.getDisplayMetrics());
            // Each bitmap is decoded in its own try block, so one failed resource does not stop
            // the others from loading.
            try {
                indicator.selectedBitmap = BitmapFactory.decodeResource(indicator.getResources(), R.drawable.ic_indicator_focus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                indicator.unselectedBitmap = BitmapFactory.decodeResource(indicator.getResources(), R.drawable.ic_indicator_normal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                indicator.selectedHomeBitmap = BitmapFactory.decodeResource(indicator.getResources(), R.drawable.ic_indicator_home_focus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                indicator.homeBitmap = BitmapFactory.decodeResource(indicator.getResources(), R.drawable.ic_indicator_home_normal);
            } catch (Exception e) {
                e.printStackTrace();
            }

            indicator.spacing = (int) AppUtils.dpToPx(3.0F);
            indicator.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            int margin = (int) AppUtils.dpToPx(5.0F);
            indicator.leftMargin = 0;
            indicator.topMargin = 0;
            indicator.rightMargin = 0;
            indicator.bottomMargin = margin;
            // When a build listener is set, the indicator is removed from and re-added to its
            // pager, so that the new settings take effect.
            PageIndicator.IndicatorBuildListener listener = indicator.buildListener;
            if (listener != null) {
                // Re-attach the indicator so the new settings take effect.
                BoomMenuPager pager = ((IndicatorBinder) listener).carousel;
                pager.removeView(pager.indicator);
                pager.addView(pager.indicator, new ViewGroup.LayoutParams(-1, -1));
            }
        } else {
            // Hiding removes the indicator view and clears the field, so showing it again goes
            // through ensureIndicator.
            PageIndicator indicator = pageView.indicator;
            if (indicator != null) {
                pageView.removeView(indicator);
                pageView.indicator = null;
            }
        }
    }

    /**
     * Pushes a theme to every page and redraws them. It changes neither the fields nor the
     * preferences.
     */
    public final void applyThemeToPages(int primary_color, String theme_name, String imagePath) {
        for (final BoomMenuPage page : boomMenuPages) {
            page.setTheme(primary_color, theme_name, imagePath);
            page.refresh();
        }
    }

    /**
     * Saves every page's items and theme, writes all layout settings, broadcasts a UI refresh,
     * sets the result unless the editor came from the service, then closes the task.
     */
    public void saveAndFinish() {
        final ArrayList<BoomMenuPage> pages = boomMenuPages;
        for (final BoomMenuPage page : pages) {
            page.menuData.save();

            String theme_name = page.themeName;
            int primary_color = page.primaryColor;
            String imagePath = page.imagePath;

            final ThemeColors theme = page.theme;
            theme.themeName = theme_name;
            theme.imagePath = imagePath;
            // The signature is set to the current time on each save, so a new image under the same
            // path gets a new value.
            theme.imageSignature = String.valueOf(System.currentTimeMillis());
            theme.primaryColor = primary_color;
            final SharedPrefs themePrefs = theme.prefs;
            themePrefs.putString("ThemeCurrent", theme.themeName);
            themePrefs.putString("ThemeImagePath", imagePath);
            themePrefs.putString("ThemeImageSignature", theme.imageSignature);
            // Only custom and image themes store a primary colour; preset themes get their colour
            // from their name through ThemeColors.primaryColorFor.
            if (theme.themeName.equalsIgnoreCase("THEME_CUSTOM") || theme.themeName.equalsIgnoreCase("THEME_IMAGE")) {
                themePrefs.putInt(primary_color, "ThemePrimaryColor");
            }
        }

        settings.prefs.putInt(itemCount, "BoomMenuItemCount");

        // When the page count changed, the stored last page is reset, because its index referred
        // to the old page order.
        if (pageCount != settings.prefs.getInt("BoomMenuPageCount", 1)) {
            settings.prefs.putInt(-1, "lastSelectedPage");
        }
        settings.prefs.putInt(pageCount, "BoomMenuPageCount");
        settings.prefs.putInt(spanCount, "SpanCount");
        settings.prefs.putInt(maxSpanCount, "MaxSpanCount");
        settings.prefs.putInt(backgroundOpacity, BACKGROUND_OPACITY);
        settings.prefs.putFloat(SIZE_SCALE, sizeScale);
        settings.prefs.putBoolean("ItemNameVisible", itemNameVisible);
        settings.prefs.putBoolean("ItemIconVisible", itemIconVisible);
        settings.prefs.putBoolean("PageIndicatorVisible", pageIndicatorVisible);
        settings.prefs.putBoolean("QuickMenuAnimation", quickMenuAnimation);
        settings.prefs.putBoolean("BoomMenuInCenterScreen", displayInCenterScreen);
        settings.prefs.putBoolean("showLastSelectedPage", showLastSelectedPage);

        final Intent broadcastIntent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI");
        broadcastIntent.putExtra("fromEdit", true);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(broadcastIntent);

        // Folder results carry the origin ids and indexes, which the REQUEST_EDIT_FOLDER branch of
        // onActivityResult reads in the editor that opened the folder.
        if (!fromFbService) {
            Intent intent = new Intent();
            intent.putExtra("fromEdit", true);
            intent.putExtra("boomMenuId", boomMenuId);
            if (isFolder) {
                intent.putExtra("fromBoomMenuId", fromBoomMenuId);
                intent.putExtra("boomMenuFromPageIndex", fromBoomMenuPageIndex);
                intent.putExtra("boomMenuFromItemIndex", fromBoomMenuItemIndex);
            }
            setResult(Activity.RESULT_OK, intent);
        }
        finishAndRemoveTask();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Sizes the page group from the column count, item count, visibility and scale, so the preview
     * matches the menu's dimensions.
     */
    public final void updateLayoutSize() {
        if (pageGroup == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = pageGroup.getLayoutParams();
        lp.width = (int) BoomMenuLayout.getPageWidth(resources,
                spanCount, itemNameVisible, sizeScale);
        lp.height = (int) BoomMenuLayout.getPageHeight(resources,
                itemCount, spanCount, itemNameVisible, itemIconVisible, sizeScale, false);

        ScreenUtils.getScreenSize(this, false);

        pageGroup.setLayoutParams(lp);
    }

    /**
     * Returns the page with the given mode from source, or builds a new one with the current
     * layout, scale, visibility and theme. A null source returns null.
     */
    public final BoomMenuPage obtainPage(int mode, ArrayList<BoomMenuPage> source) {
        if (source == null) {
            return null;
        }
        for (final BoomMenuPage page : source) {
            if (page.mode == mode) {
                return page;
            }
        }
        final BoomMenuPage order = new BoomMenuPage(this,
                boomMenuId, mode,
                themeManager, true,
                fromType, -1, -1, false);

        order.setLayout(itemCount, spanCount);
        order.setScale(sizeScale);
        order.setLightText(itemNameVisible);
        order.setIconVisible(itemIconVisible);
        String themeName = this.themeName;
        order.setTheme(themeColor, themeName, themeImagePath);
        return order;
    }

    // Maps a page mode to its position in the pager's page list.
    public final BoomMenuPage getPageAt(int pageIndex) {
        // Index rules follow the orders in setupPages. For example, with five pages mode 1 maps to
        // index 2 and mode 5 to index 0; with two pages the mode minus one is used; with one page
        // the index is always 0.
        int page;
        final ArrayList<BoomMenuPage> pages = boomMenuPages;
        int count = pages.size();
        if (count == 2) {
            page = pageIndex - 1;
        } else if (count == 3) {
            if (pageIndex == 1) {
                page = 1;
            } else if (pageIndex == 2) {
                page = 2;
            } else {
                page = 0;
            }
        } else if (count == 4) {
            if (pageIndex == 1) {
                page = 1;
            } else if (pageIndex == 2) {
                page = 2;
            } else if (pageIndex == 4) {
                page = 3;
            } else {
                page = 0;
            }
        } else if (count == 5) {
            if (pageIndex == 1) {
                page = 2;
            } else if (pageIndex == 2) {
                page = 3;
            } else if (pageIndex == 3) {
                page = 1;
            } else if (pageIndex == 4) {
                page = 4;
            } else {
                page = 0;
            }
        } else {
            page = 0;
        }
        return pages.get(page);
    }

    public final void updatePageButtons() {
        // Past the limit, the item maximum is rounded up to a full row.
        int maxItems = itemCount > MAX_ITEMS
                ? MAX_ITEMS / spanCount * spanCount + (MAX_ITEMS % spanCount > 0 ? spanCount : 0)
                : MAX_ITEMS;
        // For example, with 51 items and 4 columns the cap is 12 × 4 + 4 = 52, so adding stays
        // enabled until 52. At 50 items or fewer the cap is 50.
        if (itemCount >= maxItems) {
            deleteItemButton.setEnabled(true);
            addItemButton.setEnabled(false);
        } else if (itemCount <= 1) {
            deleteItemButton.setEnabled(false);
            addItemButton.setEnabled(true);
        } else {
            deleteItemButton.setEnabled(true);
            addItemButton.setEnabled(true);
        }

        if (pageCount >= 5) {
            deletePageButton.setEnabled(true);
            addPageButton.setEnabled(false);
        } else {
            if (pageCount <= 1) {
                deletePageButton.setEnabled(false);
                addPageButton.setEnabled(true);
            } else {
                deletePageButton.setEnabled(true);
                addPageButton.setEnabled(true);
            }
        }
    }

    /**
     * Shows the last-page option only when there is more than one page to remember.
     */
    public final void updateLastPageVisibility() {
        if (displayLastPageGroup == null) {
            return;
        }

        if (pageCount > 1) {
            displayLastPageGroup.setVisibility(View.VISIBLE);
        } else {
            displayLastPageGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes columns after the item count goes from preCount to newCount, using the same
     * automatic and fixed rules as the size slider. Every page gets the new layout.
     */
    public final void updateSpanCount(int preCount, int newCount) {
        int initSpanCount = spanCount;
        int columnLimit = BoomMenuLayout.getMaxColumns(resources, itemNameVisible, sizeScale);
        int newSpanCount;
        if (maxSpanCount == -1) {
            newSpanCount = settings.getSpanCount(resources, itemCount, itemNameVisible, sizeScale);
        } else {
            newSpanCount = spanCount;
            if (maxSpanCount > spanCount && BoomMenuLayout.getPageCount(itemCount, maxSpanCount) == 1) {
                newSpanCount = itemCount;
            }
        }
        newSpanCount = Math.min(newSpanCount, columnLimit);
        newSpanCount = Math.min(newSpanCount, itemCount);

        boolean spanCountChanged = newSpanCount != initSpanCount;
        final ArrayList<BoomMenuPage> pages = boomMenuPages;
        for (final BoomMenuPage page : pages) {
            if (spanCountChanged) {
                page.setColumnCount(spanCount);
            }
            page.setLayout(newCount, newSpanCount);
        }
        // The field and the group size are updated only when the column count or getPageCount's
        // result changed, which avoids resizing when neither did.
        if (spanCountChanged || BoomMenuLayout.getPageCount(newCount, newSpanCount)
                != BoomMenuLayout.getPageCount(preCount, initSpanCount)) {
            spanCount = newSpanCount;
            updateLayoutSize();
        }
    }

    /**
     * Builds a rounded swatch filled with the given colour; a selected swatch gets the wider focus
     * border width.
     */
    public final GradientDrawable createSwatch(int color, boolean select, int strokeColor) {
        final GradientDrawable colorGradient = new GradientDrawable();
        colorGradient.setShape(GradientDrawable.RECTANGLE);
        colorGradient.setColor(color);
        if (select) {
            colorGradient.setStroke(resources.getDimensionPixelSize(R.dimen.boom_menu_color_pattern_border_focus),
                    strokeColor);
        } else {
            colorGradient.setStroke(resources.getDimensionPixelSize(R.dimen.boom_menu_color_pattern_border),
                    strokeColor);
        }
        colorGradient.setCornerRadius(resources.getDimensionPixelSize(R.dimen.card_round_background_corner_radius));
        return colorGradient;
    }

    /**
     * Redraws every swatch, highlighting the one whose tag matches themeName. Custom and image
     * swatches are drawn with colour 0, which is fully transparent.
     */
    public final void refreshThemeSwatches() {
        final int colorBorderFocus = ContextCompat.getColor(this, R.color.boom_menu_color_pattern_border_focus);
        final int colorBorderNormal = ContextCompat.getColor(this, R.color.boom_menu_color_pattern_border_normal);
        final ArrayList<View> colors = colorViews;
        for (final View target : colors) {
            if (!(target.getTag() instanceof String)) {
                continue;
            }

            final String themeName = (String) target.getTag();
            if (themeName.equalsIgnoreCase("THEME_CUSTOM") || themeName.equalsIgnoreCase("THEME_IMAGE")) {
                if (themeName.equalsIgnoreCase(this.themeName)) {
                    ((ImageView) target).setImageDrawable(createSwatch(0, true, colorBorderFocus));
                } else {
                    ((ImageView) target).setImageDrawable(createSwatch(0, false, colorBorderNormal));
                }
            } else {
                // Preset swatches are filled with ThemeColors.primaryColorFor for their tag, with
                // white as the colour passed in.
                int color = Color.WHITE;
                if (themeName.equalsIgnoreCase(this.themeName)) {
                    color = ThemeColors.primaryColorFor(color, this, themeName);
                    ((ImageView) target).setImageDrawable(createSwatch(color, true, colorBorderFocus));
                } else {
                    color = ThemeColors.primaryColorFor(color, this, themeName);
                    ((ImageView) target).setImageDrawable(createSwatch(color, false, colorBorderNormal));
                }
            }
        }
    }
}
