/*
 * Binds a list of menu items into fixed-size grid cells for a RecyclerView and lets the user
 * reorder them by dragging. The constructor stores the display settings, computes pixel and text
 * sizes through updateSizes, and picks the enabled and disabled colors from the theme name. Each
 * bind reads the live system or app state for widget items, loads the icon from one of several
 * sources, and tints the icon and label by that state. In edit mode it also shows the edit and
 * delete controls. The drag callbacks reorder the shared BoomMenuItemList in place, reindex it,
 * save it when it is attached, and rebind every cell once the drop is done. The cached sizes only
 * change when updateSizes runs, so changing showName, showIcon or scale has no effect on layout
 * until it is called again.
 */
package boommenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.DebugLog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BoomMenuLayout;

import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;

import app.ui.BoomMenuEditActivity;
import app.ui.BoomMenuItemClickListener;
import app.ui.ShortcutIconHelper;


import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedList;

public final class CarouselView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DraggableItemAdapter<CarouselView.ViewHolder> {

    /**
     * Shared with the caller and changed in place by onMoveItem; getItemCount reads itemCount
     * rather than the list size, so the two must stay in step.
     */
    public final BoomMenuItemList items;
    /**
     * Only used in the constructor, and only for themes other than THEME_IMAGE and THEME_CUSTOM.
     */
    public final ThemeColors themeHelper;

    public final Context context;
    public final Resources resources;
    public final int columns;

    /**
     * These three settings are read both by updateSizes and on every bind; updateSizes must run
     * after a change so the cached sizes below match them.
     */
    public boolean showName;
    public boolean showIcon;
    public float scale;

    /**
     * Derived in updateSizes from resource values multiplied by scale, each clamped to a small
     * minimum so that no size reaches zero.
     */
    public int textHeight;
    public int textSizeMax;
    public int textSizeNoIcon;
    public int itemWidth;
    public int itemHeight;
    public int iconSize;
    public int iconMarkerSize;

    public String themeName;
    public int themeValue;
    /**
     * Stays 0 under THEME_CUSTOM on releases before N, because the constructor assigns it only
     * inside the version check.
     */
    public int disabledColor;
    /**
     * Keeps this default under THEME_IMAGE and THEME_CUSTOM when the release is older than N.
     */
    public int enabledColor = ThemeColors.defaultColor;

    /**
     * When set, live state is not read, placeholders show a plus icon and an add label, edit and
     * delete controls appear, and moves send a local broadcast.
     */
    public boolean editMode = false;

    // region EventListener
    public MenuItemListener listener;

    public interface MenuItemListener {
    }

    // endregion
    public CarouselView(Context context, BoomMenuItemList items, ThemeColors themeHelper, int columns, String themeName, int themeValue,
                 boolean showName, boolean showIcon, float scale)
    {
        this.context = context;
        this.items = items;
        this.themeHelper = themeHelper;
        resources = context.getResources();
        this.showName = showName;
        this.showIcon = showIcon;
        this.columns = columns;
        this.scale = scale;
        // Must run after showName, showIcon, scale and resources are assigned, because updateSizes
        // reads all four.
        updateSizes();

        this.themeName = themeName;
        this.themeValue = themeValue;

        // In THEME_IMAGE the theme value itself is the disabled color, and only the accent color
        // is derived from it; THEME_CUSTOM derives both colors from it.
        if (this.themeName.equalsIgnoreCase("THEME_IMAGE")) {
            disabledColor = themeValue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                enabledColor = ThemeColors.accentColor(themeValue);
            }
        } else if (this.themeName.equalsIgnoreCase("THEME_CUSTOM")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                disabledColor = ThemeColors.contrastColor(themeValue);
                enabledColor = ThemeColors.accentColor(themeValue);
            }
        } else {
            themeHelper.primaryColorFor(themeValue, context, themeName);
            // Any other theme asks the helper for its text and highlight colors, keyed by both the
            // value and the name.
            disabledColor = themeHelper.primaryTextColorFor(themeValue, context, themeName);
            enabledColor = themeHelper.highlightColorFor(themeValue, context, themeName);
        }

        // Stable IDs come from item timestamps in getItemId, so the timestamps must be unique for
        // RecyclerView to track items across moves.
        this.setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layout = R.layout.griditem_draggable_boom_menu;
        return new  ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every position its own view type, so holders are created
        // per position rather than shared across positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.itemCount;
    }

    @Override
    public long getItemId(int position) {
        final BoomMenuItem item = items.get(position);
        // The timestamp serves as the stable ID, so it follows the item when it is moved.
        return item.timestamp;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder holder = (ViewHolder) viewHolder;
        final BoomMenuItem item = items.get(position);
        final Context context = this.context;

        /* -------- ViewHolder -------- */
        boolean isEnabled = false;

        // Only widget items (type 2) reflect a live system or app state
        if (!this.editMode && item.type == 2) {
            switch(item.customId) {
                case 1:
                    // Auto-rotate
                    try {
                        // A value of 1 means rotation is on; a missing setting is caught and
                        // leaves the flag false.
                        isEnabled = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation") == 1;
                    } catch (Settings.SettingNotFoundException e) {
                        // treated as disabled
                    }
                    break;
                case 2:
                    // Location
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        String providers = Settings.System.getString(context.getContentResolver(), "location_providers_allowed");
                        isEnabled = !TextUtils.isEmpty(providers) && providers.contains("gps");
                    } else {
                        try {
                            LocationManager locationManager = (LocationManager) context.getApplicationContext()
                                    .getSystemService(Context.LOCATION_SERVICE);
                            isEnabled = locationManager != null
                                    && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        } catch (SecurityException e) {
                            // treated as disabled
                        }
                    }
                    break;
                case 3:
                    // Airplane mode
                    try {
                        isEnabled = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on") == 1;
                    } catch (Settings.SettingNotFoundException e) {
                        // treated as disabled
                    }
                    break;
                case 4: {
                    // Mobile data
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) AppUtils.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        break;
                    }
                    try {
                        // Hidden API; falls back to looking for a connected mobile network
                        Method getMobileDataEnabled = Class.forName(connectivityManager.getClass().getName())
                                .getDeclaredMethod("getMobileDataEnabled");
                        getMobileDataEnabled.setAccessible(true);
                        isEnabled = (Boolean) getMobileDataEnabled.invoke(connectivityManager);
                    } catch (Exception e) {
                        DebugLog.log("d0", e.getMessage());
                        // The fallback reports enabled as soon as any network is of mobile type
                        // and connected; with no such network the flag stays false.
                        for (Network network : connectivityManager.getAllNetworks()) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                                    && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                                isEnabled = true;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 5:
                    // Wi-Fi
                    try {
                        // Only the stored values 1 and 2 count as enabled; every other value
                        // counts as off.
                        int wifiState = Settings.System.getInt(context.getContentResolver(), "wifi_on");
                        isEnabled = wifiState == 1 || wifiState == 2;
                    } catch (Settings.SettingNotFoundException e) {
                        // treated as disabled
                    }
                    break;
                case 6:
                    // Bluetooth
                    try {
                        isEnabled = Settings.System.getInt(context.getContentResolver(), "bluetooth_on") == 1;
                    } catch (Settings.SettingNotFoundException e) {
                        // treated as disabled
                    }
                    break;
                case 21:
                    // NFC
                    try {
                        // getDefaultAdapter returns null on devices without NFC, and the exception
                        // that follows is caught, which leaves the flag false.
                        isEnabled = NfcAdapter.getDefaultAdapter(context).isEnabled();
                    } catch (Exception e) {
                        // treated as disabled
                    }
                    break;
                case 32: {
                    // Silent ringer mode
                    AudioManager audioManager = (AudioManager) AppUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
                    // The silent and vibrate cases each compare against one ringer mode, so at
                    // most one of them is enabled at a time.
                    isEnabled = audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
                    break;
                }
                case 33: {
                    // Vibrate ringer mode
                    AudioManager audioManager = (AudioManager) AppUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
                    isEnabled = audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
                    break;
                }
                case 41:
                    // Cases 41 to 44 read the app's own settings rather than system settings.
                    isEnabled = AppUtils.isKeepScreenOnEnabled();
                    break;
                case 42:
                    isEnabled = AppSettings.getInstance().isFlashOn();
                    break;
                case 43:
                    isEnabled = AppSettings.getInstance().isFlipped();
                    break;
                case 44:
                    isEnabled = AppSettings.getInstance().getQuickRotationMode() == 1;
                    break;
            }
        }

        // Each bind resets the cell to the cached size, so new sizes from updateSizes take effect
        // when items are rebound.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        holder.itemView.setLayoutParams(lp);

        final ImageView icon = holder.icon;

        lp = icon.getLayoutParams();
        lp.width = lp.height = iconSize;
        icon.setLayoutParams(lp);

        final IconInfo iconInfo = item.iconInfo;

        // Set image
        if (iconInfo == null) {
            if (item.type == 2) {
                icon.setImageDrawable(item.getIcon(false));
            } else if (item.isPlaceholder()) {
                if (this.editMode) {
                    icon.setImageDrawable(ContextCompat.getDrawable(AppUtils.appContext, R.drawable.plus_white));
                } else {
                    icon.setImageDrawable(null);
                }
            } else {
                if (item.type == 1 || item.type == 3 || item.type == 4) {

                    if (item.iconUri == null) {
                        icon.setImageDrawable(item.getIcon(false));
                    } else {
                        // The image is decoded at the square icon size, falls back to the question
                        // drawable on error, and the listener receives the item and the holder.
                        Glide
                                .with(context)
                                .load(item.iconUri)
                                .override(iconSize, iconSize)
                                .error(R.drawable.question)
                                .addListener(new IconLoadListener(item, holder))
                                .into(icon);
                    }
                } else {
                    icon.setImageDrawable(item.getIcon(false));
                }
            }
        } else {
            // With IconInfo, the source type chooses the path: 1 is a resource ID, 5 is a remote
            // storage path, and 4 is a user icon file.
            switch (iconInfo.mSourceType) {
                case 1:
                    try {
                        icon.setImageResource(iconInfo.getIconResId());
                    } catch (Exception e) {

                    }
                    break;
                case 5:
                    // The animation is started before it becomes the placeholder, so it already
                    // runs while the loader fetches the image.
                    final AnimationDrawable loadingIcon = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.loading);
                    loadingIcon.start();
                    ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
                    builder.url = iconInfo.mFirebasePath;
                    builder.placeholder = loadingIcon;
                    builder.imageView = icon;

                    StorageImageLoader loader = builder.build();
                    // build can return null, and in that case no load is started.
                    if (loader != null) loader.load(context);
                    break;
                case 4:
                    // The user icon file path is resolved from the icon key stored in IconInfo.
                    final String filePath = AppUtils.getUserIconPath(context, iconInfo.mKey);
                    Glide
                            .with(context)
                            .load(new File(filePath))
                            .error(R.drawable.question)
                            .into(icon);
                    break;
            }
        }

        /* -------- Draw single slice color filter -------- */
        if (item.iconColorEnabled) {
            if (isEnabled) {
                icon.setColorFilter(enabledColor);
            } else {
                icon.setColorFilter(item.iconColor);
            }
        } else {  /* -------- Draw indicator color at state -------- */
            if (iconInfo != null) {
                icon.clearColorFilter();
            } else if (item.type == 2 || item.type == 4) {
                if (isEnabled) {
                    icon.setColorFilter(enabledColor);
                } else {
                    icon.setColorFilter(disabledColor);
                }
            } else {
                if (item.isPlaceholder()) {
                    icon.setColorFilter(disabledColor);
                } else {
                    icon.clearColorFilter();
                }
            }
        }

        ImageView iconEnableMarker = holder.iconEnableMarker;

        // The marker appears only outside edit mode, for untinted IconInfo icons whose state is
        // enabled, because in that case the icon itself carries no state tint.
        if (!this.editMode && !item.iconColorEnabled && iconInfo != null && isEnabled) {
            iconEnableMarker.getLayoutParams().height = iconMarkerSize;
            iconEnableMarker.getLayoutParams().width = iconMarkerSize;
            ViewGroup.LayoutParams params = iconEnableMarker.getLayoutParams();
            // When names are shown the marker gets a right margin of iconMarkerSize / 4.5, so 18
            // px gives 4 px; margins are only set when the parent uses RelativeLayout parameters.
            if (params instanceof RelativeLayout.LayoutParams) {
                if (showName) {
                    ((RelativeLayout.LayoutParams) iconEnableMarker.getLayoutParams()).setMargins(
                            0, 0, (int) (iconMarkerSize / 4.5f), 0);
                } else {
                    ((RelativeLayout.LayoutParams) iconEnableMarker.getLayoutParams()).setMargins(
                            0, 0, 0, 0);
                }
            }
            // The parameters were changed in place, and passing them back here requests a new
            // layout.
            iconEnableMarker.setLayoutParams(params);
            iconEnableMarker.setColorFilter(enabledColor);
            iconEnableMarker.setVisibility(View.VISIBLE);
        } else {
            iconEnableMarker.setVisibility(View.GONE);
        }

        // Set text label
        final TextView text = holder.text;
        // Text with an icon is limited to two lines, and text without an icon, which has more
        // room, to three.
        text.getLayoutParams().height = textHeight;
        if (showIcon) {
            ((AppCompatTextView) text).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeMax);
            text.setMaxLines(2);
        } else {
            ((AppCompatTextView) text).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNoIcon);
            text.setMaxLines(3);
        }
        // isEnabled is always false in edit mode, so in that mode every label uses disabledColor.
        if (isEnabled) {
            text.setTextColor(enabledColor);
        } else {
            text.setTextColor(disabledColor);
        }
        if (item.type == 2) {
            // A widget with customId 34 shows its class name instead of its label.
            if (item.customId == 34) {
                text.setText(item.getClassName());
            } else {
                text.setText(item.getLabel());
            }
        } else if (item.isPlaceholder()) {
            if (this.editMode) {
                // This falls back to an empty label when the app context is not set.
                text.setText(AppUtils.appContext != null ? AppUtils.appContext.getString(R.string.action_add) : "");
            } else {
                text.setText("");
            }
        } else {
            if (item.type == 1 || item.type == 3 ||
                item.type == 4) {
                text.setText(item.getLabel());
            } else {
                text.setText(item.getLabel());
            }
        }

        final View deleteButton = holder.deleteButton;
        final ImageView editIcon = holder.editIcon;
        if (editMode && !item.isPlaceholder()) {
            editIcon.setVisibility(View.VISIBLE);
            editIcon.setColorFilter(disabledColor);
            deleteButton.setVisibility(View.VISIBLE);
            // The listener captures the bound position; onItemDragFinished rebinds every cell so
            // these positions match the order after a move.
            deleteButton.setOnClickListener(new ItemClickListener(this, holder, position));
        } else {
            editIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        View container = holder.container;
        // Placeholders ignore taps outside edit mode; in edit mode they use the same click
        // listener as real items.
        if (!this.editMode && item.isPlaceholder()) {
            container.setOnClickListener(null);
        } else {
            container.setOnClickListener(
                    new BoomMenuItemClickListener(position, 2, this, item));
        }
        ViewGroup.LayoutParams textLp = text.getLayoutParams();
        if (showName) {
            text.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout, and its height then comes from the
            // no-name dimension set in updateSizes.
            text.setVisibility(View.INVISIBLE);
        }
        // With the icon shown, the centering rule is removed so the label keeps its normal
        // position; without the icon, the label is centered in the cell, and -1 is
        // RelativeLayout.TRUE.
        if (showIcon) {
            ((RelativeLayout.LayoutParams) textLp).removeRule(RelativeLayout.CENTER_IN_PARENT);
            icon.setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout.LayoutParams) textLp).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            icon.setVisibility(View.GONE);
        }
        textLp.height = textHeight;
        text.setLayoutParams(textLp);

        /* -------- Dragging state -------- */
        // Flag bit 1 marks the item currently being dragged
        if ((holder.getDragState().getFlags() & 1) != 0) {
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.grid_item_drag));
        } else {
            container.setBackground(null);
        }
    }

    /**
     * Example: a 48 px icon dimension at scale 0.5 gives iconSize 24, and at scale 0.01 it gives
     * 0, which is raised to 1; text sizes have a floor of 2.
     */
    public void updateSizes() {
        boolean useNames = showName;
        boolean useIcon = showIcon;
        final Resources res = this.resources;
        final float adjust = scale;
        itemWidth = BoomMenuLayout.getItemWidth(res, useNames, adjust);
        itemHeight = BoomMenuLayout.getItemHeight(res, useNames, useIcon, adjust);
        // The text height uses the no-name dimension when names are hidden, the no-icon dimension
        // when names show but icons do not, and the regular dimension otherwise.
        textHeight = !useNames ? Math.max((int)(res.getDimensionPixelSize(R.dimen.boom_menu_item_text_height_no_name) * adjust), 1) :
                !useIcon ? Math.max((int)(res.getDimensionPixelSize(R.dimen.boom_menu_item_text_height_no_icon) * adjust), 1) :
                        Math.max((int)(res.getDimensionPixelSize(R.dimen.boom_menu_item_text_height) * adjust), 1);
        textSizeMax = Math.max((int) (res.getInteger(R.integer.boom_menu_text_size_max) * adjust), 2);
        textSizeNoIcon = Math.max((int) (res.getInteger(R.integer.boom_menu_text_size_max_no_icon) * adjust), 2);
        iconSize = Math.max((int) (res.getDimensionPixelSize(R.dimen.boom_menu_icon_size) * adjust), 1);
        iconMarkerSize = Math.max((int) (res.getDimensionPixelSize(R.dimen.boom_menu_icon_enable_marker_size) * adjust), 1);
    }

    // region DraggableAdapter
    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position does nothing, so it never saves or broadcasts.
        if (fromPosition == toPosition) return;

        LinkedList<BoomMenuItem> list = items.items;
        // Remove-then-insert matches notifyItemMoved: for [A,B,C,D], moving 0 to 2 removes A to
        // give [B,C,D], then inserts it to give [B,C,A,D].
        list.add(toPosition, list.remove(fromPosition));
        // Stored indices are rewritten after each step so they follow the new order before any
        // save.
        BoomMenuItemList.reindex(list);
        // Only an attached list is saved; otherwise the new order exists only in memory.
        if (items.attachedMode) {
            items.save();
        }

        notifyItemMoved(fromPosition, toPosition);

        // Only in edit mode is a local broadcast sent, so the edit screen can react to the
        // reorder.
        if (editMode) {
            final int ALL = BoomMenuEditActivity.DEFAULT_INDEX;
            LocalBroadcastManager.getInstance(AppUtils.appContext)
                                .sendBroadcast(new Intent("com.welsaro.floatingbutton.BoomMenuEditActivity.action.NOTIFY_DATA_CHANGED"));

        }
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // After the drop every cell is rebound, which refreshes the position-captured click
        // listeners and clears the drag background.
        notifyDataSetChanged();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // The range covers every item, including placeholders, so any cell can be dragged
        // anywhere.
        int first = 0;
        int last = items.itemCount - 1;
        return new ItemDraggableRange(first, last);
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        // Any touch point can start a drag.
        return true;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop target is accepted.
        return true;
    }

    // endregion
    public static final class ViewHolder extends AbstractDraggableItemViewHolder {

        public final RelativeLayout container;

        public final ImageView icon;

        public final ImageView iconEnableMarker;

        public final TextView text;

        public final View deleteButton;

        public final ImageView editIcon;

        /**
         * Child views are looked up once per holder; binding later casts the label to
         * AppCompatTextView and its parameters to RelativeLayout.LayoutParams, so the layout must
         * supply those types.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            iconEnableMarker = (ImageView) itemView.findViewById(R.id.icon_enable_marker);
            text = (TextView) itemView.findViewById(android.R.id.text1);
            deleteButton = itemView.findViewById(R.id.delete);
            editIcon = (ImageView) itemView.findViewById(R.id.edit);
        }
    }

}
