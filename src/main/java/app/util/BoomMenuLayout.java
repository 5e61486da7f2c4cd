/*
 * Sizes a grid of menu items and decides how many columns it uses. Item sizes come from dimension
 * resources scaled by the float f and floored to at least 1 pixel. Page width and height add
 * padding to item size times a column count, or times a ceiling-divided row count. The column
 * count is read from a SharedPrefs store chosen in the constructor, filled with a default on first
 * read, and capped by how many items fit across the screen.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import app.accessibility.ScreenUtils;
import app.accessibility.SharedPrefs;

import com.welsaro.floatingbutton.R;

public final class BoomMenuLayout {
    /**
     * Store read by getSpanCount, getSizeScale and isItemNameVisible; createPrefs fixes its file
     * name at construction.
     */
    public final SharedPrefs prefs;

    public BoomMenuLayout(boolean z, long j) {
        this.prefs = createPrefs(z, j);
    }

    public static float getPageHeight(Resources resources, int i, int i2, boolean z, boolean z2, float f, boolean z3) {
        // Height is item height times the count from getPageCount(i, i2), plus a top inset and a
        // bottom margin, both scaled by f; z3 picks which top resource is used.
        return (((float) getItemHeight(resources, z, z2, f)) * ((float) getPageCount(i, i2))) + f * ((float) resources.getDimensionPixelSize(z3 ? R.dimen.boom_menu_page_margin_top : R.dimen.boom_menu_page_padding_top_floating_button)) + (((float) resources.getDimensionPixelSize(R.dimen.boom_menu_page_margin_bottom)) * f);
    }

    public static float getPageWidth(Resources resources, int i, boolean z, float f) {
        // The side padding counts twice, once for each edge.
        return (((float) getItemWidth(resources, z, f)) * ((float) i)) + (((float) 2) * (((float) resources.getDimensionPixelSize(R.dimen.boom_menu_page_padding_right_left)) * f));
    }

    /**
     * Ceiling division of i by i2, with i2 of zero or less treated as 1, and any i up to i2
     * (including 0) giving 1. Example: i = 7, i2 = 3 gives 7 / 3 = 2 with remainder 1, so 3.
     */
    public static int getPageCount(int i, int i2) {
        int i3 = i2 <= 0 ? 1 : i2;
        if (i <= i3) {
            return 1;
        }
        int i4 = i / i3;
        return i % i3 == 0 ? i4 : i4 + 1;
    }

    /**
     * z false picks the no-name height and ignores z2; z true with z2 false picks the no-icon
     * height. The floor of 1 keeps a tiny f from giving a zero size.
     */
    public static int getItemHeight(Resources resources, boolean z, boolean z2, float f) {
        if (!z) {
            return Math.max((int) (((float) resources.getDimensionPixelSize(R.dimen.boom_menu_item_height_no_name)) * f), 1);
        }
        if (!z2) {
            return Math.max((int) (((float) resources.getDimensionPixelSize(R.dimen.boom_menu_item_height_no_icon)) * f), 1);
        }
        return Math.max((int) (((float) resources.getDimensionPixelSize(R.dimen.boom_menu_item_height)) * f), 1);
    }

    public static int getItemWidth(Resources resources, boolean z, float f) {
        if (z) {
            return Math.max((int) (((float) resources.getDimensionPixelSize(R.dimen.boom_menu_item_width)) * f), 1);
        }
        return Math.max((int) (((float) resources.getDimensionPixelSize(R.dimen.boom_menu_item_width_no_name)) * f), 1);
    }

    /**
     * Only z true with a positive j gives a separate store for each j, such as "BoomMenu5" for j =
     * 5; every other case shares "BoomMenu".
     */
    public static SharedPrefs createPrefs(boolean z, long j) {
        if (!z) {
            return new SharedPrefs(AppUtils.appContext, "BoomMenu");
        }
        if (j <= 0) {
            return new SharedPrefs(AppUtils.appContext, "BoomMenu");
        }
        return new SharedPrefs(AppUtils.appContext, "BoomMenu" + j);
    }

    public static int getMaxColumns(Resources resources, boolean z, float f) {
        Context context = AppUtils.appContext;
        float itemWidth = getItemWidth(resources, z, f);
        // Unlike in getPageWidth, this padding is not scaled by f.
        float padding = resources.getDimensionPixelSize(R.dimen.boom_menu_page_padding_right_left);
        int screenWidth = ScreenUtils.getScreenSize(context, false).x;
        int marginLarge = resources.getDimensionPixelSize(R.dimen.margin_large);
        // The result is never below 2, even when two items do not fit.
        int i = 2;
        float availableWidth = screenWidth - marginLarge * 2;
        float paddings = padding * 2.0f;
        if (!(availableWidth < 3 * itemWidth + paddings)) {
            i = 3;
        }
        // add columns while one more item still fits, at most 100
        do {
            i++;
        } while (availableWidth > i * itemWidth + paddings && 100 > i - 1);
        // Example: available width 1000, item width 200, paddings 40. Three columns need 640 and
        // fit, so i starts at 3; 4 need 840 and fit, 5 need 1040 and do not, so the loop stops at
        // 5 and this decrement returns 4. The i - 1 test ends the loop at i = 101, so the result
        // is at most 100.
        i--;
        return i;
    }

    public final int getSpanCount(Resources resources, int i, boolean z, float f) {
        int i2;
        SharedPrefs sharedPrefs = this.prefs;
        // A missing SpanCount is replaced by a default from the item count i and written back, so
        // later calls read the same value.
        int i3 = sharedPrefs.getInt("SpanCount", -1);
        if (i3 == -1) {
            if (i <= 3) {
                i2 = i;
            } else if (i <= 9) {
                i2 = 3;
            } else {
                i2 = getMaxColumns(resources, z, f);
            }
            sharedPrefs.putInt(i2, "SpanCount");
            i3 = i2;
        }
        int maxColumns = getMaxColumns(resources, z, f);
        int i4 = sharedPrefs.getInt("MaxSpanCount", -1);
        int maxColumns2 = getMaxColumns(resources, z, f);
        // maxColumns2 becomes the stored MaxSpanCount unless that value exceeds the screen limit,
        // in which case it stays at the limit; it is -1 only when no MaxSpanCount is stored.
        if (i4 == -1 || i4 <= maxColumns2) {
            maxColumns2 = i4;
        }
        // Without a stored MaxSpanCount the span comes from the count-based default again and
        // SpanCount is not read; with one, SpanCount is used.
        if (maxColumns2 == -1) {
            if (i <= 3) {
                maxColumns2 = i;
            } else {
                maxColumns2 = i > 9 ? maxColumns : 3;
            }
        } else {
            maxColumns2 = i3;
        }
        // The result is the smallest of that span, the item count and the screen limit. Example:
        // 12 items, nothing stored, limit 4: the default is 4, so 4 is returned; with 2 items the
        // result is 2.
        if (maxColumns2 <= i) {
            i = maxColumns2;
        }
        if (i > maxColumns) {
            return maxColumns;
        }
        return i;
    }

    public final float getSizeScale() {
        return this.prefs.getFloat("SizeScale", 1.0f);
    }

    public final boolean isItemNameVisible() {
        return this.prefs.getBoolean("ItemNameVisible", true);
    }
}
