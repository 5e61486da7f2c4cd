/*
 * Receives the result of the StorageImageLoader request that ScreenLockAppWidgetProvider starts
 * for a storage-hosted icon, and pushes it into one widget. It keeps the widget id, icon size,
 * manager and stored click settings. With these, both the success and the failure path rebuild the
 * appwidget_s layout and reattach the same click intent through buildClickIntent.
 */
package com.welsaro.screenlock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.welsaro.floatingbutton.R;

import app.image.ImageLoadCallback;

public final class WidgetIconCallback implements ImageLoadCallback {
    private final int appWidgetId;

    private final Context context;

    private final int actionType;

    private final int actionId;

    private final String pkgName;

    private final String actName;

    private final long boomMenuId;

    private final AppWidgetManager manager;

    /**
     * Target edge in pixels, already scaled by the icon's mScale and at least 1.
     */
    private final int iconSize;

    public WidgetIconCallback(int appWidgetId, int iconSize, Context context, int actionType, int actionId, String pkgName, String actName, long boomMenuId, AppWidgetManager manager) {
        this.appWidgetId = appWidgetId;
        this.iconSize = iconSize;
        this.context = context;
        this.actionType = actionType;
        this.actionId = actionId;
        this.pkgName = pkgName;
        this.actName = actName;
        this.boomMenuId = boomMenuId;
        this.manager = manager;
    }

    @Override
    public final void onBitmapLoaded(Bitmap resource) {
        Bitmap bitmap;
        // A bitmap that is already an iconSize square is used as is; any other size is scaled with
        // filtering, for example 128x128 down to 72x72.
        if (resource.getWidth() == iconSize && resource.getHeight() == iconSize) {
            bitmap = resource;
        } else {
            bitmap = Bitmap.createScaledBitmap(resource, iconSize, iconSize, true);
        }
        // A null or recycled result is dropped without an update, so the widget keeps whatever it
        // showed before.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // An unscaled result is copied so the views get a separate bitmap, not the instance the
        // loader delivered; a scaled one is already a new bitmap.
        if (bitmap == resource) {
            bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        }

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_s);
        views.setImageViewBitmap(R.id.screen_off_widget_icon, bitmap);
        // The new views replace the widget's, so the click intent must be set again here.
        views.setOnClickPendingIntent(R.id.root_view, ScreenLockAppWidgetProvider.buildClickIntent(context, appWidgetId, actionType, actionId, pkgName, actName, boomMenuId));
        manager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onLoadFailed() {
        // Failure shows the question-mark icon but keeps the widget's tap action.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_s);
        views.setImageViewResource(R.id.screen_off_widget_icon, R.drawable.question);
        views.setOnClickPendingIntent(R.id.root_view, ScreenLockAppWidgetProvider.buildClickIntent(context, appWidgetId, actionType, actionId, pkgName, actName, boomMenuId));
        manager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
        /* empty */
    }

    /**
     * A timeout changes nothing, so the widget keeps its previous views.
     */
    @Override
    public final void onTimeout() {
        /* empty */
    }

    @Override
    public final void onLoadCleared() {
        /* empty */
    }
}
