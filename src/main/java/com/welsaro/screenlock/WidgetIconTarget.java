/*
 * Glide target that receives a user's custom icon file for one widget, requested by
 * ScreenLockAppWidgetProvider at the raw stored size. On success it resizes the bitmap to the
 * scaled iconSize. It then pushes a fresh appwidget_s layout whose click intent is rebuilt from
 * the stored settings. On failure it shows the question-mark icon with the same intent, matching
 * WidgetIconCallback step for step.
 */
package com.welsaro.screenlock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.welsaro.floatingbutton.R;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class WidgetIconTarget extends CustomTarget<Bitmap> {
    private final int appWidgetId;

    private final Context context;

    private final int actionType;

    private final int actionId;

    private final String pkgName;

    private final String actName;

    private final long boomMenuId;

    private final AppWidgetManager manager;

    /**
     * Final edge in pixels after the mScale percentage; it can differ from the width and height
     * given to CustomTarget.
     */
    private final int iconSize;

    public WidgetIconTarget(int width, int height, int appWidgetId, Context context, int actionType, int actionId, String pkgName, String actName, long boomMenuId, AppWidgetManager manager, int iconSize) {
        // Width and height set the size Glide decodes at: with width 96 and iconSize 72, the
        // 96-pixel result is scaled down to 72 in onResourceReady.
        super(width, height);
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.actionType = actionType;
        this.actionId = actionId;
        this.pkgName = pkgName;
        this.actName = actName;
        this.boomMenuId = boomMenuId;
        this.manager = manager;
        this.iconSize = iconSize;
    }

    @Override
    public final void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmap;
        // A bitmap that is already an iconSize square is kept; any other size is scaled with
        // filtering to iconSize.
        if (resource.getWidth() == iconSize && resource.getHeight() == iconSize) {
            bitmap = resource;
        } else {
            bitmap = Bitmap.createScaledBitmap(resource, iconSize, iconSize, true);
        }
        // A null or recycled bitmap is dropped, leaving the widget's earlier views in place.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // RemoteViews keeps the bitmap after this call, while Glide may reuse its own resource
        // once the target is cleared, so an unscaled result is copied.
        if (bitmap == resource) {
            bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        }

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_s);
        views.setImageViewBitmap(R.id.screen_off_widget_icon, bitmap);
        // The whole layout is replaced, so the click intent must be attached again.
        views.setOnClickPendingIntent(R.id.root_view, ScreenLockAppWidgetProvider.buildClickIntent(context, appWidgetId, actionType, actionId, pkgName, actName, boomMenuId));
        manager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_s);
        // Failure swaps in the question-mark icon but keeps the same tap action.
        views.setImageViewResource(R.id.screen_off_widget_icon, R.drawable.question);
        views.setOnClickPendingIntent(R.id.root_view, ScreenLockAppWidgetProvider.buildClickIntent(context, appWidgetId, actionType, actionId, pkgName, actName, boomMenuId));
        manager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Nothing to drop here, since the views hold a copy or a newly scaled bitmap rather than
     * Glide's resource.
     */
    @Override
    public final void onLoadCleared(Drawable placeholder) {
        /* empty */
    }
}
