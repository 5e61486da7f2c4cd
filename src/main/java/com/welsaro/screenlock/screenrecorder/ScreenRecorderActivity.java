/*
 * Gets the runtime permissions and the screen capture consent that recording needs, then starts
 * ScreenRecorderService in countdown or immediate mode and closes itself. When launched with a
 * finish action, it shows the finished recording instead. The consent result is cached in the
 * static projectionResultIntent, so launchRecorder can start the service directly on later
 * requests. A first launch runs onCreate, then a permission request answered in
 * onRequestPermissionsResult, then init, which asks for consent under request code 1000, answered
 * in onActivityResult. A refusal ends the activity after
 * FloatingShortcutService.toggleIconVisibility is called with true.
 */
package com.welsaro.screenlock.screenrecorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import androidx.annotation.NonNull;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.FloatingShortcutService;

import app.accessibility.ScreenUtils;
import app.recording.RecordingAnimationListener;
import app.ui.BaseActivity;
import app.ui.MediaBrowserResultActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.ScreenRecorderSettings;

import java.io.File;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorderActivity extends BaseActivity {

    /**
     * Cached result of the system capture dialog; null means init must ask again. This class
     * assigns it only on RESULT_OK in onActivityResult, and being static it lasts only as long as
     * the process.
     */
    public static Intent projectionResultIntent;

    public PermissionHelper permissionHelper;
    /**
     * Filled in onCreate and checked again in onRequestPermissionsResult. Finish-action launches
     * return before setting it and never request permissions.
     */
    public String[] requiredPermissions;
    /**
     * Read from the countDown extra (false when absent); picks startCountDown over startRecord
     * once consent is available.
     */
    public boolean countDownEnabled;
    /**
     * Set for both finish actions so getScreenName reports the finish screen.
     */
    public boolean recordFinished;

    public ScreenRecorderActivity() {
    }

    public static void launchRecorder(Context context, boolean countDown) {
        if (context == null) return;
        // The service is started directly, without this activity, only when consent is cached and
        // this isAnyDenied call returns false. The audio setting adds the audio group. From API
        // 33, READ_MEDIA_VIDEO takes the place of the storage group.
        if (projectionResultIntent != null &&
                (!PermissionHelper.isAnyDenied(ScreenRecorderConfig.create(context).mIsAudioEnabled ?
                        (Build.VERSION.SDK_INT < 33 ? ScreenUtils.concat(PermissionHelper.PermissionGroups.audioPermissions,
                                PermissionHelper.PermissionGroups.storagePermissions) :
                                ScreenUtils.concat(PermissionHelper.PermissionGroups.audioPermissions,
                                        new String[]{Manifest.permission.READ_MEDIA_VIDEO})) :
                        (Build.VERSION.SDK_INT < 33 ? PermissionHelper.PermissionGroups.storagePermissions :
                                new String[]{Manifest.permission.READ_MEDIA_VIDEO})))) {
            ScreenRecorderConfig config = ScreenRecorderConfig.create(context);
            if (countDown)
                ScreenRecorderService.startCountDown(context, config);
            else
                ScreenRecorderService.startRecord(context, config);
            return;
        }
        // Reached without cached consent or with a permission missing. NEW_TASK lets a
        // non-activity context such as a service start the activity, and the countDown flag
        // travels as an extra that onCreate reads.
        Intent launchIntent = new Intent(context, ScreenRecorderActivity.class);
        launchIntent.putExtra("countDown", countDown);
        launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(launchIntent);
        // Only an Activity can suppress its transition, matching the NO_ANIMATION launch flag.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Fires an implicit intent for the given action. When a config is given, it carries the output
     * path as the same filePath extra onCreate reads for the finish actions. Request code 100 and
     * a null last argument go to AppUtils.startActivityOrSend.
     */
    public static void sendActionIntent(Context context, String action, ScreenRecorderConfig config) {
        Intent shareIntent = new Intent(action);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (config != null)
            shareIntent.putExtra("filePath", config.mOutputPath);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int request = 100;
        AppUtils.startActivityOrSend(context, shareIntent, request, null);
    }

    public final void init() {
        // No cached consent, so the capture dialog is requested; recording starts only later, from
        // onActivityResult.
        if (projectionResultIntent == null) {
            MediaProjectionManager projectionManager;
            if ((projectionManager =
                    (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE)) == null) {
                Toast.makeText(this, getString(R.string.warning_not_support), Toast.LENGTH_LONG)
                        .show();
                return;
            }
            try {
                // Request code 1000 is the only one onActivityResult acts on.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 1000);
            } catch (ActivityNotFoundException ignored) {
                // No activity can show the consent dialog, so the not-supported message is shown
                // and the activity closes.
                AppUtils.showLongToast(this, getString(R.string.warning_not_support));
                finish();
            }
        } else {
            // Consent is already cached, so the service starts at once and this activity has
            // nothing left to show.
            ScreenRecorderConfig config = ScreenRecorderConfig.create(this);
            if (countDownEnabled)
                ScreenRecorderService.startCountDown(this, config);
            else
                ScreenRecorderService.startRecord(this, config);
            finish();
        }
    }

    @Override
    public final String getScreenName() {
        if (recordFinished)
            return "Screen_Record_Finish";
        else
            return "Screen_Record";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go to the superclass and are otherwise ignored.
        if (requestCode != 1000) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            // Stored before the service starts, so later launches, including launchRecorder's
            // direct path, reuse the consent.
            projectionResultIntent = data;
            if (countDownEnabled)
                ScreenRecorderService.startCountDown(this, ScreenRecorderConfig.create(this));
            else
                ScreenRecorderService.startRecord(this, ScreenRecorderConfig.create(this));
            finish();
        } else {
            // For a cancelled or empty consent, toggleIconVisibility is called with true before
            // closing.
            FloatingShortcutService.toggleIconVisibility(this, true);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record);

        Intent intent = getIntent();
        if (intent != null) {
            // Both finish actions take the same path and return before the permission helper
            // exists, so they never start recording.
            if ("com.welsaro.screenlock.action.FINISH_RECORD".equalsIgnoreCase(intent.getAction())) {
                recordFinished = true;
                showFinishedRecording(intent.getStringExtra("filePath"));
                return;
            }
            if ("com.welsaro.screenlock.action.FINISH_RECORD_ERROR".equalsIgnoreCase(intent.getAction())) {
                recordFinished = true;
                showFinishedRecording(intent.getStringExtra("filePath"));
                return;
            }

            countDownEnabled = intent.getBooleanExtra("countDown", false);
        }

        // Created before the check because onRequestPermissionsResult hands it the result.
        permissionHelper = new PermissionHelper(this);

        ScreenRecorderConfig config = ScreenRecorderConfig.create(this);
        // Mirrors the set launchRecorder checks: audio permissions when audio is on, plus storage
        // permissions below API 33 or READ_MEDIA_VIDEO from 33. The no-audio branch from API 33
        // also includes POST_NOTIFICATIONS, which launchRecorder does not check.
        if (config.mIsAudioEnabled) {
            if (Build.VERSION.SDK_INT < 33) {
                requiredPermissions = ScreenUtils.concat(PermissionHelper.PermissionGroups.audioPermissions,
                        PermissionHelper.PermissionGroups.storagePermissions);
            } else {
                requiredPermissions = ScreenUtils.concat(PermissionHelper.PermissionGroups.audioPermissions,
                        new String[]{Manifest.permission.READ_MEDIA_VIDEO});
            }
        } else {
        	if (Build.VERSION.SDK_INT < 33) {
                requiredPermissions = PermissionHelper.PermissionGroups.storagePermissions;
            }else {
                requiredPermissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS};
            }
        }
        // With everything granted, init runs at once; otherwise the answer comes back through
        // onRequestPermissionsResult.
        if (PermissionHelper.isAnyDenied(requiredPermissions)) {
            permissionHelper.request(requiredPermissions, true);
        } else {
            init();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Suppresses the transition when leaving the foreground, like the NO_ANIMATION launch
        // flag.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper sees the result before the isAnyDenied check decides between finishing and
        // init.
        permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks requiredPermissions rather than grantResults, so permissions granted earlier also
        // count.
        if (PermissionHelper.isAnyDenied(requiredPermissions)) {
            FloatingShortcutService.toggleIconVisibility(this, true);
            finish();
        } else {
            init();
        }
    }

    @Override
    public final void onStart() {
        overridePendingTransition(0, 0);
        super.onStart();
    }

    /**
     * First tells the floating shortcut service that recording finished, when that feature is on.
     * Then it either opens the video browser on the save directory, if the result setting asks for
     * it, or animates a thumbnail of the file. Every outcome except a successful thumbnail
     * animation finishes the activity itself.
     */
    public final void showFinishedRecording(final String path) {
        if (AppSettings.getInstance().isFloatingShortcutEnabled()) {
            FloatingShortcutService.finishScreenRecord(this);
        }
        // An empty or null path can still open the browser on the save directory, with the path
        // passed as given.
        if (TextUtils.isEmpty(path)) {
            if (ScreenRecorderSettings.getInstance().shouldShowResult()) {
                MediaBrowserResultActivity.startVideoBrowser(this,
                        ScreenRecorderConfig.saveDirectory,
                        path, false, true);
            }
            finish();
            return;
        }

        if (ScreenRecorderSettings.getInstance().shouldShowResult()) {
            MediaBrowserResultActivity.startVideoBrowser(this,
                    ScreenRecorderConfig.saveDirectory,
                    path, false, true);
            finish();
            return;
        }

        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        int width = getResources().getDimensionPixelOffset(R.dimen.notification_big_picture_max_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.notification_big_picture_max_height);

        // Glide decodes the file in the background into a bitmap bounded by the big-picture
        // notification size and delivers it to the target below.
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap().load(new File(path));
        request.into(new CustomTarget<Bitmap>(width, height) {
                    @Override
                    public final void onResourceReady(@NonNull Bitmap object, Transition<? super Bitmap> transition) {
                        final Bitmap bitmap = (Bitmap) object;
                        final ImageView imageView = findViewById(R.id.screenshot);
                        final View rootView = findViewById(R.id.root_view);
                        // A recycled bitmap cannot be scaled or drawn, so the activity just
                        // closes.
                        if (bitmap.isRecycled()) {
                            finish();
                            return;
                        }

                        int dw = getResources().getDimensionPixelOffset(R.dimen.notification_big_picture_max_width);
                        int dh = getResources().getDimensionPixelOffset(R.dimen.notification_big_picture_max_height);
                        int originalWidth = bitmap.getWidth();
                        int originalHeight = bitmap.getHeight();
                        // Fits the thumbnail by one side, keeping the aspect ratio. With bounds
                        // of, say, 1024 by 512, a 1080 by 1920 portrait frame takes the first
                        // branch and becomes 288 by 512. A 1920 by 1080 landscape frame, taller
                        // than 512, also takes it and becomes 910 by 512.
                        boolean isPortrait = originalHeight > originalWidth;
                        if (isPortrait || originalHeight > dh) {
                            dw = (int) ((float) originalWidth * dh / originalHeight);
                        } else {
                            dh = (int) ((float) originalHeight * dw / originalWidth);
                        }

                        final Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, dw, dh, true);

                        // Sharing is off, so each child keeps its own interpolator. The thumbnail
                        // shrinks to half size around its center over 800 ms. From 800 to 1100 ms
                        // it slides half the parent's width left and a full parent height up while
                        // fading out.
                        AnimationSet animationSet = new AnimationSet(false);
                        Animation animation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(800);
                        animation.setInterpolator(new AccelerateDecelerateInterpolator());
                        animationSet.addAnimation(animation);

                        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0f,
                                Animation.RELATIVE_TO_PARENT, -1.0f);
                        animation.setDuration(300);
                        animation.setStartOffset(800);
                        animationSet.addAnimation(animation);

                        animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(300);
                        animation.setStartOffset(800);
                        animationSet.addAnimation(animation);

                        animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(300);
                        animation.setDuration(800);
                        animationSet.addAnimation(animation);

                        // The root view becomes visible only once the thumbnail is set. The
                        // listener receives the thumbnail, path and root view to handle what
                        // follows the animation.
                        imageView.setImageBitmap(thumbnail);
                        rootView.setVisibility(View.VISIBLE);
                        animationSet.setAnimationListener(
                                new RecordingAnimationListener(ScreenRecorderActivity.this, thumbnail, path, rootView));
                        rootView.startAnimation(animationSet);
                    }

                    @Override
                    public final void onLoadFailed(Drawable drawable) {
                        finish();
                    }

                    @Override
                    public final void onLoadCleared(Drawable drawable) {
                    }
                });
    }
}
