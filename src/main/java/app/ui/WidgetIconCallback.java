/*
 * Completes AppWidgetConfigureActivity once loading of the widget icon ends. A loaded bitmap is
 * scaled to S by S pixels if needed and placed in the widget's RemoteViews with the click
 * PendingIntent. The views are pushed through AppWidgetManager, and the icon, size and style are
 * saved. A failed load does the same with a question-mark drawable. Both paths hide the loading
 * dialog, return RESULT_OK with the widget id as a widget host expects from a configuration
 * activity, and finish. A timeout closes the activity unless the network is down, in which case a
 * dialog offers cancel or the settings.
 */
package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppWidgetConfigureActivity;

import app.camera.ActionDispatcher;
import app.dispatch2.CallbackDispatcher;
import app.weather.ConnectivityReceiver;
import app.base.BaseDialogFragment;
import dialog.DialogFactory;

import app.image.ImageLoadCallback;

public final class WidgetIconCallback implements ImageLoadCallback {
    public WidgetIconCallback(AppWidgetConfigureActivity ctx_, int n_, RemoteViews r_, PendingIntent p_, AppWidgetManager m_, IconInfo icon_, int style_) {
        X = ctx_;
        S = n_;
        VIEWS = r_;
        PI = p_;
        APPWIDGETMANAGER = m_;
        ICON = icon_;
        STYLE = style_;
    }
    
    /**
     * Edge length in pixels for the icon bitmap, also saved with the widget info.
     */
    public final int S;
    public final int STYLE;
    public final AppWidgetManager APPWIDGETMANAGER;
    public final IconInfo ICON;
    public final PendingIntent PI;
    public final RemoteViews VIEWS;
    public final AppWidgetConfigureActivity X;
    
    @Override
    public final void onBitmapLoaded(Bitmap b_) {
        Bitmap bitmap = b_;
        // Only a bitmap not already S by S is scaled; for example, 192x192 with S 144 becomes a
        // new 144x144 bitmap, while 144x144 is kept.
        if (!(b_.getWidth() == S && b_.getHeight()==S)) {
            bitmap = Bitmap.createScaledBitmap(b_, S, S, true);
        }
        final AppWidgetConfigureActivity activity = X;

        if (bitmap != null && !bitmap.isRecycled()) {
            // When no scaling happened, the loader's own bitmap is copied, so the RemoteViews
            // holds a separate instance.
            if (bitmap == b_) {
                bitmap = b_.copy(bitmap.getConfig(), bitmap.isMutable());
            }
            VIEWS.setImageViewBitmap(R.id.screen_off_widget_icon, bitmap);
            VIEWS.setOnClickPendingIntent(R.id.root_view, PI);
            APPWIDGETMANAGER.updateAppWidget(activity.appWidgetId, VIEWS);
            X.saveWidgetInfo(ICON, S, STYLE);

            // The loading dialog is hidden before the result is set and the activity finishes.
            X.showLoadingDialog(null, false);
            Intent resultIntent = new Intent();
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else {
            // create widget fail
            activity.finish();
        }
    }

    /**
     * No placeholder is applied while loading.
     */
    @Override
    public final void onLoadStarted(Drawable drawable_) {

    }
    
    @Override
    public final void onLoadFailed() {
        AppWidgetConfigureActivity activity = X;
        X.showLoadingDialog(null, false);
        // On failure the fallback drawable stands in and the widget is still set up and saved, so
        // configuration still ends with RESULT_OK.
        VIEWS.setImageViewResource(R.id.screen_off_widget_icon, R.drawable.question);
        VIEWS.setOnClickPendingIntent(R.id.root_view, PI);
        APPWIDGETMANAGER.updateAppWidget(activity.appWidgetId, VIEWS);
        X.saveWidgetInfo(ICON, S, STYLE);
        
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    public final void onTimeout() {
        AppWidgetConfigureActivity activity = X;
        X.showLoadingDialog(null, false);
        // clean decides whether to finish now; with no network the activity stays open behind the
        // dialog so that its buttons can act on it.
        boolean clean = true;

        if (!ConnectivityReceiver.isNetworkAvailable(activity)) {
            clean = false;

            BaseDialogFragment dlg_ = DialogFactory.create(false);
            dlg_.messageText = activity.getString(R.string.no_network_icon_msg);

            dlg_.positiveListener = new ActionDispatcher(8, activity);
            dlg_.positiveTextResId = android.R.string.cancel;
            dlg_.setNegativeButton(R.string.dlg_nv_btn_settings, new CallbackDispatcher(6, activity), true);

            dlg_.showSafely(activity.getSupportFragmentManager(), "no network dialog");
        }

        // With the network available, a timeout closes the activity without setting any result.
        if (clean) {
            activity.finish();
        }
    }

    /**
     * A cleared load leaves the widget unchanged.
     */
    @Override
    public final void onLoadCleared() {

    }
}
