/*
 * When the capture animation ends, posts a notification with the captured bitmap and with view,
 * share, delete and, if possible, edit actions, each opening an activity through a redirect action
 * that carries the image path. The notification uses the capture channel, which is created the
 * first time it is needed on API 26 and above. Finally the animated view is hidden and the
 * activity's finishCapture is called.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.util.AppUtils;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ScreenCaptureActivity;

/** When the capture animation ends, posts a notification with the captured
 * image and view/edit/share/delete actions, then hides the view and finishes
 * the capture. */
public final class CaptureNotificationAnimListener implements Animation.AnimationListener {
    public final ScreenCaptureActivity context;
    public final Bitmap bitmap;
    public final String path;
    public final View view;

    public CaptureNotificationAnimListener(ScreenCaptureActivity context, Bitmap bitmap, String path, View view) {
        this.context = context;
        this.bitmap = bitmap;
        this.path = path;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ScreenCaptureActivity activity = context;
        if (activity != null) {
            Bitmap bitmap = this.bitmap;
            // A recycled bitmap cannot be drawn, so no notification is posted then; the view is
            // still hidden and the capture finished below.
            if (bitmap != null && !bitmap.isRecycled()) {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                if (notificationManager != null) {
                    String channelId = "notification_capture";
                    // Channels exist only from API 26 (O), and the channel is created only when
                    // the manager does not have it yet.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
                        NotificationChannel mInterceptorNotificationChannel = AppUtils.buildNotificationChannel(channelId);
                        notificationManager.createNotificationChannel(mInterceptorNotificationChannel);
                    }
                    Bitmap bitmap2;
                    int desiredWidth = bitmap.getWidth();
                    int desiredHeight = bitmap.getHeight();
                    // Portrait captures are cut to a full-width band, centred vertically, whose
                    // height is half the width, for the expanded picture. Example: 1080x2400 gives
                    // top 2400/2 - 1080/4 = 930 and height 540, so rows 930 to 1469.
                    if (desiredHeight > desiredWidth) {
                        try {
                            bitmap2 = Bitmap.createBitmap(bitmap, 0, desiredHeight / 2 - desiredWidth / 4, bitmap.getWidth(), desiredWidth / 2);
                        } catch (Exception ignore) {
                            bitmap2 = bitmap;
                        }
                    } else {
                        bitmap2 = bitmap;
                    }
                    Bitmap bitmap3 = bitmap2;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId);
                    Intent notificationIntent;
                    PendingIntent notifyIntent;
                    NotificationCompat.Action editAction;
                    builder.setDefaults(0);
                    builder.setSmallIcon(R.drawable.screenshot_small);
                    builder.setContentTitle(activity.getString(R.string.boom_menu_capture));
                    builder.setContentText(activity.getString(R.string.screen_capture_click_to_view));
                    // The large icon always uses the uncropped bitmap; only the big picture gets
                    // the cropped band.
                    builder.setLargeIcon(bitmap);
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.bigPicture(bitmap3);
                    builder.setStyle(style);
                    Notification notification;
                    builder.setTicker(activity.getString(R.string.boom_menu_capture));
                    builder.setAutoCancel(true);
                    notificationIntent = new Intent();
                    notificationIntent.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_VIEW_REDIRECT");
                    notificationIntent.putExtra("path", path);
                    notificationIntent.putExtra("video", false);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Each PendingIntent uses a different request code, a string resource id, so
                    // view, edit, share and delete stay distinct; FLAG_CANCEL_CURRENT replaces an
                    // older intent with the same code, so the newest capture's path is the one
                    // launched.
                    notifyIntent = PendingIntent.getActivity(activity, R.string.boom_menu_capture, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(notifyIntent);
                    // The edit action is added only when an edit intent can be built for this
                    // path.
                    if (AppUtils.buildPhotoEditIntent(path) != null) {
                        notificationIntent = new Intent();
                        notificationIntent.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_EDIT_REDIRECT");
                        notificationIntent.putExtra("video", false);
                        notificationIntent.putExtra("path", path);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        notifyIntent = PendingIntent.getActivity(activity, R.string.edit, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        editAction = new NotificationCompat.Action(R.drawable.ic_edit_24, activity.getString(R.string.edit), notifyIntent);
                        builder.addAction(editAction);
                    }
                    Intent notificationIntent3 = new Intent();
                    notificationIntent3.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_SHARE_REDIRECT");
                    notificationIntent3.putExtra("video", false);
                    notificationIntent3.putExtra("path", path);
                    notificationIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent notifyIntent3 = PendingIntent.getActivity(activity, R.string.share, notificationIntent3, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Action shareAction = new NotificationCompat.Action(R.drawable.action_share, activity.getString(R.string.share), notifyIntent3);
                    builder.addAction(shareAction);
                    Intent intent3 = new Intent();
                    intent3.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_DELETE_REDIRECT");
                    intent3.putExtra("video", false);
                    intent3.putExtra("path", path);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent deleteIntent = PendingIntent.getActivity(activity, R.string.delete, intent3, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Action deleteAction = new NotificationCompat.Action(R.drawable.action_delete, activity.getString(R.string.delete), deleteIntent);
                    builder.addAction(deleteAction);
                    notification = builder.build();
                    // Set after build(), so it is added to the built notification on top of the
                    // defaults from the builder.
                    notification.defaults |= 2;
                    // The notification id is fixed, so each new capture replaces the previous
                    // capture notification instead of adding another.
                    notificationManager.notify(R.string.screen_capture_click_to_view, notification);
                }
            }
        }
        // Runs whether or not a notification was posted, including when the bitmap was recycled or
        // no notification manager was found.
        view.setVisibility(View.INVISIBLE);
        activity.finishCapture();
    }
}
