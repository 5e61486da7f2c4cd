package boommenu;

import android.text.TextUtils;

import com.welsaro.screenlock.item.BoomMenuItem;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.accessibility.SharedPrefs;

/**
 * The items of one boom menu page. They are stored in the menu's prefs as a set of item JSON
 * strings under a key per page mode ("menuItems" for page 1, "menuItems2".."menuItems5" for the
 * others); each item keeps its slot in its position. In memory the page is a list of 50 slots,
 * the empty ones holding placeholders.
 */
public final class BoomMenuItemList {
    /**
     * Slot count of a page: the boom menu editor allows at most 50 items.
     */
    private static final int SLOT_COUNT = 50;

    public final SharedPrefs prefs;
    public final int mode;
    public final LinkedList<BoomMenuItem> items = new LinkedList<>();
    public int itemCount;
    public int columnCount;
    /**
     * Set for pages shown outside the floating button (not floating): only then does a change of
     * an item write the list back at once.
     */
    public boolean attachedMode;

    public BoomMenuItemList(SharedPrefs prefs, int mode, int itemCount, int columnCount) {
        this.prefs = prefs;
        this.mode = mode;
        this.itemCount = itemCount;
        this.columnCount = columnCount;
        for (int i = 0; i < SLOT_COUNT; i++) {
            items.add(BoomMenuItem.createPlaceholder(i));
        }
        String key = getKey(mode);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Set<String> set = prefs.getStringSet(key, new HashSet<String>());
        if (set == null) {
            return;
        }
        // Stored items go to the slot named by their position; a negative or too large position
        // is not placed.
        for (String json : set) {
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            BoomMenuItem item = BoomMenuItem.fromJson(json);
            int index = item.position;
            if (index >= 0 && index < items.size()) {
                items.set(index, item);
            }
        }
    }

    /**
     * The prefs key of a page mode; modes outside 1..5 have none.
     */
    private static String getKey(int mode) {
        if (mode == 1) {
            return "menuItems";
        }
        if (mode >= 2 && mode <= 5) {
            return "menuItems" + mode;
        }
        return "";
    }

    /**
     * Gives every item its list index as position, so the stored slots follow the list order.
     */
    public static void reindex(List<BoomMenuItem> items) {
        for (int i = 0; i < items.size(); i++) {
            BoomMenuItem item = items.get(i);
            if (item != null) {
                item.position = i;
            }
        }
    }

    /**
     * The item in slot position; a slot past the list holds a placeholder.
     */
    public final BoomMenuItem get(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return BoomMenuItem.createPlaceholder(position);
    }

    /**
     * Reloads the icon of the item in slot index (after its folder or shortcut was edited) and
     * returns it; null for an index outside the list.
     */
    public final BoomMenuItem refreshItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        BoomMenuItem item = items.get(index);
        if (item != null) {
            item.getIcon(true);
        }
        return item;
    }

    /**
     * Writes every item that is not a placeholder to the prefs under the page's key.
     */
    public final void save() {
        String key = getKey(mode);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        HashSet<String> set = new HashSet<>();
        for (BoomMenuItem item : items) {
            if (item != null && !item.isPlaceholder()) {
                set.add(item.toJson().toString());
            }
        }
        prefs.putStringSet(key, set);
    }
}
