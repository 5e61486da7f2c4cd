/*
 * Receives the icon bitmap that Glide loads for a home screen widget and completes the widget
 * setup with it. On success the bitmap is fitted to a size by size square, set on the widget's
 * RemoteViews along with its click intent, pushed through AppWidgetManager, and saved with the
 * icon info. On failure a question mark drawable takes its place and the same steps follow. Both
 * paths hide the loading dialog, return RESULT_OK with the widget id and close the configure
 * activity.
 */
package app.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppWidgetConfigureActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class WidgetIconTarget extends CustomTarget<Bitmap> {
    public final AppWidgetConfigureActivity activity;
    public final RemoteViews views;
    public final PendingIntent pendingIntent;
    public final AppWidgetManager manager;
    public final IconInfo info;
    public final int size;
    public final int widgetId;

    public WidgetIconTarget(AppWidgetConfigureActivity activity, int i, int i2, RemoteViews remoteViews, PendingIntent pendingIntent, AppWidgetManager appWidgetManager, IconInfo iconInfo, int n, int appWidgetId) {
        super(i, i2);
        this.activity = activity;
        this.views = remoteViews;
        this.pendingIntent = pendingIntent;
        this.manager = appWidgetManager;
        this.info = iconInfo;
        this.size = n;
        this.widgetId = appWidgetId;
    }

    @Override
    public final void onResourceReady(Bitmap icon, Transition<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) icon;
        // A bitmap that is already size by size is used as it is; any other is scaled, so 128 by
        // 128 with size 96 becomes 96 by 96, and a non-square source is stretched.
        Bitmap bitmap2 = (bitmap.getWidth() == this.size) && (bitmap.getHeight() == this.size) ? bitmap :

                Bitmap.createScaledBitmap(bitmap, this.size, this.size, true);
        AppWidgetConfigureActivity activity = this.activity;
        // A null or recycled bitmap ends setup without updating the widget or setting a result.
        if (bitmap2 == null || bitmap2.isRecycled()) {
            activity.finish();
            return;
        }
        // An unscaled bitmap is copied so the RemoteViews holds its own bitmap, not the one Glide
        // delivered; a scaled bitmap is already a new one.
        if (bitmap2 == bitmap) {
            bitmap = bitmap2.copy(bitmap2.getConfig(), bitmap2.isMutable());
        } else {
            bitmap = bitmap2;
        }
        RemoteViews remoteViews = this.views;
        remoteViews.setImageViewBitmap(R.id.screen_off_widget_icon, bitmap);

        remoteViews.setOnClickPendingIntent(R.id.root_view, this.pendingIntent);
        int i = activity.appWidgetId;
        // The widget updated is the activity's appWidgetId, while the id saved with the icon info
        // is the one given to the constructor.
        this.manager.updateAppWidget(i, remoteViews);
        activity.saveWidgetInfo(this.info, this.size, this.widgetId);
        activity.showLoadingDialog(null, false);
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", activity.appWidgetId);
        // -1 is Activity.RESULT_OK, and the appWidgetId extra is what the widget host expects back
        // from a configure activity.
        activity.setResult(-1, intent);
        activity.finish();
    }

    @Override
    public final void onLoadCleared(Drawable icon) {

    }

    @Override
    public final void onLoadFailed(Drawable icon) {
        AppWidgetConfigureActivity activity = this.activity;
        activity.showLoadingDialog(null, false);
        RemoteViews remoteViews = this.views;
        remoteViews.setImageViewResource(R.id.screen_off_widget_icon, R.drawable.question);
        remoteViews.setOnClickPendingIntent(R.id.root_view, this.pendingIntent);
        int i = activity.appWidgetId;
        this.manager.updateAppWidget(i, remoteViews);
        activity.saveWidgetInfo(this.info, this.size, this.widgetId);
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", activity.appWidgetId);
        activity.setResult(-1, intent);
        activity.finish();
    }
}
