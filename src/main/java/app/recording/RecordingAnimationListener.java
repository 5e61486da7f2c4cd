/*
 * When the closing animation of a recording ends, posts a notification for the finished video,
 * then hides the animated view and closes the recorder activity. The notification shows a frame of
 * the video, opens the video when tapped, and carries edit, share and delete actions; each is an
 * activity PendingIntent whose intent holds the file path and a video flag. No notification is
 * posted when the activity is null or the bitmap is null or recycled.
 */
package app.recording;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.app.NotificationCompat;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderActivity;

import app.util.AppUtils;

public final class RecordingAnimationListener implements Animation.AnimationListener {

    /**
     * View that is made invisible once the animation ends.
     */
    public final View view;

    /**
     * File path of the recording, put as the path extra on every intent.
     */
    public final String path;

    /**
     * Frame of the recording used for the notification images.
     */
    public final Bitmap bitmap;
    public final ScreenRecorderActivity activity;

    public RecordingAnimationListener(ScreenRecorderActivity screenRecorderActivity, Bitmap bitmap, String str, View view) {
        this.activity = screenRecorderActivity;
        this.bitmap = bitmap;
        this.path = str;
        this.view = view;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        Context context = AppUtils.appContext;
        ScreenRecorderActivity screenRecorderActivity = this.activity;
        if (screenRecorderActivity != null) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                NotificationManager notificationManager = (NotificationManager) screenRecorderActivity.getSystemService("notification");
                if (notificationManager != null) {
                    // Channels exist only on API 26 and up; the channel is created on first use
                    // and reused afterwards.
                    if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel("notification_screen_record") == null) {
                        notificationManager.createNotificationChannel(AppUtils.buildNotificationChannel("notification_screen_record"));
                    }
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(screenRecorderActivity, "notification_screen_record");
                    // No default sound, light or vibration is set here; vibration alone is turned
                    // on after build.
                    notificationBuilder.setDefaults(0);
                    notificationBuilder.setSmallIcon(R.drawable.screenshot_small);
                    notificationBuilder.setContentTitle(screenRecorderActivity.getString(R.string.boom_menu_screen_recorder));
                    notificationBuilder.setContentText(screenRecorderActivity.getString(R.string.click_to_see_recording));
                    notificationBuilder.setTicker(screenRecorderActivity.getString(R.string.boom_menu_screen_recorder));
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setCategory("service");
                    if (!bitmap.isRecycled()) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        Bitmap bitmap2;
                        // A tall frame is cut down to a centered band for the expanded picture.
                        if (height > width) {
                            try {
                                // For a 1080 by 2340 frame this starts at y = 1170 - 270 = 900 and
                                // takes 540 rows, a band half as tall as the frame is wide and
                                // centered on the middle row; if cropping throws, the whole frame
                                // is used.
                                bitmap2 = Bitmap.createBitmap(bitmap, 0, height / 2 - width / 4, bitmap.getWidth(), width / 2);
                            } catch (Exception e) {
                                bitmap2 = bitmap;
                            }
                        } else {
                            bitmap2 = bitmap;
                        }
                        // The large icon keeps the whole frame, while only the expanded picture
                        // uses the cropped band.
                        notificationBuilder.setLargeIcon(bitmap);
                        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                        notificationStyle.bigPicture(bitmap2);
                        notificationBuilder.setStyle(notificationStyle);
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_VIEW_REDIRECT");
                    String str = this.path;
                    intent.putExtra("path", str);
                    intent.putExtra("video", true);
                    // 335544320 is FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_CLEAR_TOP; a new task
                    // is needed to start an activity from a notification.
                    intent.addFlags(335544320);
                    // As PendingIntent flags the same number means FLAG_CANCEL_CURRENT plus
                    // FLAG_IMMUTABLE; each of the four PendingIntents uses a different string
                    // resource id as its request code.
                    notificationBuilder.setContentIntent(PendingIntent.getActivity(screenRecorderActivity, R.string.boom_menu_screen_recorder, intent, 335544320));
                    // The edit action is added only when a video edit intent can be built for this
                    // path.
                    if (AppUtils.buildVideoEditIntent(str) != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_EDIT_REDIRECT");
                        intent2.putExtra("video", true);
                        intent2.putExtra("path", str);
                        intent2.addFlags(335544320);
                        notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_edit_24, screenRecorderActivity.getString(R.string.edit), PendingIntent.getActivity(screenRecorderActivity, R.string.edit, intent2, 335544320)));
                    }
                    Intent intent3 = new Intent();
                    intent3.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_SHARE_REDIRECT");
                    intent3.putExtra("video", true);
                    intent3.putExtra("path", str);
                    intent3.addFlags(335544320);
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.action_share, screenRecorderActivity.getString(R.string.share), PendingIntent.getActivity(screenRecorderActivity, R.string.share, intent3, 335544320)));
                    Intent intent4 = new Intent();
                    intent4.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_DELETE_REDIRECT");
                    intent4.putExtra("video", true);
                    intent4.putExtra("path", str);
                    intent4.addFlags(335544320);
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.action_delete, screenRecorderActivity.getString(R.string.delete), PendingIntent.getActivity(screenRecorderActivity, R.string.delete, intent4, 335544320)));
                    Notification notificationBuild = notificationBuilder.build();
                    // Bit 2 is the vibrate default, so the notification vibrates without sound or
                    // light.
                    notificationBuild.defaults |= 2;
                    // A fixed id is used, so each new recording notification replaces the previous
                    // one.
                    notificationManager.notify(R.string.click_to_see_recording, notificationBuild);
                }
            }
        }
        // Runs whether or not a notification was posted; 4 is INVISIBLE, so the view keeps its
        // layout space.
        this.view.setVisibility(4);
        this.activity.finish();
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
