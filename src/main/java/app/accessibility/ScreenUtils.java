/*
 * Static helpers for display geometry, system-bar sizes and a few context queries. The main entry
 * is computeScreenSize, also reached through getScreenSize. For unscaled sizes it picks one of
 * three strategies: WindowMetrics with insets on API 31+, the system display metrics on devices
 * isTablet accepts, and Display.getRealSize otherwise. It then trims status-bar, navigation-bar
 * and cutout sizes according to the requested orientation and the portraitSize flag. getDensity,
 * getStatusBarHeight, getNavigationBarHeight, getOrientation and isTablet supply those pieces,
 * falling back to 0 or false when a resource is absent. The other methods stand alone and share no
 * state.
 */
package app.accessibility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ScreenUtils {

    /**
     * Joins the arrays in argument order into one new array, and a null element among them throws
     * NullPointerException. Example: for {"a","b"} and {"c"}, totalLength is 3; Arrays.copyOf
     * places "a","b" and pads with null, then arraycopy writes "c" at offset 2.
     */
    public static String[] concat(String[]... arrays) {
        if (arrays.length == 0) {
            // With no arguments an empty String array comes back rather than null.
            return (String[]) Array.newInstance(String.class, 0);
        }

        int totalLength = 0;
        for (int i = 0; i < arrays.length; i++) {
            totalLength += arrays[i].length;
        }

        String[] result = Arrays.copyOf(arrays[0], totalLength);

        int offset = arrays[0].length;

        // Starts at 1 because arrays[0] was already placed by copyOf, and offset advances by each
        // array's length so the pieces never overlap.
        for (int i = 1; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, result, offset, arrays[i].length);
            offset += arrays[i].length;
        }

        return result;

    }

    /**
     * Upper-cases the first character and lower-cases the rest using the default locale, so "hELLO
     * wORLD" becomes "Hello world". Null or empty input is returned unchanged.
     */
    public static String capitalize(String str) {
        return TextUtils.isEmpty(str) ? str : str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * Gives the ratio of pixels to density-independent pixels. On API 30+ it is derived from the
     * configuration's densityDpi over the 160 dpi baseline, e.g. 440 / 160 = 2.75; older versions
     * read DisplayMetrics.density.
     */
    public static float getDensity(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            return context.getResources().getConfiguration().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        } else {
            return context.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Looks up the framework navigation bar dimension by resource name and returns it in pixels,
     * or 0 when no resource is found or a lookup throws.
     */
    public static int getNavigationBarHeight(Context context, int orientation) {
        int height = 0;
        int resId;
        // Landscape first tries the landscape-specific dimen and falls back to the generic one
        // when that identifier comes back 0.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resId = 0;
            try {
                resId = context.getResources().getIdentifier("navigation_bar_height_landscape",
                        "dimen", "android");
            } catch (Exception e) {
            }
            try {
                if (resId <= 0) {
                    resId = context.getResources().getIdentifier("navigation_bar_height",
                            "dimen", "android");
                }
            } catch (Exception e) {
                return height;
            }
        } else {
            try {
                resId = context.getResources().getIdentifier("navigation_bar_height",
                        "dimen", "android");
            } catch (Exception e) {
                return height;
            }
        }
        try {
            // getIdentifier yields 0 for an unknown name, so only a positive id is read.
            if (resId > 0) {
                height = context.getResources().getDimensionPixelSize(resId);
            }
        } catch (Exception e) {
        }
        return height;
    }

    /**
     * Orientation comes from the app's is_landscape boolean resource, which follows resource
     * qualifiers rather than the live window; a null context yields portrait.
     */
    public static int getOrientation(Context context) {
        boolean is_landscape = false;
        if (context != null) {
            is_landscape = context.getResources().getBoolean(R.bool.is_landscape);
        }
        return (is_landscape) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Passes portraitSize false and orientation -1, so the orientation is resolved through
     * getOrientation.
     */
    public static Point getScreenSize(final Context context, boolean isScaled) {
        return computeScreenSize(context, false, isScaled, -1);
    }

    /**
     * Returns width as x and height as y in pixels for the given orientation, where -1 means
     * resolve via getOrientation. isScaled asks for the whole window or display; otherwise bars
     * and cutout insets are subtracted. Wherever portraitSize is tested, true avoids subtracting
     * the status bar, and in the tablet path with IS_STABSBAR_HIDDEN it adds statusBarHeight back.
     * A null context returns (0, 0).
     */
    public static Point computeScreenSize(final Context c, boolean portraitSize, boolean isScaled, int screenOrientation) {
        final Point point = new Point();
        if (c == null) {
            return point;
        }

        // remote config may force the legacy size calculation on Android 12+
        boolean IS_SDK31_CGFX = false;
        Context context = c;
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                // The flag comes from a static no-argument getScreenSizeMethod called by
                // reflection. Any failure leaves the flag false, which keeps the WindowMetrics
                // path.
                Method method = RemoteConfigMgr.class.getDeclaredMethod("getScreenSizeMethod");
                Object ret = method.invoke(null);
                IS_SDK31_CGFX = (ret != null && ret.toString().equalsIgnoreCase("1"));
            } catch (Exception e) {
            }
            // From here on, system services come from the application context, while resource
            // lookups still use the caller's context c.
            context = c.getApplicationContext();
        }

        // statusBarHeight is the raw framework dimension; only the tablet path uses this local
        // copy.
        int statusBarHeight = 0;
        boolean IS_STABSBAR_HIDDEN = true;
        try {
            int statusBarHeightId = c.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (statusBarHeightId > 0) {
                statusBarHeight = c.getResources().getDimensionPixelSize(statusBarHeightId);
            }
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28+ the flag is true when the status bar dimension exceeds 24 dp plus one
                // pixel: at density 2.75 the threshold is 67 px, so 110 px sets it and 66 px
                // clears it. Below API 28, or if the lookup throws, it stays true.
                boolean condition = ((float) statusBarHeight) > getDensity(c) * 24.0f + 1.0f;
                IS_STABSBAR_HIDDEN = condition;
            }
        } catch (Exception e) {
        }

        int screenOrientationFinal = screenOrientation;
        // -1 is the sentinel for taking the orientation from getOrientation.
        if (screenOrientationFinal == -1) {
            screenOrientationFinal = getOrientation(context);
        }

        // Scaled sizes come either from WindowMetrics bounds (API 31+ without the remote flag) or
        // from the display's real size, with no navigation bar or cutout trimming.
        if (isScaled) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            boolean legacy = true;
            if (Build.VERSION.SDK_INT >= 31 && !IS_SDK31_CGFX) {
                legacy = false;
            }

            if (!legacy) {
                // getCurrentWindowMetrics bounds span the whole window including system bars and
                // cutout areas.
                WindowMetrics metrics = wm.getCurrentWindowMetrics();
                final WindowInsets windowInsets = metrics.getWindowInsets();
                final Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
                // For landscape, the bounds' height goes to x and width to y untrimmed. Portrait
                // removes the top status-bar inset unless portraitSize is set.
                if (screenOrientationFinal == Configuration.ORIENTATION_LANDSCAPE) {
                    point.x = metrics.getBounds().height();
                    point.y = metrics.getBounds().width();
                } else {
                    point.x = metrics.getBounds().width();
                    if (portraitSize) {
                        point.y = metrics.getBounds().height();

                    } else {
                        point.y = metrics.getBounds().height() - insets.top;
                    }
                }
                return point;
            }

            // The legacy scaled size is the full physical display including all bars. Without a
            // WindowManager, control falls to the end and (0, 0) is returned.
            if (wm != null) {
                wm.getDefaultDisplay().getRealSize(point);
                return point;
            }

        } else {

            // Same rule as the scaled branch: WindowMetrics on API 31+ unless the remote flag
            // requested the older calculation.
            boolean LEGCY = false;
            if (Build.VERSION.SDK_INT >= 31 && !IS_SDK31_CGFX) {
                LEGCY = false;
            } else
                LEGCY = true;

            if (!LEGCY) {
                WindowMetrics metrics = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics();
                final WindowInsets windowInsets = metrics.getWindowInsets();
                final DisplayCutout cutout = windowInsets.getDisplayCutout();
                // getInsetsIgnoringVisibility measures the system bars as if shown, so insets.top
                // and insets.bottom stay nonzero while a bar is hidden. nav_bar and status_bar
                // record the actual visibility.
                final Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                boolean nav_bar = windowInsets.isVisible(WindowInsets.Type.navigationBars());
                boolean status_bar = windowInsets.isVisible(WindowInsets.Type.statusBars());

                // The outer split is the requested orientation and the inner split compares the
                // current bounds. A landscape request while the window is taller than wide
                // therefore maps the bounds' height onto x and width onto y.
                if (screenOrientationFinal == Configuration
                        .ORIENTATION_LANDSCAPE) {
                    if (metrics.getBounds().height() > metrics.getBounds().width()) {
                        // portrait
                        if (cutout != null) {
                            // With a cutout, x loses the cutout's left and right safe insets and,
                            // while visible, the navigation bar. y loses the top system-bar inset
                            // only when the status bar shows and portraitSize is false.
                            if (nav_bar) {
                                point.x = metrics.getBounds()
                                        .height() - cutout.getSafeInsetLeft() - cutout.getSafeInsetRight() - getNavigationBarHeight(c, screenOrientationFinal);
                            } else {
                                point.x = metrics.getBounds()
                                        .height() - cutout.getSafeInsetLeft() - cutout.getSafeInsetRight();
                            }

                            if (status_bar) {
                                if (portraitSize) {
                                    point.y = metrics.getBounds()
                                            .width();
                                } else {
                                    point.y = metrics.getBounds()
                                            .width() - insets.top;
                                }
                            } else {
                                point.y = metrics.getBounds()
                                        .width();
                            }
                        } else {
                            if (windowInsets.isVisible(
                                    WindowInsets.Type.statusBars())) {
                                // x: when IS_STABSBAR_HIDDEN holds, a visible navigation bar and,
                                // unless portraitSize, the status bar height come off the bounds'
                                // height; otherwise x is the full height.
                                if (IS_STABSBAR_HIDDEN) {
                                    if (portraitSize) {
                                        if (nav_bar) {
                                            point.x = metrics.getBounds()
                                                    .height() - getNavigationBarHeight(c, screenOrientationFinal);
                                        } else {
                                            point.x = metrics.getBounds().height();
                                        }
                                    } else {
                                        if (nav_bar) {
                                            point.x = metrics.getBounds()
                                                    .height() - getStatusBarHeight(c) - getNavigationBarHeight(c, screenOrientationFinal);
                                        } else {
                                            point.x = metrics.getBounds()
                                                    .height() - getStatusBarHeight(c);
                                        }
                                    }
                                } else {
                                    point.x = metrics.getBounds().height();
                                }

                                // y: portraitSize removes only a visible navigation bar. Otherwise
                                // the top inset is removed, plus a visible navigation bar when
                                // IS_STABSBAR_HIDDEN is false.
                                if (portraitSize) {
                                    if (nav_bar) {

                                        point.y = metrics.getBounds()
                                                .width() - getNavigationBarHeight(c, screenOrientationFinal);
                                    } else {
                                        point.y = metrics.getBounds().width();
                                    }
                                } else {

                                    if (IS_STABSBAR_HIDDEN) {

                                        point.y = metrics.getBounds()
                                                .width() - insets.top;
                                    } else {
                                        if (!nav_bar) {

                                            point.y = metrics.getBounds()
                                                    .width() - insets.top;
                                        } else {
                                            point.y = metrics.getBounds()
                                                    .width() - insets.top - getNavigationBarHeight(c, screenOrientationFinal);
                                        }
                                    }
                                }
                            } else {
                                // status bar is not visible
                                if (nav_bar) {
                                    if (portraitSize) {
                                        point.x = metrics.getBounds()
                                                .height() - getNavigationBarHeight(c, screenOrientationFinal);
                                    } else {
                                        point.x = metrics.getBounds()
                                                .height() - getStatusBarHeight(c) - getNavigationBarHeight(c, screenOrientationFinal);
                                    }
                                } else {
                                    if (portraitSize) {
                                        point.x = metrics.getBounds()
                                                .height();
                                    } else {
                                        if (IS_STABSBAR_HIDDEN) {
                                            point.x = metrics.getBounds()
                                                    .height() - getStatusBarHeight(c);
                                        } else {
                                            point.x = metrics.getBounds()
                                                    .height();
                                        }
                                    }
                                }

                                // y is the full width when IS_STABSBAR_HIDDEN holds, otherwise
                                // width minus both bar heights.
                                if (IS_STABSBAR_HIDDEN) {
                                    point.y = metrics.getBounds()
                                            .width();
                                } else {
                                    point.y = metrics.getBounds()
                                            .width() - getStatusBarHeight(c) - getNavigationBarHeight(c, screenOrientationFinal);
                                }
                            }
                        }
                    } else {
                        // landscape
                        if (cutout != null) {
                            // Real landscape bounds with a cutout get the same trimming as the
                            // swapped case above, but width and height are used unswapped.
                            if (nav_bar) {
                                point.x = metrics.getBounds()
                                        .width() - cutout.getSafeInsetLeft() - cutout.getSafeInsetRight() - getNavigationBarHeight(c, screenOrientationFinal);
                            } else {
                                point.x = metrics.getBounds()
                                        .width() - cutout.getSafeInsetLeft() - cutout.getSafeInsetRight();
                            }

                            if (windowInsets.isVisible(
                                    WindowInsets.Type.statusBars())) {
                                if (portraitSize) {
                                    point.y = metrics.getBounds()
                                            .height();
                                } else {
                                    point.y = metrics.getBounds()
                                            .height() - insets.top;
                                }
                            } else {
                                point.y = metrics.getBounds()
                                        .height();
                            }
                        } else {
                            // Without a cutout and with the status bar hidden, x drops insets.top
                            // and the navigation bar height, and y drops both the top and bottom
                            // system-bar insets.
                            if (!windowInsets.isVisible(
                                    WindowInsets.Type.statusBars())) {
                                point.x = metrics.getBounds()
                                        .width() - insets.top - getNavigationBarHeight(c, screenOrientationFinal);
                                point.y = metrics.getBounds()
                                        .height() - insets.top - insets.bottom;
                            } else {
                                point.x = metrics.getBounds()
                                        .width();

                                // With the status bar showing, x is the full width, and y drops
                                // the navigation bar and, unless portraitSize, the top inset.
                                if (portraitSize) {
                                    point.y = metrics.getBounds()
                                            .height() - getNavigationBarHeight(c, screenOrientationFinal);
                                } else {
                                    point.y = metrics.getBounds()
                                            .height() - insets.top - getNavigationBarHeight(c, screenOrientationFinal);
                                }


                            }
                        }
                    }
                } else {
                    // Portrait requested but the window is wider than tall: x takes the height. y
                    // takes the width minus the navigation bar and, unless portraitSize, either
                    // the status bar height or the cutout's top safe inset.
                    if (metrics.getBounds().width() > metrics.getBounds().height()) {
                        if (cutout == null) {
                            point.x = metrics.getBounds()
                                    .height();
                            if (portraitSize) {
                                point.y = metrics.getBounds()
                                        .width() - getNavigationBarHeight(c, screenOrientationFinal);
                            } else {
                                point.y = metrics.getBounds()
                                        .width() - getStatusBarHeight(c) - getNavigationBarHeight(c, screenOrientationFinal);
                            }
                        } else {
                            point.x = metrics.getBounds()
                                    .height();
                            if (portraitSize) {
                                point.y = metrics.getBounds()
                                        .width() - getNavigationBarHeight(c, screenOrientationFinal);
                            } else {
                                point.y = metrics.getBounds()
                                        .width() - cutout.getSafeInsetTop() - getNavigationBarHeight(c, screenOrientationFinal);
                            }
                        }
                    } else {
                        // Matching portrait bounds. Without a cutout, bounds 1080x2400 with insets
                        // top 63 and bottom 126 give (1080, 2211) when portraitSize is false and
                        // (1080, 2274) when it is true.
                        if (cutout == null) {
                            point.x = metrics.getBounds()
                                    .width();

                            if (portraitSize) {
                                point.y = metrics.getBounds()
                                        .height() - insets.bottom;
                            } else {
                                point.y = metrics.getBounds()
                                        .height() - insets.top - insets.bottom;
                            }
                        } else {
                            point.x = metrics.getBounds()
                                    .width();
                            // With a cutout, the navigation bar comes off only while visible, and
                            // the cutout's top safe inset stands in for the status bar.
                            if (portraitSize) {
                                if (nav_bar) {
                                    point.y = metrics.getBounds()
                                            .height() - getNavigationBarHeight(c, screenOrientationFinal);
                                } else {
                                    point.y = metrics.getBounds().height();
                                }
                            } else {
                                if (nav_bar) {
                                    point.y = metrics.getBounds()
                                            .height() - cutout.getSafeInsetTop() - getNavigationBarHeight(c, screenOrientationFinal);
                                } else {
                                    point.y = metrics.getBounds()
                                            .height() - cutout.getSafeInsetTop();
                                }
                            }
                        }
                    }
                }
                return point;
            }

            if (isTablet(c)) {
                if (Build.VERSION.SDK_INT >= 31) {
                    WindowMetrics metrics = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics();
                    final WindowInsets windowInsets = metrics.getWindowInsets();

                    if (windowInsets.isVisible(
                            WindowInsets.Type.navigationBars())) {
                    }
                    if (windowInsets.isVisible(
                            WindowInsets.Type.statusBars())) {
                    }
                }
                // Resources.getSystem metrics describe the display independently of this app's
                // configuration. The axes are then swapped so the longer side is x for landscape
                // and y for portrait.
                Resources resource = Resources.getSystem();
                DisplayMetrics display = resource.getDisplayMetrics();
                point.x = display.widthPixels;
                point.y = display.heightPixels;

                // When IS_STABSBAR_HIDDEN holds, portraitSize adds the raw status bar height to
                // the long side. Otherwise only a false portraitSize changes the size, subtracting
                // it from y: portrait metrics 1600x2500 with a 60 px bar give (1600, 2440).
                if (IS_STABSBAR_HIDDEN) {
                    if (screenOrientationFinal == Configuration
                            .ORIENTATION_LANDSCAPE) {
                        if (point.x < point.y) {
                            int tmp = point.x;
                            point.x = point.y;
                            point.y = tmp;
                        }
                        if (portraitSize) {
                            point.x += statusBarHeight;
                        } else {
                            point.x = point.x;
                        }
                    } else {
                        if (point.x > point.y) {
                            int tmp = point.x;
                            point.x = point.y;
                            point.y = tmp;
                        }
                        if (portraitSize) {
                            point.y += statusBarHeight;
                        } else {
                            point.y = point.y;
                        }
                    }
                } else {
                    if (screenOrientationFinal == Configuration
                            .ORIENTATION_LANDSCAPE) {
                        if (point.x < point.y) {
                            int tmp = point.x;
                            point.x = point.y;
                            point.y = tmp;
                        }
                        if (portraitSize) {
                            point.y = point.y;
                        } else {
                            point.y = point.y - statusBarHeight;
                        }
                    } else {
                        if (point.x > point.y) {
                            int tmp = point.x;
                            point.x = point.y;
                            point.y = tmp;
                        }
                        if (portraitSize) {
                            point.y = point.y;
                        } else {
                            point.y = point.y - statusBarHeight;
                        }
                    }
                }
                return point;
            }

            // Non-tablet legacy path: starts from the real display size and orders the axes by
            // orientation. It then subtracts from y the navigation bar height and, unless
            // portraitSize, getStatusBarHeight. Example: real size 2400x1080 in portrait swaps to
            // (1080, 2400), and with bars of 126 and 63 px gives (1080, 2211).
            int navigationBarHeight = getNavigationBarHeight(c, screenOrientationFinal);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                wm.getDefaultDisplay().getRealSize(point);

                // In both orientations the bar heights come off y, so landscape shortens the
                // shorter side.
                if (screenOrientationFinal == Configuration.ORIENTATION_LANDSCAPE) {
                    if (point.x < point.y) {
                        int tmp = point.x;
                        point.x = point.y;
                        point.y = tmp;
                    }
                    if (portraitSize) {
                        point.y = point.y - navigationBarHeight;
                    } else {
                        point.y = point.y - getStatusBarHeight(c) - navigationBarHeight;
                    }
                } else {
                    if (point.x > point.y) {
                        int tmp = point.x;
                        point.x = point.y;
                        point.y = tmp;
                    }
                    if (portraitSize) {
                        point.y = point.y - navigationBarHeight;
                    } else {
                        point.y = point.y - getStatusBarHeight(c) - navigationBarHeight;
                    }
                }
            }
        }
        return point;
    }

    /**
     * Same name-based lookup as in computeScreenSize, returning 0 when the dimen is absent or a
     * lookup throws.
     */
    public static int getStatusBarHeight(Context c) {
        int statusBarHeight = 0;
        try {
            int statusBarHeightId = c.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (statusBarHeightId > 0) {
                statusBarHeight = c.getResources().getDimensionPixelSize(statusBarHeightId);
            }
        } catch (Exception e) {
        }
        return statusBarHeight;
    }

    /**
     * Parses the comma-separated "IconSet" string from the private "Settings" preferences file, so
     * "3,7,12" yields [3, 7, 12]. A null context returns null while a missing key returns an empty
     * list, so callers must handle both.
     */
    public static ArrayList<Integer> getIconSetIds(Context context) {
        SharedPreferences prefs;
        if (context == null) {
            return null;
        }

        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        String iconsSetString = prefs.getString("IconSet", null);

        if (iconsSetString == null) {
            return new ArrayList<Integer>();
        }

        // Entries are parsed without trimming, so "3, 7" throws NumberFormatException from
        // Integer.parseInt, and the exception is not caught here.
        String[] iconIds = iconsSetString.split(",");
        ArrayList<Integer> ids = new ArrayList<>();
        for (String id : iconIds) {
            ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    /**
     * Reports whether the user has restricted this app's background work. Only API 28+ can answer,
     * so older versions, a null context or a missing ActivityManager all give false.
     */
    public static boolean isBackgroundRestricted(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return activityManager.isBackgroundRestricted();
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the RomPermissionUtils check at its top passes and then either
     * Build.MODEL matches one of three listed strings at its API level or, on API 31+, the app's
     * is_tablet resource is true. Every other device returns false, which sends computeScreenSize
     * to its real-size path.
     */
    public static boolean isTablet(Context context) {
        if (RomPermissionUtils.isSamsung(context)) {

            if (Build.VERSION.SDK_INT >= 31) {
                if (Build.MODEL.equalsIgnoreCase("SM-T225N")) {
                    return true;
                }
            }

            if (Build.VERSION.SDK_INT >= 32) {
                if (Build.MODEL.equalsIgnoreCase("SM-T870")) {
                    return true;
                }
            }

            if (Build.VERSION.SDK_INT >= 32) {
                if (Build.MODEL.equalsIgnoreCase("SM-X806N")) {
                    return true;
                }
            }

            if (Build.VERSION.SDK_INT >= 31) {
                // The resource is found by name in the app's own package rather than through R, so
                // a build without it gets id 0 and counts as not a tablet.
                int resId = context.getResources().getIdentifier("is_tablet",
                        "bool", context.getPackageName());
                boolean is_tablet;
                if (resId > 0) {
                    try {
                        is_tablet = context.getResources().getBoolean(resId);
                    } catch (Resources.NotFoundException e) {
                        is_tablet = false;
                    }
                } else {
                    is_tablet = false;
                }

                if (is_tablet) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities declaring CATEGORY_DEFAULT, the ones an
     * implicit startActivity can reach. A null context or intent returns false.
     */
    public static boolean hasActivityFor(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activityList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
