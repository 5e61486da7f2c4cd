/*
 * Configures a newly placed ScreenLockAppWidgetProvider widget. onCreate reads the widget id from
 * the host, sets a canceled result first and opens the icon chooser. onActivityResult turns the
 * chosen icon into a click PendingIntent and an action number, then computes the icon size. It
 * renders the icon by one of three paths, depending on the source type: a remote load with a
 * callback, a resource bitmap decoded on the spot, or a user file loaded through Glide.
 * saveWidgetInfo stores each widget's details in seven preference files keyed by the widget id,
 * pruning entries for widgets that no longer exist.
 */
package com.welsaro.screenlock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.activity.DebugLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import app.ui.BaseActivity;
import app.ui.BoomMenuActivity;
import app.ui.IconChooserActivity;
import app.ui.ShortcutIconHelper;
import app.ui.WidgetIconCallback;
import app.ui.WidgetIconTarget;
import app.util.AppSettings;
import app.util.AppUtils;

import android.app.ActivityOptions;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * The configuration screen for the {@link ScreenLockAppWidgetProvider} AppWidget.
 */
public class AppWidgetConfigureActivity extends BaseActivity {

    public static final int STABLE = 0;
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the host's extra. Every PendingIntent
     * request code and preference key below comes from this value.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The canceled result is set before any other step, so an early finish or a back press
        // tells the host that configuration failed, and the host then discards the widget.
        setResult(RESULT_CANCELED, resultValue);

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            DebugLog.log("AppWidgetConfigureActivity", "onCreate invalid appwidget_s id");
            finish();
            return;
        }

        int idx = IconChooserActivity.NO_REQUEST;
        FloatingShortcutService.toggleIconVisibility(this, false);

        // The chooser gets type 1 and the widget flag. Its answer returns through onActivityResult
        // under request code 1.
        final Intent intent = new Intent(this, IconChooserAdActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("isWidget", true);
        startActivityForResult(intent, 1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Without data the activity ends with the canceled result from onCreate.
                if (data == null) {
                    finish();
                    return;
                }
                IconInfo iconInfo = data.getParcelableExtra("selectedIcon");
                if (iconInfo == null) {
                    return;
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                PendingIntent clickIntent;

                int action;
                // A custom type of -1 marks a built-in icon. In boom-menu mode the widget opens
                // BoomMenuActivity with action 16; otherwise it opens the lock screen intent with
                // action 14. Any other type uses its custom id as the action.
                if (iconInfo.mCustomType == -1) {
                    if (iconInfo.mBoomMenuMode) {
                        Bundle bundle = ActivityOptions.makeCustomAnimation(this, 0, 0).toBundle();
                        final Intent intent = BoomMenuActivity.createIntent(
                                this, 1,
                                AppSettings.getInstance().getBoomMenuId(),
                                getString(R.string.home_screen_shortcut_description));
                        // Using appWidgetId as the request code keeps each widget's PendingIntent
                        // separate, and FLAG_CANCEL_CURRENT replaces one made earlier for the same
                        // widget. The 0/0 custom animation opens the menu without a transition.
                        clickIntent = PendingIntent.getActivity(this,
                                appWidgetId,
                                intent,
                                PendingIntent.FLAG_CANCEL_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE,
                                bundle);
                        action = 16;
                    } else {
                        clickIntent = PendingIntent.getActivity(this,
                                appWidgetId,
                                AppUtils.getLockScreenIntent(this),
                                PendingIntent.FLAG_CANCEL_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE);
                        action = 14;
                    }
                } else {
                    AppSettings.getInstance().prefs.putInt(iconInfo.mCustomId, "WidgetShortcutCustomIdLast");
                    action = iconInfo.mCustomId;
                    // Action 22 starts BlockScreenService instead of an activity. From API 26, the
                    // PendingIntent comes from PendingIntent.getForegroundService; older
                    // versions use getService.
                    if (action == 22) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            clickIntent = PendingIntent.getForegroundService(
                                    this,
                                    appWidgetId,
                                    BlockScreenService.createBlockIntent(),
                                    PendingIntent.FLAG_CANCEL_CURRENT
                                            | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            clickIntent = PendingIntent.getService(this,
                                    appWidgetId,
                                    BlockScreenService.createBlockIntent(),
                                    PendingIntent.FLAG_CANCEL_CURRENT
                                            | PendingIntent.FLAG_IMMUTABLE);
                        }
                    } else {
                        // Only action 16 gets the zero-duration animation options; every other
                        // action passes null options.
                        Bundle bundle = action == 16 ? ActivityOptions.makeCustomAnimation(this, 0, 0).toBundle() : null;
                        clickIntent = PendingIntent.getActivity(this,
                                appWidgetId,
                                FloatingActionActivity.createActionIntent(this,
                                        2008,
                                        iconInfo,
                                        AppSettings.getInstance().getBoomMenuId(),
                                        ""),
                                PendingIntent.FLAG_CANCEL_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE,
                                bundle);
                    }
                }

                int iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
                // Example: a 144 px launcher size with mScale 75 gives 144 * 75 / 100 = 108 px.
                // The cast truncates, and a result of 0 or less is raised to 1, because a bitmap
                // cannot be scaled to zero size.
                int size = (int) (iconSize * iconInfo.mScale / 100f);
                if (size <= 0) {
                    size = 1;
                }

                final RemoteViews views = new RemoteViews(getPackageName(), R.layout.appwidget_s);
                final int sourceType = iconInfo.mSourceType;
                // Three source types are handled: 5 loads from the icon's remote path, 1 decodes a
                // bundled resource right here, and 4 loads the user's icon file through Glide. For
                // 5 and 4, the views, click intent, manager, icon and action are handed to a
                // callback object, and nothing more happens in this method. Any other type does
                // nothing, so the activity stays open with the canceled result.
                if (sourceType == 5) {
                    showLoadingDialog(null, true);
                    ImageLoadBuilder imageLoadBuilder = ShortcutIconHelper
                            .getInstance().getRequestBuilder();
                    imageLoadBuilder.url = iconInfo.mFirebasePath;
                    imageLoadBuilder.preferArgb = true;
                    imageLoadBuilder.width = size;
                    imageLoadBuilder.height = size;
                    imageLoadBuilder.listener = new WidgetIconCallback(
                            this,
                            size,
                            views,
                            clickIntent,
                            appWidgetManager,
                            iconInfo, action);
                    StorageImageLoader loader = imageLoadBuilder.build();
                    // build can return null, and in that case no load starts while the loading
                    // dialog stays shown.
                    if (loader != null) {
                        loader.load(this);
                    }
                } else if (sourceType == 1) {
                    // Decode the resource icon and scale it to the widget size.
                    Bitmap originalBitmap = BitmapFactory.decodeResource(
                            getResources(),
                            iconInfo.getIconResId(),
                            new BitmapFactory.Options());
                    // A resource that fails to decode ends the activity with the canceled result
                    // still set.
                    if (originalBitmap == null) {
                        finish();
                        return;
                    }
                    Bitmap resizedBitmap = originalBitmap;
                    final int originalWidth = originalBitmap.getWidth();
                    final int originalHeight = originalBitmap.getHeight();
                    // The bitmap is scaled only when either side differs from the target. A bitmap
                    // that is already size by size is reused.
                    if ((originalWidth != size) || (originalHeight != size)) {
                        resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, size, size, true);
                    }

                    // Loading bitmap fails
                    if ((resizedBitmap == null) || resizedBitmap.isRecycled()) {
                        finish();
                        return;
                    }

                    // When no scaling took place, a copy with the same config and mutability is
                    // passed on, so the views receive a bitmap separate from the decode result,
                    // just as in the scaled case.
                    if (resizedBitmap == originalBitmap) {
                        resizedBitmap = resizedBitmap.copy(
                                resizedBitmap.getConfig(),
                                resizedBitmap.isMutable());
                    }
                    views.setImageViewBitmap(R.id.screen_off_widget_icon, resizedBitmap);
                    views.setOnClickPendingIntent(R.id.root_view, clickIntent);
                    // The widget is updated and its info saved before RESULT_OK is set. The result
                    // carries the widget id, as the host expects.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    saveWidgetInfo(iconInfo, size, action);

                    final Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    setResult(RESULT_OK, resultValue);
                    finish();
                } else if (sourceType == 4) {
                    showLoadingDialog(null, true);
                    String iconPath = AppUtils.getUserIconPath(this, iconInfo.mKey);
                    RequestBuilder<Bitmap> b = Glide.with(this)
                            .asBitmap()
                            .load(new File(iconPath));
                    // Width and height are both size, and size is passed once more as a separate
                    // argument.
                    b.into(new WidgetIconTarget(this,
                            size,
                            size,
                            views,
                            clickIntent,
                            appWidgetManager,
                            iconInfo,
                            size,
                            action));
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Leaving the chooser without a choice ends configuration with the canceled result
                // set in onCreate.
                finish();
            }
        }
    }

    /**
     * Stores seven values for this widget, each in its own preferences file: the icon key, size,
     * action, custom type, package, boom menu id and activity name. Every file is keyed by the
     * widget id as a decimal string. Entries for widgets the manager no longer reports are removed
     * in the same pass.
     */
    public final void saveWidgetInfo(IconInfo iconInfo, int iconSize, int callbackType) {
        if (iconInfo == null) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        SharedPreferences widgetIconMap =
                getSharedPreferences("AppWidget", Context.MODE_PRIVATE);
        SharedPreferences widgetIconSizeMap =
                getSharedPreferences("AppWidgetIconSize", Context.MODE_PRIVATE);
        SharedPreferences widgetIconActionMap =
                getSharedPreferences("AppWidgetIconAction", Context.MODE_PRIVATE);
        SharedPreferences widgetIconTypeMap =
                getSharedPreferences("AppWidgetIconType", Context.MODE_PRIVATE);
        SharedPreferences widgetIconPkgMap =
                getSharedPreferences("AppWidgetPkgName", Context.MODE_PRIVATE);

        SharedPreferences widgetIconBoomIdMap =
                getSharedPreferences("AppWidgetBoomMenuId",
                        Context.MODE_PRIVATE);
        SharedPreferences widgetIconActNameMap =
                getSharedPreferences("AppWidgetActName",
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor widgetEditor = widgetIconMap.edit();
        SharedPreferences.Editor widgetSizeEditor = widgetIconSizeMap.edit();
        SharedPreferences.Editor widgetActEditor = widgetIconActionMap.edit();
        SharedPreferences.Editor widgetTypeEditor = widgetIconTypeMap.edit();
        SharedPreferences.Editor pkgEditor = widgetIconPkgMap.edit();

        SharedPreferences.Editor widgetBoomMenuEditor = widgetIconBoomIdMap.edit();
        SharedPreferences.Editor widgetActNameEditor = widgetIconActNameMap.edit();

        final Map<String, ?> existIdMap = widgetIconMap.getAll();
        final Map<String, ?> existSizeMap = widgetIconSizeMap.getAll();
        final Map<String, ?> existActMap = widgetIconActionMap.getAll();
        final Map<String, ?> existTypeMap = widgetIconTypeMap.getAll();
        final Map<String, ?> existPkgMap = widgetIconPkgMap.getAll();
        final Map<String, ?> existBoomIdMap = widgetIconBoomIdMap.getAll();
        final Map<String, ?> existActNameMap = widgetIconActNameMap.getAll();

        // SharedPreferences applies clear before any put in the same edit, whatever the call
        // order. So the entries copied back below survive, and everything else is removed.
        widgetEditor.clear();
        widgetSizeEditor.clear();
        widgetActEditor.clear();
        widgetTypeEditor.clear();
        pkgEditor.clear();
        widgetBoomMenuEditor.clear();
        widgetActNameEditor.clear();
        ComponentName componentName =
                new ComponentName(this, ScreenLockAppWidgetProvider.class);
        // The current ids of every placed widget of this provider decide which stored entries are
        // kept.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // When either value is null, no editor is ever applied. The files then keep their old
        // contents, and this widget is not recorded.
        if ((existIdMap != null) && (appWidgetIds != null)) {
            int len = appWidgetIds.length;
            // Keep only the entries of widgets that still exist.
            Set<? extends Map.Entry<String, ?>> entrySet = existIdMap.entrySet();
            // Example: with stored keys "5" and "9", current ids 9 and 12, and this widget being
            // 12, "9" is copied back, "5" is dropped and "12" is written below. Keys are parsed as
            // ints, matching the String.valueOf form written here; parseInt throws on any other
            // key.
            for (Map.Entry<String, ?> entry : entrySet) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Only values of the expected type are copied back; in every file, an entry of
                // another type is dropped.
                if ((key instanceof String) && (value instanceof Integer)) {
                    for (int i = 0; i < len; i++) {
                        if (appWidgetIds[i] == Integer.parseInt(key)) {
                            widgetEditor.putInt(key, (int) value);
                            if (existSizeMap != null) {
                                Object rightValue = existSizeMap.get(key);
                                if (rightValue instanceof Integer) {
                                    widgetSizeEditor.putInt(key, (int) rightValue);
                                }
                            }
                            if (existActMap != null) {
                                Object rightValue = existActMap.get(key);
                                if (rightValue instanceof Integer) {
                                    widgetActEditor.putInt(key, (int) rightValue);
                                }
                            }
                            if (existTypeMap != null) {
                                Object rightValue = existTypeMap.get(key);
                                if (rightValue instanceof Integer) {
                                    widgetTypeEditor.putInt(key, (int) rightValue);
                                }
                            }
                            if (existPkgMap != null) {
                                Object rightValue = existPkgMap.get(key);
                                if (rightValue instanceof String) {
                                    pkgEditor.putString(key, (String) rightValue);
                                }
                            }
                            if (existBoomIdMap != null) {
                                Object rightValue = existBoomIdMap.get(key);
                                // An activity name is kept only when the same widget has a boom
                                // menu id stored as a Long. Without one, the name entry is dropped
                                // as well.
                                if (rightValue instanceof Long) {
                                    widgetBoomMenuEditor.putLong(key, (long) rightValue);
                                    if (existActNameMap != null) {
                                        rightValue = existActNameMap.get(key);
                                        if (rightValue instanceof String) {
                                            widgetActNameEditor.putString(key, (String) rightValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The new widget's values are put after the copied ones, so they win for the same key.
            // Each editor is applied right after its last put.
            widgetEditor.putInt(String.valueOf(appWidgetId), iconInfo.mKey);
            widgetEditor.apply();
            widgetSizeEditor.putInt(String.valueOf(appWidgetId), iconSize);
            widgetSizeEditor.apply();
            widgetActEditor.putInt(String.valueOf(appWidgetId), callbackType);
            widgetActEditor.apply();
            widgetTypeEditor.putInt(String.valueOf(appWidgetId), iconInfo.mCustomType);
            widgetTypeEditor.apply();
            pkgEditor.putString(String.valueOf(appWidgetId), iconInfo.mPkgName);
            pkgEditor.apply();
            // The current boom menu id is stored for every widget, whatever its action.
            widgetBoomMenuEditor.putLong(
                    String.valueOf(appWidgetId), AppSettings.getInstance().getBoomMenuId());
            widgetBoomMenuEditor.apply();
            widgetActNameEditor.putString(String.valueOf(appWidgetId), iconInfo.mActName);
            widgetActNameEditor.apply();
        }
    }
}
