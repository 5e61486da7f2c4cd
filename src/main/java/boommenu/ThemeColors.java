/*
 * Loads a theme's name, primary color, image path and image signature from a preference store and
 * maps a theme name and color to primary, text and highlight colors. The constructor calls
 * loadPrefs once, and getPrimaryTextColor reads those fields; the static lookups need only a
 * color, context and theme name, compared case-insensitively. Image and custom themes derive
 * colors from the primary color through shiftColor, contrastColor and accentColor, named themes
 * use fixed resource colors, and unknown names fall back to the default resources.
 */
package boommenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.welsaro.floatingbutton.R;

import app.accessibility.SharedPrefs;

import app.util.AppUtils;

public final class ThemeColors
{
    /**
     * Fallback primary color when none is stored, and the derived text or highlight color below
     * Android N.
     */
    public static final int defaultColor = Color.parseColor("#00bcd4");
    public final SharedPrefs prefs;
    public final Context context;
    public int primaryColor;
    public String themeName;
    public String imagePath;
    public String imageSignature;

    /**
     * The store is named Theme plus settingsId, e.g. Theme3, only for a service with a positive
     * id; every other case shares the plain Theme store. The application context is kept rather
     * than the one passed in.
     */
    public ThemeColors(long settingsId, Context context, boolean isService)
    {
        this.context = context.getApplicationContext();
        if (isService)
        {
            if (settingsId > 0)
            {
                this.prefs = new SharedPrefs(AppUtils.appContext, "Theme" + settingsId);
            }
            else
            {
                this.prefs = new SharedPrefs(AppUtils.appContext, "Theme");
            }
        }
        else
        {
            this.prefs = new SharedPrefs(AppUtils.appContext, "Theme");
        }
        this.loadPrefs();
    }

    public final int getPrimaryTextColor()
    {
        String name = this.themeName;
        return primaryTextColorFor(primaryColor, context, name);
    }

    // moves each channel towards white (ratio >= 0) or black (ratio < 0)
    public static int shiftColor(double ratio, int rgb)
    {
        // The format and parse round trip keeps only the low 24 RGB bits; alpha is taken from rgb
        // separately at the end.
        String hexColor = String.format("#%06X", 0xFFFFFF & rgb);
        long hex = Long.parseLong(hexColor.substring(1), 16);

        double other = ((ratio < 0) ? 0 : 255);
        ratio = ((ratio < 0) ? -ratio : ratio);

        long lr = hex >> 16;
        long mg = hex >> 8 & 0xFF;
        long ke = hex & 0xFF;

        // Each channel moves that fraction of its distance to the target: ratio 0.5 on channel 100
        // gives 100 + round(77.5) = 178, and ratio -0.5 gives 100 + round(-50) = 50. A ratio
        // beyond ±1 would push channels outside 0..255.
        lr += Math.round((other - lr) * ratio);
        mg += Math.round((other - mg) * ratio);
        ke += Math.round((other - ke) * ratio);

        return Color.argb(Color.alpha(rgb), (int) lr, (int) mg, (int) ke);
    }

    public static int contrastColor(int color)
    {
        // Color.luminance needs API 24, which matches the Android N checks where this is called.
        double lum = Color.luminance(color);
        double max = 1.0;
        double th = 0.35;

        // Dark colors are lightened by a ratio from 0.8 at luminance 0 up to 0.9 at 0.35; lighter
        // ones are darkened by -0.7 at 0.35 easing to -0.6 at 1.
        if (lum <= th)
        {
            return shiftColor((0.9 - (th - lum) * 0.28571428571428564), color);
        }
        else
        {
            return shiftColor((-0.6 - (max - lum) * 0.1538461538461538), color);
        }
    }

    public static int accentColor(int color)
    {
        int BrightSnow = Color.parseColor("#41EAD4");
        int Tranquility = Color.parseColor("#73D2DE");
        int Logo = Color.parseColor("#EF3E36");
        int PersianBlue = Color.parseColor("#3B60E4");
        int FlameDark = Color.parseColor("#FF4A1C");
        int Amaranth = Color.parseColor("#D7263D");
        int Alizarin = Color.parseColor("#F55D3E");

        // The choice depends on luminance and the strictly largest channel: dark 150,20,20 has red
        // largest, so the first constant is returned; a tie such as gray 128,128,128 falls to the
        // last branch.
        double lum = ColorUtils.calculateLuminance(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        if (lum <= 0.35)
        {
            if (red > green && red > blue)
            {
                return BrightSnow;
            }
            else if (green > red && green > blue)
            {
                return Tranquility;
            }
            else if (blue > green && blue > red)
            {
                return Logo;
            }
            else
            {
                return Color.parseColor("#1eb9d3");
            }
        }
        else
        {
            if (red > green && red > blue)
            {
                return PersianBlue;
            }
            else if (green > red && green > blue)
            {
                return FlameDark;
            }
            else if (blue > green && blue > red)
            {
                return Amaranth;
            }
            else
            {
                return Alizarin;
            }
        }
    }

    public static int primaryColorFor(int color, Context context, String themeName)
    {
        // themeName must not be null, since equalsIgnoreCase is called on it; image and custom
        // themes keep the passed color.
        if (themeName.equalsIgnoreCase("THEME_IMAGE"))
        {
            return color;
        }
        else if (themeName.equalsIgnoreCase("THEME_PINK"))
        {
            return ContextCompat.getColor(context, R.color.pink_primary);
        }
        else if (themeName.equalsIgnoreCase("THEME_WHITE"))
        {
            return ContextCompat.getColor(context, R.color.white_primary);
        }
        else if (themeName.equalsIgnoreCase("THEME_GREEN"))
        {
            return ContextCompat.getColor(context, R.color.green_primary);
        }
        else if (themeName.equalsIgnoreCase("THEME_BLUE"))
        {
            return ContextCompat.getColor(context, R.color.blue_primary);
        }
        else if (themeName.equalsIgnoreCase("THEME_CUSTOM"))
        {
            return color;
        }
        else
        {
            return ContextCompat.getColor(context, R.color.default_primary);
        }
    }

    public static int primaryTextColorFor(int color, Context context, String themeName)
    {
        if (themeName.equalsIgnoreCase("THEME_IMAGE"))
        {
            return color;
        }
        else if (themeName.equalsIgnoreCase("THEME_PINK"))
        {
            return ContextCompat.getColor(context, R.color.pink_primary_text);
        }
        else if (themeName.equalsIgnoreCase("THEME_WHITE"))
        {
            return ContextCompat.getColor(context, R.color.white_primary_text);
        }
        else if (themeName.equalsIgnoreCase("THEME_GREEN"))
        {
            return ContextCompat.getColor(context, R.color.green_primary_text);
        }
        else if (themeName.equalsIgnoreCase("THEME_BLUE"))
        {
            return ContextCompat.getColor(context, R.color.blue_primary_text);
        }
        else if (themeName.equalsIgnoreCase("THEME_CUSTOM"))
        {
            // A custom theme's text color is derived from its primary; contrastColor needs Android
            // N, so older versions get defaultColor.
            return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? contrastColor(color) : defaultColor;
        }
        else
        {
            return ContextCompat.getColor(context, R.color.default_primary_text);
        }
    }

    public static int highlightColorFor(int color, Context context, String themeName)
    {
        if (themeName.equalsIgnoreCase("THEME_PINK"))
        {
            return ContextCompat.getColor(context, R.color.pink_primary_text_highlight);
        }
        else if (themeName.equalsIgnoreCase("THEME_WHITE"))
        {
            return ContextCompat.getColor(context, R.color.white_primary_text_highlight);
        }
        else if (themeName.equalsIgnoreCase("THEME_GREEN"))
        {
            return ContextCompat.getColor(context, R.color.green_primary_text_highlight);
        }
        else if (themeName.equalsIgnoreCase("THEME_BLUE"))
        {
            return ContextCompat.getColor(context, R.color.blue_primary_text_highlight);
        }
        else if (themeName.equalsIgnoreCase("THEME_CUSTOM") || themeName.equalsIgnoreCase("THEME_IMAGE"))
        {
            return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? accentColor(color) : defaultColor;
        }
        else
        {
            return ContextCompat.getColor(context, R.color.default_primary_text_highlight);
        }
    }

    public final void loadPrefs()
    {
        // Missing keys fall back to the default theme, defaultColor and empty image fields.
        this.themeName = prefs.getString("ThemeCurrent", "THEME_DEFAULT");
        this.primaryColor = prefs.getInt("ThemePrimaryColor", defaultColor);
        this.imagePath = prefs.getString("ThemeImagePath", "");
        this.imageSignature = prefs.getString("ThemeImageSignature", "");

        // An empty signature becomes the current time in milliseconds and is saved, so later loads
        // read the same value until it is changed.
        if (TextUtils.isEmpty(this.imageSignature))
        {
            String initSignature = String.valueOf(System.currentTimeMillis());
            this.imageSignature = initSignature;
            prefs.putString("ThemeImageSignature", initSignature);
        }
    }
}
