package app.provider;

import android.content.Context;

import app.icon.ImageLoadBuilder;

import com.welsaro.base.icon.IconInfo;

import java.util.ArrayList;

/**
 * The source of the app's icons that ShortcutIconHelper creates once and asks for icons, icon
 * lists and image-load builders (implemented by app.icon.IconRegistry).
 */
public interface IconProvider {

    IconInfo getWeatherIcon(String weatherCode);

    ArrayList<IconInfo> getIconList(Context context, int specialTagSetId);

    ImageLoadBuilder createConfig();

    IconInfo getIconInfo(Context context, int iconId);
}
