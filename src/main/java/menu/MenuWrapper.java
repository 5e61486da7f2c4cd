/*
 * Wraps support-typed menu items and sub menus in MenuItemWrapper and SubMenuWrapper objects, all
 * built with this class's context. A lazily created map per type keys each wrapper by its source
 * object, so repeat calls return the same wrapper. Objects that are not support types pass through
 * unchanged.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import support.SupportMenuItem;
import support.SupportSubMenu;

import collection.SimpleArrayMap;

public abstract class MenuWrapper {
    public final Context context;
    /**
     * Both maps stay null until the first support-typed object is wrapped.
     */
    public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemCache;
    public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuCache;

    public MenuWrapper(Context context) {
        super();
        this.context = context;
    }

    // Returns a cached wrapper for support menu items, creating it on first use.
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if(menuItem instanceof SupportMenuItem) {
            if(this.menuItemCache == null) {
                this.menuItemCache = new SimpleArrayMap<>();
            }

            // A null result means no wrapper is cached yet for this item; one is then created and
            // stored.
            MenuItem wrapper = this.menuItemCache.getOrDefault(((SupportMenuItem)menuItem), null);
            if(wrapper == null) {
                wrapper = new MenuItemWrapper(this.context, ((SupportMenuItem)menuItem));
                this.menuItemCache.put(((SupportMenuItem)menuItem), wrapper);
            }

            return wrapper;
        }

        // Plain framework items are returned as is and never enter the cache.
        return menuItem;
    }

    // Returns a cached wrapper for support sub menus, creating it on first use.
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if(subMenu instanceof SupportSubMenu) {
            if(this.subMenuCache == null) {
                this.subMenuCache = new SimpleArrayMap<>();
            }

            SubMenu wrapper = this.subMenuCache.getOrDefault(((SupportSubMenu)subMenu), null);
            if(wrapper == null) {
                wrapper = new SubMenuWrapper(this.context, ((SupportSubMenu)subMenu));
                this.subMenuCache.put(((SupportSubMenu)subMenu), wrapper);
            }

            return wrapper;
        }

        return subMenu;
    }
}
