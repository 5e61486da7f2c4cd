/*
 * Renders each home-screen widget as one icon whose tap runs a stored shortcut action. onUpdate
 * reads per-widget settings from seven SharedPreferences files keyed by the widget id as a string,
 * and resolves the icon through ShortcutIconHelper. It then sets the RemoteViews directly or hands
 * loading to Glide or StorageImageLoader. The asynchronous paths finish in WidgetIconCallback or
 * WidgetIconTarget, which rebuild the same layout and call buildClickIntent with the same values.
 * buildClickIntent maps the stored type and action to a lock-screen, boom-menu, block-screen
 * service or FloatingActionActivity pending intent, with the widget id as request code.
 */
package com.welsaro.screenlock;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.activity.DebugLog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;


import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;

import java.io.File;
import java.util.Map;





import app.ui.BoomMenuActivity;
import app.ui.ShortcutIconHelper;

import app.util.AppUtils;

public class ScreenLockAppWidgetProvider extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // A null id array ends the update with a log entry; an empty array simply skips the loop.
        if (appWidgetIds == null) {
            DebugLog.log("ScreenLockAppWidgetProvider", "onUpdate() appWidgetIds == null");
            return;
        }

        // Each file maps the widget id as a string key to one setting, and values are taken only
        // when they have the expected type, so a value of another type leaves the default.
        SharedPreferences prefs1 = context.getSharedPreferences("AppWidget", Context.MODE_PRIVATE);
        SharedPreferences prefs2 = context.getSharedPreferences("AppWidgetIconSize", Context.MODE_PRIVATE);
        SharedPreferences prefs3 = context.getSharedPreferences("AppWidgetIconAction", Context.MODE_PRIVATE);
        SharedPreferences prefs5 = context.getSharedPreferences("AppWidgetIconType", Context.MODE_PRIVATE);
        SharedPreferences prefs6 = context.getSharedPreferences("AppWidgetPkgName", Context.MODE_PRIVATE);
        SharedPreferences prefs7 = context.getSharedPreferences("AppWidgetBoomMenuId", Context.MODE_PRIVATE);
        SharedPreferences prefs8 = context.getSharedPreferences("AppWidgetActName", Context.MODE_PRIVATE);

        // Each file is read once, and the snapshots serve every widget id in the loop.
        Map map1 = prefs1.getAll();
        Map map2 = prefs2.getAll();
        Map map3 = prefs3.getAll();
        Map map5 = prefs5.getAll();
        Map map6 = prefs6.getAll();
        Map map7 = prefs7.getAll();
        Map map8 = prefs8.getAll();

        Resources res = context.getResources();
        final int launcherIconSizeDefaultPixels = res.getDimensionPixelSize(R.dimen.launcher_icon_size);
        for (int appWidgetId : appWidgetIds) {
            IconInfo iconInfo = null;
            int iconSize = launcherIconSizeDefaultPixels;

            // These defaults apply with no stored values: type -1 with action 14 makes
            // buildClickIntent return the plain lock-screen intent.
            int pendingType = -1;
            int pendingAction = 14;
            String pendingPackageName = "";
            long pendingBoomMenuId = 0;
            String pendingActName = "";

            // Every setting is read inside this block, so all of them depend on map1 being
            // non-null, even though only the icon id comes from it.
            if (map1 != null) {
                Object o = map1.get(String.valueOf(appWidgetId));
                // Only an Integer icon id resolves an IconInfo; a missing or other-typed entry
                // leaves iconInfo null and the question-mark icon.
                if (o instanceof Integer) {
                    int iconId = (Integer) o;
                    iconInfo = ShortcutIconHelper.getInstance().getIconInfo(context, iconId);
                }

                if (map2 != null) {
                    Object o2 = map2.get(String.valueOf(appWidgetId));
                    if (o2 instanceof Integer) {
                        iconSize = (int) o2;
                    }
                }
                if (map3 != null) {
                    Object o3 = map3.get(String.valueOf(appWidgetId));
                    if (o3 instanceof Integer) {
                        pendingAction = (Integer) o3;
                    }
                }
                if (map5 != null) {
                    Object o3 = map5.get(String.valueOf(appWidgetId));
                    if (o3 instanceof Integer) {
                        pendingType = (Integer) o3;
                    }
                }
                if (map6 != null) {
                    Object o6 = map6.get(String.valueOf(appWidgetId));
                    if (o6 instanceof String) {
                        pendingPackageName = (String) o6;
                    }
                }
                if (map7 != null) {
                    Object o3 = map7.get(String.valueOf(appWidgetId));
                    // The boom menu id must be stored as a Long; an Integer value is ignored and 0
                    // is used.
                    if (o3 instanceof Long) {
                        pendingBoomMenuId = (Long) o3;
                    }
                }
                if (map8 != null) {
                    Object o8 = map8.get(String.valueOf(appWidgetId));
                    if (o8 instanceof String) {
                        pendingActName = (String) o8;
                    }
                }
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_s);
            if (iconInfo != null) {
                // mScale is a percentage: iconSize 96 with mScale 75 gives (int)(96 * 75 / 100f) =
                // 72; a scale of 0 gives 0, raised to 1 below.
                int updatedSize = (int) (iconSize * iconInfo.mScale / 100f);
                if (updatedSize <= 0) {//avoid crash Width and height must be > 0
                    updatedSize = 1;
                }

                // icon stored in Firebase Storage, loaded asynchronously
                if (iconInfo.mSourceType == 5) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.loading);
                    animationDrawable.start();

                    ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
                    builder.url = iconInfo.mFirebasePath;
                    builder.placeholder = animationDrawable;
                    builder.preferArgb = true;
                    builder.width = updatedSize;
                    builder.height = updatedSize;
                    WidgetIconCallback
                            callback = new WidgetIconCallback(appWidgetId, updatedSize, context, pendingType, pendingAction, pendingPackageName, pendingActName, pendingBoomMenuId, appWidgetManager);
                    builder.listener = callback;
                    StorageImageLoader loader = builder.build();
                    if (loader != null) {
                        loader.load(context);
                    }
                    continue;
                }

                // bundled icon resource
                if (iconInfo.mSourceType == 1) {
                    AppWidgetTarget widgetTarget =
                            new AppWidgetTarget(
                                    context, R.id.screen_off_widget_icon, views, appWidgetId);
                    // fitCenter at the scaled size keeps the aspect ratio inside an updatedSize
                    // square.
                    RequestOptions options = (RequestOptions) new RequestOptions()
                            .override(updatedSize, updatedSize).fitCenter();
                    RequestBuilder<Bitmap>
                            request = Glide.with(context.getApplicationContext()).asBitmap()
                            .load(iconInfo.getIconResId()).apply(options);
                    request.into(widgetTarget);
                } else if (iconInfo.mSourceType == 4) {
                    // user's custom icon file
                    String iconPath = AppUtils.getUserIconPath(context, iconInfo.mKey);

                    // The file is requested at the raw stored iconSize, and WidgetIconTarget
                    // rescales the result to updatedSize: at mScale 75, a 96-pixel request ends up
                    // shown at 72.
                    RequestBuilder<Bitmap>
                            request = Glide.with(context)
                            .asBitmap()
                            .load(new File(iconPath));
                    request.into(new WidgetIconTarget(iconSize, iconSize, appWidgetId, context, pendingType, pendingAction, pendingPackageName, pendingActName, pendingBoomMenuId, appWidgetManager, updatedSize));
                    // The target pushes complete views with the click intent, so the shared update
                    // below is skipped.
                    continue;
                }
            } else {
                views.setImageViewResource(R.id.screen_off_widget_icon, R.drawable.question);
                DebugLog.log("ScreenLockAppWidgetProvider", "onUpdate() iconInfo == null");
            }

            // Reached for bundled icons, the missing-icon case and any other source type, which
            // keeps the layout's own image.
            views.setOnClickPendingIntent(R.id.root_view, buildClickIntent(context, appWidgetId, pendingType, pendingAction, pendingPackageName, pendingActName, pendingBoomMenuId));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public final void onEnabled(Context context) {
        // When the first widget is created
        super.onEnabled(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // When the last widget is disabled
        super.onDisabled(context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    public static PendingIntent buildClickIntent(Context context, int appWidgetId, int pendingType, int pendingAction, String pendingPackageName, String pendingActName, long boomMenuId) {
        // Type -1 means no stored action type: action 16 opens BoomMenuActivity with no transition
        // animation, and every other action opens the lock-screen intent.
        if (pendingType == -1) {
            if (pendingAction == 16) {
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, 0, 0).toBundle();
                // The widget id as request code, with FLAG_CANCEL_CURRENT, gives each widget its
                // own pending intent, replaced on every update instead of shared across widgets.
                return PendingIntent.getActivity(context, appWidgetId, BoomMenuActivity.createIntent(context, 1, boomMenuId,
                                context.getString(R.string.home_screen_shortcut_description)),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                        bundle);
            }
            return PendingIntent.getActivity(context, appWidgetId, AppUtils.buildLockScreenIntent(context), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Action 22 goes to BlockScreenService whatever the type.
        if (pendingAction == 22) {//shortcut block screen
            // From Android O, a service started in the background must run as a foreground
            // service, so getForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return PendingIntent.getForegroundService(context, appWidgetId, BlockScreenService.createBlockIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                return PendingIntent.getService(context, appWidgetId, BlockScreenService.createBlockIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }

        Bundle anim;
        // Only action 16 gets the zero-animation options; other actions pass null options.
        if (pendingAction == 16) {
            anim = ActivityOptions.makeCustomAnimation(context, 0, 0).toBundle();
        } else {
            anim = null;
        }
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, FloatingActionActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // The extras carry the stored settings to FloatingActionActivity, and fromType 2008
            // with an empty fromTitle is fixed for every widget launch.
            intent.putExtra("fromType", 2008);
            intent.putExtra("actionType", pendingType);
            intent.putExtra("actionId", pendingAction);
            intent.putExtra("pkgName", pendingPackageName);
            intent.putExtra("boomMenuId", boomMenuId);
            intent.putExtra("fromTitle", "");
            intent.putExtra("actName", pendingActName);
        }
        return PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE, anim);
    }
}
