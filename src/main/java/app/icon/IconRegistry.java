/*
 * Builds the catalogue of selectable icons and turns numeric icon ids into IconInfo descriptions.
 * createIconInfo maps one id to a bundled drawable, an animated frame set, an asset path or a bare
 * source type, and returns null for ids it does not know. The put helpers wrap it so unknown ids
 * are dropped and known ones get order, tag, new and pinned flags before being stored in a map
 * keyed by id. getIconList fills such a map in a fixed sequence with a running order counter, then
 * copies and sorts the values. getIconInfo and getWeatherIcon serve single lookups.
 */
package app.icon;

import android.content.Context;
import android.text.TextUtils;

import app.accessibility.ScreenUtils;
import app.provider.IconProvider;
import dialog.DialogFactory;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements IconProvider with no instance state; each method builds fresh IconInfo objects, so
 * results from separate calls are independent of each other.
 */
public class IconRegistry implements IconProvider {

    /**
     * Stores an icon that is neither pinned on top nor marked new, by delegating through putFixed
     * to putIcon.
     */
    public static void putOrdered(final ConcurrentHashMap<Integer, IconInfo> iconMap, int iconId, String tag, int order) {
        putFixed(iconMap, iconId, tag, order, false);
    }

    /**
     * Same as putIcon with isNew forced to false; isFixedOnTop passes through unchanged.
     */
    public static void putFixed(final ConcurrentHashMap<Integer, IconInfo> iconMap, int iconId, String tag, int order, boolean isFixedOnTop) {
        putIcon(iconMap, iconId, tag, order, false, isFixedOnTop);
    }

    /**
     * Builds the IconInfo through createIconInfo and, when the id is known, sets its order, new
     * flag, pinned flag and tag before storing it. Because the map is keyed by id, a second call
     * with the same id replaces the first entry, so only the last order and tag given for that id
     * survive.
     */
    public static void putIcon(final ConcurrentHashMap<Integer, IconInfo> iconMap, int iconId, String tag, int order, boolean isNew, boolean isFixedOnTop) {
        final IconInfo iconInfo = createIconInfo(iconId);
        // Ids that createIconInfo does not recognise are skipped silently, which also keeps a null
        // value out of the ConcurrentHashMap, since it rejects null values.
        if (iconInfo == null) {
            return;
        }

        iconInfo.mOrder = order;
        iconInfo.mIsNew = isNew;
        iconInfo.mIsFixedOnTop = isFixedOnTop;
        iconInfo.mTag = tag;

        iconMap.put(iconId, iconInfo);
    }

    /**
     * Maps an id to a new IconInfo; branches are tested top to bottom, so the exact-id checks must
     * stay ahead of the ranges they fall into. For example 21, 59, 70, 106, 113, 116, 117 and 134
     * all lie inside 21..138 but get their own drawables instead of an asset path. An id matching
     * no branch, such as -1, 139, 1300 or 2004, yields null.
     */
    public static IconInfo createIconInfo(int iconId) {
        if (iconId == 2003) {
            // The special ids (2000 to 2003, -2, 21 and 113) use the two-argument constructor and
            // get a source type and drawable through fields, while the static icons further down
            // pass a drawable or asset path to a constructor.
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 11;
            iconInfo.mIconResId = R.drawable.ic_battery_status_default;
            return iconInfo;

        } else if (iconId == 2000) {
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 8;
            iconInfo.mIconResId = R.drawable.ic_clock_default;
            return iconInfo;

        } else if (iconId == 2001) {
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 9;
            iconInfo.mIconResId = R.drawable.ic_multiple_icons;
            return iconInfo;

        } else if (iconId == -2) {
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 2;
            iconInfo.mIconResId = R.drawable.gallery;
            return iconInfo;

        } else if (iconId == 0) {
            // Id 0 sets only the source type and leaves mIconResId at whatever the IconInfo
            // constructor gives it.
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 7;
            return iconInfo;

        } else if (iconId == 21) {
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 3;
            iconInfo.mIconResId = R.drawable.weather_sun_minimal_clouds;
            return iconInfo;

        } else if (iconId == 113) {
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 6;
            iconInfo.mIconResId = R.drawable.screen_lock_icon_112;
            return iconInfo;

        } else if (iconId == 2002) {
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 10;
            iconInfo.mIconResId = R.drawable.screen_lock_icon_2002;
            return iconInfo;
        } else if (iconId <= -10000) {
            IconInfo iconInfo = new IconInfo(iconId, -1);
            iconInfo.mSourceType = 4;
            return iconInfo;

        } else if (iconId == 1) {
            // Ids 1 and 106 use the three-argument constructor with one still drawable and no
            // animation frames.
            return new IconInfo(iconId, -1, R.drawable.screen_lock_icon_1);

        } else if (iconId == 59) {
            // Animated entries pass a still drawable, three frame drawables and a duration array
            // of equal length; the frames start and end on the same drawable, with durations 1,
            // 500 and 500.
            return new IconInfo(iconId, -1,
                    R.drawable.screen_lock_icon_58_1,
                    new int[] {
                            R.drawable.screen_lock_icon_58,
                            R.drawable.screen_lock_icon_58_1,
                            R.drawable.screen_lock_icon_58 },
                    new int[] { 1, 500, 500 });

        } else if (iconId == 70) {
            return new IconInfo(iconId, -1,
                    R.drawable.screen_lock_icon_69_1,
                    new int[] {
                            R.drawable.screen_lock_icon_69,
                            R.drawable.screen_lock_icon_69_1,
                            R.drawable.screen_lock_icon_69 },
                    new int[] { 1, 500, 500 });

        } else if (iconId == 106) {
            return new IconInfo(iconId, -1, R.drawable.screen_lock_icon_105);

        } else if (iconId == 116) {
            return new IconInfo(iconId, -1,
                    R.drawable.screen_lock_icon_115_1,
                    new int[] {
                            R.drawable.screen_lock_icon_115,
                            R.drawable.screen_lock_icon_115_1,
                            R.drawable.screen_lock_icon_115 },
                    new int[] { 1, 500, 500 });

        } else if (iconId == 117) {
            // Unlike the other animated ids, 117 uses the base drawable rather than the _1 variant
            // as its still image, and its middle frame is the _1 one.
            return new IconInfo(iconId, -1,
                    R.drawable.screen_lock_icon_116,
                    new int[] {
                            R.drawable.screen_lock_icon_116,
                            R.drawable.screen_lock_icon_116_1,
                            R.drawable.screen_lock_icon_116 },
                    new int[] { 1, 500, 500 });

        } else if (iconId == 134) {
            return new IconInfo(iconId, -1,
                    R.drawable.screen_lock_icon_133_1,
                    new int[] {
                            R.drawable.screen_lock_icon_133,
                            R.drawable.screen_lock_icon_133_1,
                            R.drawable.screen_lock_icon_133 },
                    new int[] { 1, 500, 500 });

        } else if (2 <= iconId && iconId <= 20) {
            // Ids 2..20 build their asset path through DialogFactory.getIconPath with the id
            // itself. The next range concatenates directly, and iconId - 1 is evaluated before the
            // string is joined, so id 22 yields icon/screen_lock_icon_21.png.
            return new IconInfo(iconId, -1, DialogFactory.getIconPath("icon/screen_lock_icon_", iconId, ".png"));
        } else if (21 <= iconId && iconId <= 138) {
            // Asset file numbers are one below the icon id in this range
            return new IconInfo(iconId, -1, "icon/screen_lock_icon_" + (iconId - 1 + ".png"));
        } else if (1100 <= iconId && iconId < 1200) {
            // The 1100 and 1200 ranges use the same getIconPath call as 2..20; their upper bounds
            // are exclusive, so 1199 lands here and 1200 goes to the next branch.
            return new IconInfo(iconId, -1, DialogFactory.getIconPath("icon/screen_lock_icon_", iconId, ".png"));
        } else if (1200 <= iconId && iconId < 1300) {
            return new IconInfo(iconId, -1, DialogFactory.getIconPath("icon/screen_lock_icon_", iconId, ".png"));
        }

        // Callers in this class handle this null differently: putIcon skips the id, while
        // getIconInfo substitutes new IconInfo(-1).
        return null;
    }

    /**
     * Builds a fresh weather icon for id 21 with source type 5 and picks its remote image path
     * from the weather code, compared case-insensitively. A null or empty code, or any code not
     * listed, keeps the default path, which is also what 02d resolves to. Several codes share an
     * image; for example 03d and 04d both give weather_overcast.png.
     */
    @Override
    public final IconInfo getWeatherIcon(String weatherCode) {
        // The second constructor argument is 1 here, whereas createIconInfo passes -1 to every
        // IconInfo it builds; createIconInfo(21) also yields source type 3 with a bundled drawable
        // instead.
        IconInfo info = new IconInfo(21, 1);
        info.mSourceType = 5;
        info.mFirebasePath = "weather/weather_sun_minimal_clouds.png";
        // TextUtils.isEmpty treats null as empty, so this check also keeps a null code away from
        // the equalsIgnoreCase calls below.
        if (TextUtils.isEmpty(weatherCode)) {
            return info;
        }
        if (weatherCode.equalsIgnoreCase("01d")) {
            info.mFirebasePath = "weather/weather_sun.png";
        } else if (weatherCode.equalsIgnoreCase("01n")) {
            info.mFirebasePath = "weather/weezle_fullmoon.png";
        } else if (weatherCode.equalsIgnoreCase("02d")) {
            info.mFirebasePath = "weather/weather_sun_minimal_clouds.png";
        } else if (weatherCode.equalsIgnoreCase("02n")) {
            info.mFirebasePath = "weather/weezle_moon_cloud.png";
        } else if (weatherCode.equalsIgnoreCase("03d")) {
            info.mFirebasePath = "weather/weather_overcast.png";
        } else if (weatherCode.equalsIgnoreCase("03n")) {
            info.mFirebasePath = "weather/weezle_moon_cloud_medium.png";
        } else if (weatherCode.equalsIgnoreCase("04d")) {
            info.mFirebasePath = "weather/weather_overcast.png";
        } else if (weatherCode.equalsIgnoreCase("04n")) {
            info.mFirebasePath = "weather/weezle_moon_cloud_medium.png";
        } else if (weatherCode.equalsIgnoreCase("09d")) {
            info.mFirebasePath = "weather/weather_rain.png";
        } else if (weatherCode.equalsIgnoreCase("09n")) {
            info.mFirebasePath = "weather/weezle_night_rain.png";
        } else if (weatherCode.equalsIgnoreCase("10d")) {
            info.mFirebasePath = "weather/weather_sun_and_rain.png";
        } else if (weatherCode.equalsIgnoreCase("10n")) {
            info.mFirebasePath = "weather/weezle_night_rain.png";
        } else if (weatherCode.equalsIgnoreCase("11d")) {
            info.mFirebasePath = "weather/weather_sun_thunder_rain.png";
        } else if (weatherCode.equalsIgnoreCase("11n")) {
            info.mFirebasePath = "weather/weezle_night_thunder_rain.png";
        } else if (weatherCode.equalsIgnoreCase("13d")) {
            info.mFirebasePath = "weather/weather_snow.png";
        } else if (weatherCode.equalsIgnoreCase("13n")) {
            info.mFirebasePath = "weather/weezle_night_and_snow.png";
        } else if (weatherCode.equalsIgnoreCase("50d")) {
            info.mFirebasePath = "weather/weather_fog.png";
        } else if (weatherCode.equalsIgnoreCase("50n")) {
            info.mFirebasePath = "weather/weezle_night_fog.png";
        }
        return info;
    }

    /**
     * Assembles the catalogue in a fixed sequence: two pinned entries, the custom icon set,
     * special icons that depend on specialTagSetId, bundled icons grouped by tag, then the 1100
     * and 1200 ranges. The final order comes only from the sort at the end, because
     * ConcurrentHashMap iteration order is unspecified.
     */
    @Override
    public final ArrayList<IconInfo> getIconList(Context context, int specialTagSetId) {
        // 特殊图标
        final ConcurrentHashMap<Integer, IconInfo> iconMap = new ConcurrentHashMap<>();
        // order is read with post-increment, so each put takes the current value and leaves the
        // next one for the following call.
        int order = 1;

        System.currentTimeMillis();

        {
            // Ids -2 and 0 get orders -1000 and -100, well below the counter that starts at 1, and
            // both are pinned on top.
            putFixed(iconMap, -2, "empty", -1000, true);
            putFixed(iconMap, 0, "empty", -100, true);

            // A null list from ScreenUtils skips the custom set entirely.
            final ArrayList<Integer> iconSetIds = ScreenUtils.getIconSetIds(context);
            if (iconSetIds != null) {
                // index starts at -1 and is decremented only for non-null ids, because the
                // continue runs before the constructor call; for [-10001, null, -10002] the
                // entries get -1 and -2.
                int index = -1;
                for (Integer iconId : iconSetIds) {
                    // A null element would fail when unboxed for the IconInfo constructor, and
                    // ConcurrentHashMap rejects null keys, so it is skipped.
                    if (iconId == null) {
                        continue;
                    }
                    // Custom entries bypass createIconInfo, so they are kept whatever their id.
                    // They are tagged custom, pinned on top, and keep the default mOrder and
                    // mIsNew.
                    final IconInfo iconInfo = new IconInfo(iconId, index--);
                    iconInfo.mSourceType = 4;
                    iconInfo.mTag = "custom";
                    iconInfo.mIsFixedOnTop = true;
                    iconMap.put(iconId, iconInfo);
                }
            }

            // With specialTagSetId 2 the weather icon takes order 1; the counter moves on either
            // way, so id 106 always gets order 2.
            if (specialTagSetId == 2) {
                // 天气图标
                putFixed(iconMap, 21, "empty", order, true);
            }
            // Order 1 stays reserved for the weather icon even when it is not listed
            order++;

            putFixed(iconMap, 106,
                    TextUtils.join(",", new String[]{"boom_menu_menu"}),
                    order++, true);

            // With set 2 the sequence continues with 2001 at 3, 2000 at 4, 2003 at 5, 113 at 6,
            // 2002 at 7 and 92 at 8; with any other set, 92 gets 3.
            if (specialTagSetId == 2) {
                putFixed(iconMap, 2001, "empty", order++, true);
            }
            if (specialTagSetId == 2) {
                // 动态时钟
                putFixed(iconMap, 2000, "empty", order++, true);
                // 电池电量
                putFixed(iconMap, 2003, "empty", order++, true);
            }
            // 113 and 2002 are added only for set 2 and, unlike the other set-2 entries, are not
            // pinned on top.
            if (specialTagSetId == 2) {
                putFixed(iconMap, 113, "empty", order++, false);
                putFixed(iconMap, 2002, "empty", order++, false);
            }
            // 92 is added for every set and is the only unconditional unpinned entry in this
            // block.
            putFixed(iconMap, 92, "empty", order++, false);
        }

        // From here on every entry is unpinned. The putIcon calls mark their entry new (138, the
        // emoji ids and the 1100 and 1200 ranges), while putFixed calls leave it not new. With set
        // 2, 138 gets order 9; otherwise it gets 4.
        putIcon(iconMap, 138, TextUtils.join(",", new String[]{"circle"}), order++, true, false);

        // Ids 1270..1280 fall in createIconInfo's 1200..1299 range, so they resolve to asset paths
        // through getIconPath.
        putIcon(iconMap, 1270, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1271, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1272, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1273, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1274, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1275, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1276, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1277, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1278, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1279, "boom_menu_emoji", order++, true, false);
        putIcon(iconMap, 1280, "boom_menu_emoji", order++, true, false);

        // TextUtils.join builds comma-separated tag lists, the same format as literal lists such
        // as christmas,circle further down.
        putFixed(iconMap, 1, TextUtils.join(",", new String[]{"screenlock", "circle"}), order++, false);
        putFixed(iconMap, 2, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);
        putFixed(iconMap, 3, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);
        putFixed(iconMap, 4, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);

        putFixed(iconMap, 41, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);
        putFixed(iconMap, 54, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);
        putFixed(iconMap, 130, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);
        putFixed(iconMap, 131, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);
        putFixed(iconMap, 132, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);
        putFixed(iconMap, 133, TextUtils.join(",", new String[]{"screenlock", "boom_menu_lock", "circle"}), order++, false);

        putFixed(iconMap, 135, TextUtils.join(",", new String[]{"boom_menu_power_menu", "circle"}), order++, false);
        putFixed(iconMap, 103, TextUtils.join(",", new String[]{"boom_menu_power_menu", "circle"}), order++, false);
        putFixed(iconMap, 80, TextUtils.join(",", new String[]{"boom_menu_power_menu", "circle"}), order++, false);
        putFixed(iconMap, 84, TextUtils.join(",", new String[]{"boom_menu_power_menu", "circle"}), order++, false);
        putFixed(iconMap, 71, TextUtils.join(",", new String[]{"boom_menu_power_menu", "circle"}), order++, false);
        putFixed(iconMap, 68, TextUtils.join(",", new String[]{"boom_menu_power_menu", "circle"}), order++, false);
        putFixed(iconMap, 134, TextUtils.join(",", new String[]{"boom_menu_lock", "animation"}), order++, false);
        putFixed(iconMap, 81, TextUtils.join(",", new String[]{"boom_menu_lock"}), order++, false);
        putFixed(iconMap, 56, TextUtils.join(",", new String[]{"boom_menu_lock", "circle"}), order++, false);
        putFixed(iconMap, 6, TextUtils.join(",", new String[]{"boom_menu_lock"}), order++, false);
        putFixed(iconMap, 44, TextUtils.join(",", new String[]{"boom_menu_lock"}), order++, false);
        putFixed(iconMap, 39, TextUtils.join(",", new String[]{"boom_menu_lock"}), order++, false);
        putFixed(iconMap, 79, TextUtils.join(",", new String[]{"boom_menu_lock", "circle"}), order++, false);
        // Id 70 resolves to an animated IconInfo in createIconInfo, as do 134, 116, 117 and 59,
        // and each of them carries the animation tag here.
        putFixed(iconMap, 70, "animation", order++, false);
        putFixed(iconMap, 93, "christmas", order++, false);
        putFixed(iconMap, 94, "christmas,animal", order++, false);
        putFixed(iconMap, 95, "christmas,circle", order++, false);
        putFixed(iconMap, 63, "christmas", order++, false);
        putFixed(iconMap, 64, "christmas", order++, false);
        putFixed(iconMap, 65, "christmas", order++, false);
        putFixed(iconMap, 86, "christmas", order++, false);

        putFixed(iconMap, 60, "halloween", order++, false);
        putFixed(iconMap, 61, "halloween", order++, false);
        putFixed(iconMap, 87, "halloween", order++, false);
        putFixed(iconMap, 88, "halloween,circle", order++, false);
        putFixed(iconMap, 23, "halloween", order++, false);
        putFixed(iconMap, 22, "halloween", order++, false);
        putFixed(iconMap, 13, "halloween", order++, false);
        putFixed(iconMap, 9, "halloween", order++, false);
        putFixed(iconMap, 12, "halloween", order++, false);
        putFixed(iconMap, 15, "halloween", order++, false);
        putFixed(iconMap, 62, "halloween", order++, false);
        putFixed(iconMap, 11, "halloween", order++, false);
        putFixed(iconMap, 112, "halloween", order++, false);

        putFixed(iconMap, 114, "chinese,animal", order++, false);
        putFixed(iconMap, 90, "chinese,circle", order++, false);
        putFixed(iconMap, 91, "chinese,circle", order++, false);
        putFixed(iconMap, 89, "chinese", order++, false);
        putFixed(iconMap, 96, "chinese", order++, false);
        putFixed(iconMap, 97, "chinese", order++, false);
        putFixed(iconMap, 98, "chinese", order++, false);
        putFixed(iconMap, 118, "chinese", order++, false);
        putFixed(iconMap, 119, "chinese", order++, false);

        putFixed(iconMap, 120, "japan", order++, false);
        putFixed(iconMap, 121, "japan", order++, false);
        putFixed(iconMap, 122, "japan", order++, false);

        putFixed(iconMap, 30, "japan", order++, false);
        putFixed(iconMap, 19, "japan", order++, false);
        putFixed(iconMap, 20, "japan,food", order++, false);
        putFixed(iconMap, 115, "empty", order++, false);
        putFixed(iconMap, 109, "android", order++, false);
        putFixed(iconMap, 108, "android", order++, false);
        putFixed(iconMap, 104, "empty", order++, false);
        putFixed(iconMap, 57, "circle", order++, false);
        putFixed(iconMap, 102, "circle", order++, false);
        putFixed(iconMap, 58, "circle", order++, false);
        putFixed(iconMap, 107, "circle", order++, false);
        putFixed(iconMap, 72, "circle", order++, false);
        putFixed(iconMap, 100, "circle", order++, false);
        putFixed(iconMap, 99, "circle,food", order++, false);
        putFixed(iconMap, 101, "circle,food", order++, false);
        putFixed(iconMap, 52, "food", order++, false);
        putFixed(iconMap, 53, "food", order++, false);
        putFixed(iconMap, 55, "food,circle", order++, false);

        putFixed(iconMap, 136, "boom_menu_menu", order++, false);
        putFixed(iconMap, 137, "boom_menu_menu", order++, false);
        putFixed(iconMap, 82, "boom_menu_menu", order++, false);
        putFixed(iconMap, 85, "boom_menu_menu", order++, false);

        putFixed(iconMap, 117, "animation,animal", order++, false);
        putFixed(iconMap, 116, "animation,animal", order++, false);
        putFixed(iconMap, 59, "animation,animal", order++, false);

        putFixed(iconMap, 83, "animal", order++, false);
        putFixed(iconMap, 105, "animal", order++, false);
        putFixed(iconMap, 77, "animal", order++, false);
        putFixed(iconMap, 78, "animal", order++, false);
        putFixed(iconMap, 75, "animal", order++, false);
        putFixed(iconMap, 76, "animal", order++, false);
        putFixed(iconMap, 73, "animal", order++, false);
        putFixed(iconMap, 74, "animal", order++, false);
        putFixed(iconMap, 66, "animal", order++, false);
        putFixed(iconMap, 67, "animal", order++, false);
        putFixed(iconMap, 69, "animal", order++, false);
        putFixed(iconMap, 24, "animal", order++, false);
        putFixed(iconMap, 25, "animal", order++, false);
        putFixed(iconMap, 26, "animal", order++, false);
        putFixed(iconMap, 27, "animal", order++, false);
        putFixed(iconMap, 28, "animal", order++, false);
        putFixed(iconMap, 29, "animal", order++, false);
        putFixed(iconMap, 31, "animal", order++, false);
        putFixed(iconMap, 34, "animal", order++, false);
        putFixed(iconMap, 35, "animal", order++, false);
        putFixed(iconMap, 36, "animal", order++, false);
        putFixed(iconMap, 46, "animal", order++, false);
        putFixed(iconMap, 48, "animal", order++, false);

        // Entries without a category still get the literal tag empty, so every tag stored through
        // the put helpers in this method is non-null.
        putFixed(iconMap, 5, "empty", order++, false);
        putFixed(iconMap, 7, "empty", order++, false);
        putFixed(iconMap, 8, "empty", order++, false);
        putFixed(iconMap, 17, "empty", order++, false);
        putFixed(iconMap, 18, "empty", order++, false);
        putFixed(iconMap, 32, "empty", order++, false);
        putFixed(iconMap, 33, "empty", order++, false);
        putFixed(iconMap, 40, "empty", order++, false);
        putFixed(iconMap, 110, "empty", order++, false);
        putFixed(iconMap, 111, "empty", order++, false);

        putFixed(iconMap, 38, "circle", order++, false);

        putFixed(iconMap, 42, "empty", order++, false);
        putFixed(iconMap, 37, "empty", order++, false);
        putFixed(iconMap, 49, "empty", order++, false);
        putFixed(iconMap, 50, "empty", order++, false);
        putFixed(iconMap, 51, "empty", order++, false);

        {
            // Each id here falls in createIconInfo's 1100..1199 branch, including 1199, so each
            // resolves to an asset path and is stored as new and unpinned.
            putIcon(iconMap, 1100, "boom_menu_boost", order++, true, false);
            putIcon(iconMap, 1101, "boom_menu_auto_rotate", order++, true, false);
            putIcon(iconMap, 1102, "boom_menu_gps", order++, true, false);
            putIcon(iconMap, 1103, "boom_menu_airplane_mode", order++, true, false);
            putIcon(iconMap, 1104, "boom_menu_mobile_data", order++, true, false);
            putIcon(iconMap, 1105, "boom_menu_wifi", order++, true, false);
            putIcon(iconMap, 1106, "boom_menu_bluetooth", order++, true, false);
            putIcon(iconMap, 1107, "boom_menu_screen_capture", order++, true, false);
            putIcon(iconMap, 1108, "boom_menu_volume", order++, true, false);
            putIcon(iconMap, 1109, "boom_menu_flashlight", order++, true, false);
            putIcon(iconMap, 1110, TextUtils.join(",", new String[]{"boom_menu_power_menu", "circle"}), order++, true, false);
            putIcon(iconMap, 1111, "boom_menu_home", order++, true, false);
            putIcon(iconMap, 1112, "boom_menu_back", order++, true, false);
            putIcon(iconMap, 1113, "boom_menu_recent_apps", order++, true, false);
            putIcon(iconMap, 1114, "boom_menu_lock", order++, true, false);
            putIcon(iconMap, 1115, "boom_menu_screen_brightness", order++, true, false);
            putIcon(iconMap, 1116, "boom_menu_menu", order++, true, false);
            putIcon(iconMap, 1118, "boom_menu_last_app", order++, true, false);
            putIcon(iconMap, 1119, "boom_menu_notification", order++, true, false);
            putIcon(iconMap, 1120, "boom_menu_hide_button", order++, true, false);
            putIcon(iconMap, 1121, "boom_menu_nfc", order++, true, false);

            putIcon(iconMap, 1122, "boom_menu_block_screen", order++, true, false);

            // Media
            putIcon(iconMap, 1123, "boom_menu_media_play_pause", order++, true, false);
            putIcon(iconMap, 1124, "boom_menu_media_next_track", order++, true, false);
            putIcon(iconMap, 1125, "boom_menu_media_previous_track", order++, true, false);
            putIcon(iconMap, 1126, "boom_menu_media_fast_forward", order++, true, false);
            putIcon(iconMap, 1127, "boom_menu_media_rewind", order++, true, false);
            putIcon(iconMap, 1128, "boom_menu_media_stop", order++, true, false);

            putIcon(iconMap, 1129, "boom_menu_volume_mute", order++, true, false);
            putIcon(iconMap, 1130, "boom_menu_system_volume_up", order++, true, false);
            putIcon(iconMap, 1131, "boom_menu_system_volume_down", order++, true, false);

            putIcon(iconMap, 1132, "boom_menu_do_not_disturb", order++, true, false);
            putIcon(iconMap, 1133, "boom_menu_do_not_disturb_vibrate", order++, true, false);

            putIcon(iconMap, 1134, "boom_menu_open_website", order++, true, false);

            putIcon(iconMap, 1135, "boom_menu_media_volume_mute", order++, true, false);
            putIcon(iconMap, 1136, "boom_menu_media_volume_up", order++, true, false);
            putIcon(iconMap, 1137, "boom_menu_media_volume_down", order++, true, false);

            putIcon(iconMap, 1138, "boom_menu_screen_record", order++, true, false);
            putIcon(iconMap, 1139, "boom_menu_split_screen", order++, true, false);

            putIcon(iconMap, 1140, "boom_menu_hide_button_temp", order++, true, false);

            putIcon(iconMap, 1141, "boom_menu_keep_screen_on", order++, true, false);
            putIcon(iconMap, 1142, "boom_menu_gesture_lock", order++, true, false);
            putIcon(iconMap, 1143, "boom_menu_gesture_wake_up", order++, true, false);
            putIcon(iconMap, 1144, "boom_menu_flip_cover", order++, true, false);

            putIcon(iconMap, 1145, "boom_menu_screenshot_list", order++, true, false);
            putIcon(iconMap, 1146, "boom_menu_recorded_video_list", order++, true, false);
            putIcon(iconMap, 1147, "boom_menu_phone", order++, true, false);
            putIcon(iconMap, 1148, "boom_menu_sync_account", order++, true, false);

            putIcon(iconMap, 1199, "boom_menu_folder", order++, true, false);

            // The 1200 block reuses many of the 1100 tags with the same order rules; each of these
            // ids takes the next counter value after 1199.
            putIcon(iconMap, 1200, "boom_menu_boost", order++, true, false);
            putIcon(iconMap, 1201, "boom_menu_auto_rotate", order++, true, false);
            putIcon(iconMap, 1202, "boom_menu_gps", order++, true, false);
            putIcon(iconMap, 1203, "boom_menu_airplane_mode", order++, true, false);
            putIcon(iconMap, 1204, "boom_menu_mobile_data", order++, true, false);
            putIcon(iconMap, 1205, "boom_menu_wifi", order++, true, false);
            putIcon(iconMap, 1206, "boom_menu_bluetooth", order++, true, false);
            putIcon(iconMap, 1207, "boom_menu_screen_capture", order++, true, false);
            putIcon(iconMap, 1208, "boom_menu_volume", order++, true, false);
            putIcon(iconMap, 1209, "boom_menu_flashlight", order++, true, false);
            putIcon(iconMap, 1210, TextUtils.join(",", new String[]{"boom_menu_power_menu", "circle"}), order++, true, false);
            putIcon(iconMap, 1211, "boom_menu_home", order++, true, false);
            putIcon(iconMap, 1212, "boom_menu_back", order++, true, false);
            putIcon(iconMap, 1213, "boom_menu_recent_apps", order++, true, false);
            putIcon(iconMap, 1214, "boom_menu_lock", order++, true, false);
            putIcon(iconMap, 1215, "boom_menu_screen_brightness", order++, true, false);
            putIcon(iconMap, 1216, "boom_menu_menu", order++, true, false);
            putIcon(iconMap, 1218, "boom_menu_last_app", order++, true, false);
            putIcon(iconMap, 1219, "boom_menu_notification", order++, true, false);

            putIcon(iconMap, 1222, "boom_menu_block_screen", order++, true, false);

            // Media
            putIcon(iconMap, 1223, "boom_menu_media_play_pause", order++, true, false);
            putIcon(iconMap, 1224, "boom_menu_media_next_track", order++, true, false);
            putIcon(iconMap, 1225, "boom_menu_media_previous_track", order++, true, false);
            putIcon(iconMap, 1226, "boom_menu_media_fast_forward", order++, true, false);
            putIcon(iconMap, 1227, "boom_menu_media_rewind", order++, true, false);
            putIcon(iconMap, 1228, "boom_menu_media_stop", order++, true, false);

            // A few 1200 entries carry two joined tags, so 1229 stores
            // boom_menu_volume_mute,boom_menu_media_volume_mute as its single mTag string.
            putIcon(iconMap, 1229, TextUtils.join(",", new String[]{"boom_menu_volume_mute", "boom_menu_media_volume_mute"}), order++, true, false);
            putIcon(iconMap, 1230, TextUtils.join(",", new String[]{"boom_menu_system_volume_up", "boom_menu_media_volume_up"}), order++, true, false);
            putIcon(iconMap, 1231, TextUtils.join(",", new String[]{"boom_menu_system_volume_down", "boom_menu_media_volume_down"}), order++, true, false);

            putIcon(iconMap, 1232, "boom_menu_do_not_disturb", order++, true, false);
            putIcon(iconMap, 1233, "boom_menu_do_not_disturb_vibrate", order++, true, false);

            putIcon(iconMap, 1234, "boom_menu_open_website", order++, true, false);

            putIcon(iconMap, 1238, "boom_menu_screen_record", order++, true, false);

            putIcon(iconMap, 1241, "boom_menu_keep_screen_on", order++, true, false);
            putIcon(iconMap, 1242, TextUtils.join(",", new String[]{"boom_menu_gesture_lock", "boom_menu_gesture_wake_up"}), order++, true, false);

            putIcon(iconMap, 1245, "boom_menu_screenshot_list", order++, true, false);
            putIcon(iconMap, 1246, "boom_menu_recorded_video_list", order++, true, false);
            putIcon(iconMap, 1247, "boom_menu_phone", order++, true, false);
            putIcon(iconMap, 1248, "boom_menu_sync_account", order++, true, false);

            putIcon(iconMap, 1299, "boom_menu_folder", order++, true, false);
        }

        // The values are copied into a new list before sorting, so the sort never touches the map;
        // IconOrderComparator is built with specialTagSetId.
        final ArrayList<IconInfo> iconList = new ArrayList<>(iconMap.values());
        Collections.sort(iconList, new IconOrderComparator(specialTagSetId));

        return iconList;
    }

    @Override
    public final ImageLoadBuilder createConfig() {
        return new ImageLoadBuilder();
    }

    @Override
    public final IconInfo getIconInfo(Context context, int iconId) {
        final IconInfo iconInfo = createIconInfo(iconId);
        return iconInfo == null ? new IconInfo(-1) : iconInfo;
    }
}
