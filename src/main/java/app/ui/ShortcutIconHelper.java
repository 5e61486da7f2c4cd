/*
 * Process-wide helper that reads and writes the floating button and notification shortcut icon
 * settings, and resolves icon entries through an icon provider created on first use.
 * loadShortcutIcon rebuilds an IconInfo from stored preferences, copying resource ids, remote
 * paths and animation frame lists from the provider's registered entry for the saved key.
 * saveShortcutIcon writes the same preference keys back. createAnimationDrawable turns an icon's
 * frame lists into an AnimationDrawable.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.accessibility.SharedPrefs;
import app.icon.IconRegistry;
import app.icon.ImageLoadBuilder;
import app.provider.IconProvider;
import app.util.AppSettings;
import app.util.AppUtils;

import com.welsaro.base.icon.IconInfo;

import java.util.ArrayList;

public final class ShortcutIconHelper {
    /**
     * volatile, so a thread that sees a non-null reference also sees a fully constructed helper
     * under double-checked locking.
     */
    public static volatile ShortcutIconHelper INSTANCE;
    public static final Object lock = new Object();
    /**
     * Null until the first lookup calls initProvider; all three lookup methods share this
     * instance.
     */
    public IconProvider provider;

    public static ShortcutIconHelper getInstance() {
        // The outer check avoids locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each creating a helper.
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new ShortcutIconHelper();
                }
            }
        }
        return INSTANCE;
    }

    public final IconInfo getIconInfo(final Context context, final int key) {
        // Created lazily, so the registry is only instantiated when an icon is first looked up.
        if (provider == null) {
            initProvider();
        }

        return provider.getIconInfo(context, key);
    }

    public final ArrayList<IconInfo> getIconList(final int shortcutType) {
        if (provider == null) {
            initProvider();
        }
        // Uses the application context held by AppUtils rather than a caller's context.
        return provider.getIconList(AppUtils.appContext, shortcutType);
    }

    public final ImageLoadBuilder getRequestBuilder() {
        if (provider == null) {
            initProvider();
        }
        return provider.createConfig();
    }

    public final void initProvider() {
        try {
            final Class<?> providerClass = IconRegistry.class;
            // Reflective newInstance needs an accessible no-argument constructor; if either
            // checked exception is thrown, it is logged and provider keeps its previous value.
            provider = (IconProvider) providerClass.newInstance();
        } catch (final InstantiationException e) {
            androidx.activity.DebugLog.log("g3", "init InstantiationException " + e.getMessage());
        } catch (final IllegalAccessException e) {
            androidx.activity.DebugLog.log("g3", "init IllegalAccessException " + e.getMessage());
        }
    }

    /**
     * Returns null for an unknown shortcut type, a stored source type of 0, a key of -1, or a
     * source type with no case below, so callers must handle null.
     */
    public static IconInfo loadShortcutIcon(final int shortcutType) {
        IconInfo iconInfo = null;
        final SharedPrefs prefs = AppSettings.getInstance().prefs;
        switch (shortcutType) {
            case 1: {
                // The home shortcut carries no icon data, only the boom menu flag, under key -1.
                iconInfo = new IconInfo(-1);
                iconInfo.mBoomMenuMode = prefs.getBoolean("HomeBoomMenu", false);
                break;
            }
            case 2: {
                final int sourceType = prefs.getInt("FloatingShortcutIconType", 0);
                if (sourceType != 0) {
                    final Context context = AppUtils.appContext;
                    final int key = prefs.getInt("FloatingShortcutIconKey", -1);
                    if (key != -1) {
                        iconInfo = new IconInfo(key);
                        // These defaults apply when a setting was never saved, e.g. alpha 152 and
                        // scale 1.0.
                        iconInfo.mAlpha = prefs.getInt("FloatingShortcutIconAlpha", 152);
                        iconInfo.mScale = prefs.getFloat("FloatingShortcutIconScale", 1.0f);
                        iconInfo.mAutoHideInFullscreenMode = prefs.getBoolean("FloatingShortcutIconHideInFullscreen", false);
                        iconInfo.mAutoHideInApps = prefs.getBoolean("FloatingShortcutIconHideInApps", false);
                        iconInfo.mAutoShowInApps = prefs.getBoolean("FloatingShortcutIconShowInApps", false);
                        iconInfo.mIsAutoReturnDisabled = prefs.getBoolean("FloatingShortcutIconLockPosition", true);
                        iconInfo.mForegroundService = prefs.getBoolean("FloatingShortcutIconForeground", true);
                        iconInfo.mLockMethod = prefs.getInt("FloatingShortcutLockMethod", 0);
                        iconInfo.mBoomMenuMode = prefs.getBoolean("FloatingBoomMenu", true);
                        iconInfo.mShortcutType = shortcutType;
                        iconInfo.mSourceType = sourceType;
                        switch (sourceType) {
                            // Weather icons take their resource id from the provider and the rest
                            // of their display data from the last saved weather values.
                            case 3: {
                                iconInfo.mIconResId = getInstance().getIconInfo(context, key).mIconResId;
                                iconInfo.mIsCelsius = prefs.getBoolean("WeatherIsCelsius", true);
                                iconInfo.mCurrentTemp_C = prefs.getString("WeatherCurrentTempC", "");
                                iconInfo.mMinTemp_C = prefs.getString("WeatherMinTempC", "");
                                iconInfo.mMaxTemp_C = prefs.getString("WeatherMaxTempC", "");
                                iconInfo.mWeatherCode = prefs.getString("WeatherCode", "");
                                iconInfo.mArea = prefs.getString("WeatherArea", "");
                                iconInfo.mConditionDescription = prefs.getString("WeatherCondition", "");
                                break;
                            }
                            // Remote icons copy the path, resource id and animation frame lists
                            // from the registered entry, which createAnimationDrawable needs
                            // later.
                            case 5: {
                                final IconInfo registeredIconInfo = getInstance().getIconInfo(context, key);
                                iconInfo.mFirebasePath = registeredIconInfo.mFirebasePath;
                                iconInfo.mIconResId = registeredIconInfo.mIconResId;
                                iconInfo.mIsAnimatable = registeredIconInfo.mIsAnimatable;
                                iconInfo.mIsReward = registeredIconInfo.mIsReward;
                                iconInfo.mIsNew = registeredIconInfo.mIsNew;
                                iconInfo.mIconResIdList = registeredIconInfo.mIconResIdList;
                                iconInfo.mIconDurationList = registeredIconInfo.mIconDurationList;
                                break;
                            }
                            case 4: {
                                // Source 4 relies on the stored file path rather than the
                                // provider.
                                iconInfo.mIconPath = prefs.getString("FloatingShortcutIconPath", "");
                                break;
                            }
                            case 6:
                            case 10:
                            case 8:
                            case 11:
                            case 9: {
                                // These source types only need the resource id and the new flag
                                // from the registered entry.
                                final IconInfo registeredIconInfo = getInstance().getIconInfo(context, key);
                                iconInfo.mIconResId = registeredIconInfo.mIconResId;
                                iconInfo.mIsNew = registeredIconInfo.mIsNew;
                                break;
                            }
                            case 1: {
                                final IconInfo stockIconInfo = getInstance().getIconInfo(context, key);
                                final int resId = stockIconInfo.mIconResId;
                                boolean valid = true;
                                // getResourceName throws when the id is not in this app's
                                // resources, which marks the bundled icon as missing.
                                try {
                                    context.getResources().getResourceName(resId);
                                } catch (final Resources.NotFoundException e) {
                                    valid = false;
                                }

                                // A missing bundled resource falls back to the remote copy
                                if (!valid && !TextUtils.isEmpty(
                                        stockIconInfo.mFirebasePath)) {
                                    // A stock icon whose id no longer resolves but has a remote
                                    // path becomes source type 5 and is loaded from that path; its
                                    // resource id is still copied below.
                                    iconInfo.mSourceType = 5;
                                    iconInfo.mFirebasePath = stockIconInfo.mFirebasePath;
                                }
                                iconInfo.mIconResId = stockIconInfo.mIconResId;
                                iconInfo.mIsAnimatable = stockIconInfo.mIsAnimatable;
                                iconInfo.mIsReward = stockIconInfo.mIsReward;
                                iconInfo.mIsNew = stockIconInfo.mIsNew;
                                iconInfo.mIconResIdList = stockIconInfo.mIconResIdList;
                                iconInfo.mIconDurationList = stockIconInfo.mIconDurationList;
                                break;
                            }
                            default:
                                // Returns null even though iconInfo was already built, dropping
                                // the partly filled object.
                                return null;
                        }
                    }
                }
                break;
            }
            case 3: {
                final int sourceType = prefs.getInt("NotificationIconType", 0);
                if (sourceType != 0) {
                    final int key = prefs.getInt("NotificationIconKey", -1);
                    if (key != -1) {
                        // Notification shortcuts also restore the action they launch: its id,
                        // custom name, action type, package and activity name.
                        final int id = prefs.getInt("NotificationIconActionId", -1);
                        final String customName = prefs.getString("NotificationIconCustomName", null);
                        final int actionType = prefs.getInt("NotificationIconActionType", -1);
                        final String pkgName = prefs.getString("NotificationIconPkgName", "");
                        final String actName = prefs.getString("NotificationIconActName", "");

                        iconInfo = new IconInfo(key);
                        final Context context = AppUtils.appContext;
                        iconInfo.mShortcutType = shortcutType;
                        iconInfo.mSourceType = sourceType;
                        iconInfo.mBoomMenuMode = prefs.getBoolean("NotificationBoomMenu", false);

                        iconInfo.mCustomId = id;
                        iconInfo.mShortcutName = customName;
                        iconInfo.mCustomType = actionType;
                        iconInfo.mPkgName = pkgName;
                        iconInfo.mActName = actName;

                        switch (sourceType) {
                            case 5: {
                                final IconInfo registeredIconInfo = getInstance().getIconInfo(context, key);
                                iconInfo.mFirebasePath = registeredIconInfo.mFirebasePath;
                                iconInfo.mIconResId = registeredIconInfo.mIconResId;
                                iconInfo.mIsAnimatable = registeredIconInfo.mIsAnimatable;
                                iconInfo.mIsReward = registeredIconInfo.mIsReward;
                                iconInfo.mIsNew = registeredIconInfo.mIsNew;
                                iconInfo.mIconResIdList = registeredIconInfo.mIconResIdList;
                                iconInfo.mIconDurationList = registeredIconInfo.mIconDurationList;
                                break;
                            }
                            case 4: {
                                iconInfo.mIconPath = prefs.getString("NotificationIconPath", "");
                                break;
                            }
                            case 6:
                            case 10:
                            case 8:
                            case 11:
                            case 9: {
                                final IconInfo stockIconInfo = getInstance().getIconInfo(context, key);
                                iconInfo.mIconResId = stockIconInfo.mIconResId;
                                iconInfo.mIsNew = stockIconInfo.mIsNew;
                                break;
                            }
                            case 1: {
                                final IconInfo stockIconInfo = getInstance().getIconInfo(context, key);
                                final int resId = stockIconInfo.mIconResId;
                                boolean valid = true;
                                try {
                                    context.getResources().getResourceName(resId);
                                } catch (final Resources.NotFoundException e) {
                                    valid = false;
                                }
                                // Same fallback as the floating case: an unresolved resource with
                                // a remote path switches the icon to source type 5.
                                if (!valid && !TextUtils.isEmpty(
                                        stockIconInfo.mFirebasePath)) {
                                    iconInfo.mSourceType = 5;
                                    iconInfo.mFirebasePath = stockIconInfo.mFirebasePath;
                                }
                                iconInfo.mIconResId = stockIconInfo.mIconResId;
                                iconInfo.mIsAnimatable = stockIconInfo.mIsAnimatable;
                                iconInfo.mIsReward = stockIconInfo.mIsReward;
                                iconInfo.mIsNew = stockIconInfo.mIsNew;
                                iconInfo.mIconResIdList = stockIconInfo.mIconResIdList;
                                iconInfo.mIconDurationList = stockIconInfo.mIconDurationList;
                                break;
                            }
                            default:
                                return null;
                        }
                    }
                }
                break;
            }
        }
        // For types 2 and 3, iconInfo is still null here when the source type was 0 or the key was
        // -1.
        return iconInfo;
    }


    /**
     * Mirrors loadShortcutIcon: each key written here is read there for the same shortcut type.
     * Types other than 2 and 3 are not saved, and a null argument does nothing.
     */
    public static void saveShortcutIcon(final Context context, final IconInfo iconInfo) {
        if (context == null || iconInfo == null) {
            return;
        }
        final AppSettings appSettings = AppSettings.getInstance();
        final int shortcutType = iconInfo.mShortcutType;
        final SharedPrefs prefs = appSettings.prefs;
        if (shortcutType == 2) {
            // Weather values are written only for source type 3 and the file path only for type 4,
            // so other types leave earlier stored values in place.
            if (iconInfo.mSourceType == 3) {
                prefs.putBoolean("WeatherIsCelsius", iconInfo.mIsCelsius);
                prefs.putString("WeatherCurrentTempC", iconInfo.mCurrentTemp_C);
                prefs.putString("WeatherMinTempC", iconInfo.mMinTemp_C);
                prefs.putString("WeatherMaxTempC", iconInfo.mMaxTemp_C);
                prefs.putString("WeatherCode", iconInfo.mWeatherCode);
                prefs.putString("WeatherArea", iconInfo.mArea);
                prefs.putString("WeatherCondition", iconInfo.mConditionDescription);
            }
            if (iconInfo.mSourceType == 4) {
                prefs.putString("FloatingShortcutIconPath", iconInfo.mIconPath);
            }
            prefs.putInt(iconInfo.mLockMethod, "FloatingShortcutLockMethod");
            prefs.putInt(iconInfo.mSourceType, "FloatingShortcutIconType");
            prefs.putInt(iconInfo.mAlpha, "FloatingShortcutIconAlpha");
            prefs.putFloat("FloatingShortcutIconScale", iconInfo.mScale);
            prefs.putBoolean("FloatingShortcutIconHideInFullscreen", iconInfo.mAutoHideInFullscreenMode);
            prefs.putBoolean("FloatingShortcutIconHideInApps", iconInfo.mAutoHideInApps);
            prefs.putBoolean("FloatingShortcutIconShowInApps", iconInfo.mAutoShowInApps);
            prefs.putBoolean("FloatingShortcutIconLockPosition", iconInfo.mIsAutoReturnDisabled);
            prefs.putBoolean("FloatingShortcutIconForeground", iconInfo.mForegroundService);
            // The key is stored alongside the source type; loadShortcutIcon treats a key of -1 or
            // a type of 0 as no icon.
            prefs.putInt(iconInfo.mKey, "FloatingShortcutIconKey");
            prefs.putBoolean("FloatingBoomMenu", iconInfo.mBoomMenuMode);
        } else if (shortcutType == 3) {
            if (iconInfo.mSourceType == 4) {
                prefs.putString("NotificationIconPath", iconInfo.mIconPath);
            }
            prefs.putInt(iconInfo.mKey, "NotificationIconKey");
            prefs.putInt(iconInfo.mSourceType, "NotificationIconType");
            prefs.putBoolean("NotificationBoomMenu", iconInfo.mBoomMenuMode);
            prefs.putInt(iconInfo.mCustomId, "NotificationIconActionId");
            prefs.putString("NotificationIconCustomName", iconInfo.mShortcutName);
            prefs.putInt(iconInfo.mCustomType, "NotificationIconActionType");
            prefs.putString("NotificationIconPkgName", iconInfo.mPkgName);
            prefs.putString("NotificationIconActName", iconInfo.mActName);
        }
    }

    /**
     * Returns null for a null context or icon, or for an icon that is not animatable; an
     * animatable icon with either frame list null yields an AnimationDrawable with no frames.
     */
    public static AnimationDrawable createAnimationDrawable(final Context context, final IconInfo iconInfo) {
        if (context == null) {
            return null;
        }

        if (iconInfo == null) {
            return null;
        }

        if (!iconInfo.mIsAnimatable) {
            return null;
        }

        final AnimationDrawable logoAnimationDrawable = new AnimationDrawable();
        if (iconInfo.mIconResIdList != null && iconInfo.mIconDurationList != null) {
            // mIconDurationList must be at least as long as mIconResIdList, since both are read at
            // the same index.
            for (int i = 0; i < iconInfo.mIconResIdList.length; i++) {
                Drawable frame = null;
                try {
                    // A frame whose resource cannot be found is skipped, so the animation can have
                    // fewer frames than listed.
                    frame = ContextCompat.getDrawable(context, iconInfo.mIconResIdList[i]);
                } catch (final Resources.NotFoundException e) {
                }

                if (frame != null) {
                    logoAnimationDrawable.addFrame(frame, iconInfo.mIconDurationList[i]);//添加动画帧
                }
            }
        }
        return logoAnimationDrawable;
    }
}
