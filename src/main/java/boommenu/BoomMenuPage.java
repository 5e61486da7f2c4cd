/*
 * Builds one page of a drag-and-drop grid menu and keeps its settings, data list, adapter and grid
 * layout in step. The constructor reads layout settings from the store chosen by settingsId,
 * writes default items on the first launch in mode 1, inflates the page view, and wraps a
 * CarouselView adapter over a BoomMenuItemList in a long-press drag manager on a grid. The setters
 * push icon, name, scale, column and theme changes into the page fields and the adapter, then
 * rebind. release detaches the drag manager, view and wrapper adapter, so it belongs after the
 * page's last use.
 */
package boommenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.MultiCallback2;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import app.accessibility.SharedPrefs;

import app.util.BoomMenuLayout;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public final class BoomMenuPage
{
    public final Context context;
    public final GridLayoutManager layoutManager;
    public final boolean attached;
    public final ViewGroup rootView;
    public RecyclerViewDragDropManager boomMenu;
    public final BoomMenuItemList menuData;
    public final CarouselView menuAdapter;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter wrapperAdapter;
    /**
     * Slot count of the page; setLayout keeps menuData.itemCount equal to it, and
     * findAvailableIndex reads that copy.
     */
    public int itemCount;
    /**
     * Last span count applied; setScale compares a recomputed count against it to skip needless
     * relayouts.
     */
    public int columnCount;
    public final long settingsId;
    public final ThemeColors theme;
    public final BoomMenuLayout settings;
    public int primaryColor;
    public String themeName;
    public String imagePath;
    public boolean lightText;
    /**
     * Holds the item-name visibility flag: read from isItemNameVisible and copied to the adapter's
     * showName.
     */
    public boolean iconVisible;
    public float scale = 1.0f;
    public final int itemWidth;
    public final int itemHeight;
    /**
     * When false the data list runs in attached mode, so setItem saves and setLayout persists the
     * count; when true the adapter is in edit mode.
     */
    public final boolean floating;
    public final int anchor;
    public final int mode;

    public BoomMenuPage(final Context context, long settingsId, int mode, ThemeColors theme, final boolean floating, final int anchor,
                 int itemW, int itemH, boolean attached)
    {
        this.context = context;
        this.theme = theme;
        this.floating = floating;
        this.anchor = anchor;
        this.mode = mode;
        this.settingsId = settingsId;
        // The layout settings get a flag that is true only for anchor 16, and settingsId picks the
        // preference store they read.
        this.settings = new BoomMenuLayout(anchor == 16, settingsId);
        this.itemWidth = itemW;
        this.itemHeight = itemH;
        this.themeName = theme.themeName;
        // THEME_IMAGE and THEME_CUSTOM keep the theme's own color; other names map to a fixed
        // resource color.
        this.primaryColor = ThemeColors.primaryColorFor(theme.primaryColor, theme.context, themeName);
        this.imagePath = theme.imagePath;
        this.lightText = settings.isItemNameVisible();
        this.iconVisible = settings.prefs.getBoolean("ItemIconVisible", true);
        this.scale = settings.getSizeScale();
        this.attached = attached;

        SharedPrefs settingsPrefs = settings.prefs;
        final boolean menuFirstLaunch = settingsPrefs.getBoolean("menuFirstLaunch", true);
        // default items on first launch
        if (mode == 1 && menuFirstLaunch)
        {
            HashSet<String> names = new HashSet<String>();
            // With anchor 16 the set stays empty, so that layout starts with no items; other
            // anchors get eight items stored as JSON text.
            if (anchor != 16)
            {
                names.add(BoomMenuItem.fromCustomId(0, 14).toJson().toString());
                names.add(BoomMenuItem.fromCustomId(1, 0).toJson().toString());
                names.add(BoomMenuItem.fromCustomId(2, 9).toJson().toString());
                names.add(BoomMenuItem.fromCustomId(3, 7).toJson().toString());
                names.add(BoomMenuItem.fromCustomId(4, 10).toJson().toString());
                names.add(BoomMenuItem.fromCustomId(5, 8).toJson().toString());
                names.add(BoomMenuItem.fromCustomId(6, 1).toJson().toString());
                names.add(BoomMenuItem.fromCustomId(7, 5).toJson().toString());
            }
            // Clearing the flag right after the write means the defaults are never rewritten over
            // later changes in this store.
            settingsPrefs.putStringSet("menuItems", names);
            settingsPrefs.putBoolean("menuFirstLaunch", false);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        final Resources resources = context.getResources();
        // Inflated without a parent so BoomMenuPagerAdapter can add it to the pager container
        // later.
        rootView = (ViewGroup) inflater.inflate(R.layout.boom_menu_page, null, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Must run after recyclerView is found and scale is loaded, since it reads the view's
        // layout params and multiplies each dimension by scale.
        updateMargins();

        itemCount = settingsPrefs.getInt("BoomMenuItemCount", 9);
        // Derived from the item count, name visibility and scale; setScale repeats this call with
        // a new scale. Nine slots are used when no count was saved.
        int spanCount = settings.getSpanCount(resources, itemCount, lightText, scale);
        columnCount = spanCount;

        layoutManager = new GridLayoutManager(context, spanCount);

        // init drag and drop menu
        boomMenu = new RecyclerViewDragDropManager();
        boomMenu.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z3));
        // Dragging starts only after a 750 ms long press; moving a finger alone never starts one.
        boomMenu.setInitiateOnLongPress(true);
        boomMenu.setInitiateOnMove(false);
        boomMenu.setLongPressTimeout(750);

        // The lifted item fades to 80% opacity, grows to 1.3 times its size and tilts 15 degrees,
        // animated over 250 ms.
        boomMenu.setDragStartItemAnimationDuration(250);
        boomMenu.setDraggingItemAlpha(0.8f);
        boomMenu.setDraggingItemScale(1.3f);
        boomMenu.setDraggingItemRotation(15.0f);

        // generate data
        menuData = new BoomMenuItemList(settingsPrefs, mode, itemCount, spanCount);
        menuData.attachedMode = !floating;
        menuAdapter = new CarouselView(context, menuData, theme, mode, themeName, primaryColor, lightText, iconVisible, scale);
        menuAdapter.listener = new MultiCallback2(16, this);
        menuAdapter.editMode = floating;
        // The view gets this wrapper, not menuAdapter, so the drag manager can reorder items;
        // menuAdapter stays for direct updates from setItem and the setters.
        wrapperAdapter = boomMenu.createWrappedAdapter(menuAdapter);

        DraggableItemAnimator itemAnimator = new DraggableItemAnimator();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setItemAnimator(itemAnimator);

        boomMenu.attachRecyclerView(recyclerView);
    }

    /**
     * Returns the first free slot at or after startPos, then wraps to 0; a slot is free when past
     * the list's end or a placeholder. Example: itemCount 9, six items with real ones at 4 and 5,
     * startPos 4: slot 6 lies past the list, so 6 is returned.
     */
    public final int findAvailableIndex(int startPos)
    {
        final BoomMenuItemList data = this.menuData;

        if (startPos < data.itemCount)
        {
            for (int index = startPos; index < data.itemCount; index++)
            {
                if (index > data.items.size() - 1 || data.items.get(index).isPlaceholder())
                {
                    return index;
                }
            }
        }

        // wrap around to the start of the page
        for (int index = 0; index < data.itemCount; index++)
        {
            if (index > data.items.size() - 1 || data.items.get(index).isPlaceholder())
            {
                return index;
            }
        }
        // Reached only when the list holds at least itemCount items and none of the first
        // itemCount is a placeholder.
        return -1;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refresh()
    {
        // Notifies through the wrapper so the drag layer sees the change; after release the
        // wrapper is null and this does nothing.
        RecyclerView.Adapter adapter = this.wrapperAdapter;
        if (null != adapter)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * index must be below the list size, since LinkedList.set throws otherwise.
     */
    public final void setItem(int index, BoomMenuItem item)
    {
        CarouselView boomMenuAdapter = this.menuAdapter;
        if (null != boomMenuAdapter)
        {
            LinkedList<BoomMenuItem> items = boomMenuAdapter.items.items;
            items.set(index, item);
            BoomMenuItemList.reindex(items);
            // Only attached pages persist; a floating page keeps the change in memory.
            if (boomMenuAdapter.items.attachedMode)
            {
                boomMenuAdapter.items.save();
            }
            boomMenuAdapter.notifyItemChanged(index);
        }
    }

    /**
     * The drag manager is released while the view still holds its adapter, then the view drops
     * animator and adapter, then the wrapper chain; nulled fields make a second call do nothing.
     */
    public final void release()
    {
        if (null != boomMenu)
        {
            boomMenu.release();
            boomMenu = null;
        }
        if (null != recyclerView)
        {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (null != this.wrapperAdapter)
        {
            WrapperAdapterUtils.releaseAll(wrapperAdapter);
            wrapperAdapter = null;
        }
    }

    /**
     * Applies a new slot count and span count to the grid and data list, then rebinds; nothing
     * happens while layoutManager is null, and floating pages do not persist the count.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void setLayout(int totalItems, int spanCount)
    {
        if (null != this.layoutManager)
        {
            layoutManager.setSpanCount(spanCount);

            this.itemCount = totalItems;
            this.menuData.itemCount = totalItems;
            this.menuData.columnCount = spanCount;
            if (wrapperAdapter != null)
            {
                wrapperAdapter.notifyDataSetChanged();
            }

            if (!floating)
            {
                settings.prefs.putInt(itemCount, "BoomMenuItemCount");
            }
        }
    }

    public final void setIconVisible(boolean visible)
    {
        // No work when unchanged; updateSizes runs before the rebind so views are bound with the
        // new sizes.
        if (this.iconVisible != visible)
        {
            this.iconVisible = visible;

            menuAdapter.showIcon = visible;
            menuAdapter.updateSizes();
            menuAdapter.notifyDataSetChanged();
        }
    }

    public final void setLightText(boolean text)
    {
        // Same pattern for item names; the span count is not recomputed here although getSpanCount
        // takes this flag.
        if (this.lightText != text)
        {
            this.lightText = text;

            menuAdapter.showName = text;
            menuAdapter.updateSizes();
            menuAdapter.notifyDataSetChanged();
        }
    }

    public final void setScale(float scale)
    {
        if (this.scale != scale)
        {
            this.scale = scale;
            CarouselView adapter = this.menuAdapter;
            if (adapter.scale != scale)
            {
                adapter.scale = scale;
                adapter.updateSizes();
                adapter.notifyDataSetChanged();
            }

            // When the recomputed count differs, setLayout also writes it to menuData and, for
            // attached pages, persists the slot count.
            int columnCount = settings.getSpanCount(context.getResources(), itemCount, lightText, scale);
            if (columnCount != this.columnCount)
            {
                this.columnCount = columnCount;
                this.layoutManager.setSpanCount(columnCount);
                setLayout(itemCount, columnCount);
            }

            this.wrapperAdapter.notifyDataSetChanged();
            // Padding and margins are rescaled too: a 16 px padding dimension at scale 1.5 becomes
            // 24 px.
            updateMargins();
        }
    }

    /**
     * Changes only the grid's span count; unlike setLayout it leaves columnCount and menuData's
     * counts as they were.
     */
    public final void setColumnCount(int columnCount)
    {
        this.layoutManager.setSpanCount(columnCount);
        this.wrapperAdapter.notifyDataSetChanged();
    }

    public final void updateMargins()
    {
        // The cast needs the RecyclerView to sit inside a RelativeLayout; the int casts below
        // truncate, so 10 px at scale 1.25 gives 12 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams();
        recyclerView.setPadding((int) (context.getResources().getDimensionPixelSize(R.dimen.boom_menu_page_padding_right_left) * scale), 0,
                (int) (context.getResources().getDimensionPixelSize(R.dimen.boom_menu_page_padding_right_left) * scale), 0);

        // Only the top margin differs between attached and floating pages; left and right margins
        // keep their current values.
        if (attached)
        {
            params.setMargins(params.leftMargin, (int) (context.getResources().getDimensionPixelSize(R.dimen.boom_menu_page_margin_top) * scale),
                    params.rightMargin, (int) (context.getResources().getDimensionPixelSize(R.dimen.boom_menu_page_margin_bottom) * scale));
        }
        else
        {
            params.setMargins(params.leftMargin, (int) (context.getResources().getDimensionPixelSize(R.dimen.boom_menu_page_padding_top_floating_button) * scale),
                    params.rightMargin, (int) (context.getResources().getDimensionPixelSize(R.dimen.boom_menu_page_margin_bottom) * scale));
        }
    }

    /**
     * Stores the theme values, recomputes the adapter's enabled and disabled item colors, then
     * rebinds through refresh.
     */
    public final void setTheme(int primaryColor, String themeName, String imagePath)
    {
        this.themeName = themeName;
        this.primaryColor = primaryColor;
        this.imagePath = imagePath;

        CarouselView adapter = menuAdapter;
        if (null != adapter)
        {
            adapter.themeName = themeName;
            adapter.themeValue = primaryColor;
            themeName.equalsIgnoreCase("THEME_IMAGE");
            // An image theme uses its primary color as the disabled color; the accent is set only
            // on Android N and above, so older versions keep the previous enabled color.
            if (adapter.themeName.equalsIgnoreCase("THEME_IMAGE"))
            {
                adapter.disabledColor = adapter.themeValue;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    adapter.enabledColor = ThemeColors.accentColor(adapter.disabledColor);
                }
            }
            else if (adapter.themeName.equalsIgnoreCase("THEME_CUSTOM"))
            {
                // A custom theme derives both colors from its primary color, only on Android N and
                // above; below that both keep their previous values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    adapter.disabledColor = ThemeColors.contrastColor(adapter.themeValue);
                    adapter.enabledColor = ThemeColors.accentColor(adapter.themeValue);
                }
            }
            else
            {
                ThemeColors.primaryColorFor(adapter.themeValue, adapter.context, adapter.themeName);
                adapter.disabledColor = ThemeColors.primaryTextColorFor(adapter.themeValue, adapter.context, adapter.themeName);
                adapter.enabledColor = ThemeColors.highlightColorFor(adapter.themeValue, adapter.context, adapter.themeName);
            }
        }
        this.refresh();
    }
}
