/*
 * Entry point for screen capture, with two roles chosen by the launch intent. With the
 * FINISH_SCREEN_CAPTURE action it takes a saved file path and either opens it in the media browser
 * or plays a shrink, slide and fade animation over a scaled preview. Otherwise it checks
 * accessibility setup, media permissions and, when media projection is used, the user's capture
 * consent. It then hands off to ScreenCaptureService and finishes. The static projectionIntent
 * lets a consent granted once be reused by later calls to start.
 */
package com.welsaro.screenlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.annotation.NonNull;

import com.welsaro.floatingbutton.R;

import config.ConfigMgr;
import app.ui.BaseActivity;
import app.ui.CaptureNotificationAnimListener;
import app.ui.MediaBrowserResultActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;

@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureActivity extends BaseActivity {

    /**
     * Set only on the preview path; when true, getScreenName reports the finish screen.
     */
    public boolean showingResult;
    /**
     * Read from the launch intent; it decides between requesting a countdown and capturing right
     * away.
     */
    public boolean countDown;

    public PermissionHelper permissionHelper;
    /**
     * Set in onCreate and checked again in onRequestPermissionsResult.
     */
    public String[] permissions = null;

    @Override
    public final String getScreenName() {
        if (showingResult) {
            return "Screen_Capture_Finish";
        } else {
            return "Screen_Capture";
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_capture);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if ("com.welsaro.screenlock.action.FINISH_SCREEN_CAPTURE".equalsIgnoreCase(action)) {
                // The config defaults to 1 when unset. With 1 and open-after-capture on, the image
                // opens in the browser and no preview is shown; any other combination shows the
                // preview.
                long resultDisabled = ConfigMgr.getInstance().getConfigLong(
                        "v1_screen_capture_result", 1);
                if (resultDisabled == 1 && AppSettings.getInstance().isOpenAfterCapture()) {
                    MediaBrowserResultActivity.openImage(this, AppUtils.getScreenCaptureFolder(),
                            getIntent().getStringExtra("filePath"));
                    finish();
                } else {
                    showingResult = true;
                    String filePath = intent.getStringExtra("filePath");
                    // An empty path ends the activity before tracking or preview.
                    if (TextUtils.isEmpty(filePath)) {
                        finish();
                        return;
                    }
                    app.compat.AppUtils.trackScreenCapture(true);

                    if (AppSettings.getInstance().shouldFinishFloatingCapture()) {
                        FloatingShortcutService.finishScreenCapture(this);
                    }

                    ImageView imageView = findViewById(R.id.screenshot);
                    final View notification = findViewById(R.id.root_view);

                    // A file that fails to decode ends the activity through finishCapture.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null || bitmap.isRecycled()) {
                        finishCapture();
                        return;
                    }
                    int notifyWidth = getResources()
                            .getDimensionPixelOffset(R.dimen.notification_big_picture_max_width);
                    int notifyHeight = getResources()
                            .getDimensionPixelOffset(R.dimen.notification_big_picture_max_height);
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // A portrait or over-tall image is fitted to the max height, and its width
                    // follows the aspect ratio; otherwise it is fitted to the max width. For
                    // example, 1080x2340 with a 256 px max height gives a width of 1080*256/2340 =
                    // 118. A 400x200 image with a 450x256 maximum takes the else branch and gets a
                    // height of 200*450/400 = 225.
                    if (bitmapHeight > bitmapWidth || bitmapHeight > notifyHeight) {
                        notifyWidth = (int) ((float) bitmapWidth * notifyHeight / bitmapHeight);
                    } else {
                        notifyHeight = (int) ((float) bitmapHeight * notifyWidth / bitmapWidth);
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, notifyWidth, notifyHeight, true);
                    // With false, each child keeps its own interpolator. From 0 to 800 ms the view
                    // scales to half size about its centre. From 800 to 1100 ms it moves left by
                    // half the parent width and up by the full parent height while fading out.
                    AnimationSet set = new AnimationSet(false);
                    // x is toward left hand side negative, y is toward bottom positive
                    Animation anim = new ScaleAnimation(1f, .5f, 1f, .5f,
                            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setDuration(800);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    set.addAnimation(anim);

                    anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, -.5f,
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, -1f
                    );
                    anim.setDuration(300);
                    anim.setStartOffset(800);
                    set.addAnimation(anim);

                    anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(300);
                    anim.setStartOffset(800);
                    set.addAnimation(anim);

                    // This scale starts at 800 ms, after the first scale, and shrinks the view
                    // further while it moves and fades out.
                    anim = new ScaleAnimation(1f, .5f, 1f, .5f,
                            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setDuration(300);
                    anim.setStartOffset(800);
                    set.addAnimation(anim);

                    imageView.setImageBitmap(bitmap);
                    notification.setVisibility(View.VISIBLE);
                    set.setAnimationListener(new CaptureNotificationAnimListener(this, bitmap,
                            filePath, notification));
                    notification.startAnimation(set);
                }
                // The browser and preview paths both return here and never reach the capture code
                // below.
                return;
            } else {
                countDown = intent.getBooleanExtra("countDown", false);
            }
        }

        permissionHelper = new PermissionHelper(this);

        // On API 29 and up, with media projection off and accessibility not enabled, the user is
        // sent to accessibility setup. The activity then stays open without further work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !AppSettings.getInstance().useMediaProjection() && !AppUtils.isAccessibilityEnabled()) {
            AppUtils.openAccessibilitySetup(this,
                    getString(R.string.bypass_system_warning_message), true);
            return;
        }

        // Below API 33 the storage group is checked. From API 33, image access and notification
        // permission are requested together.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionHelper.PermissionGroups.storagePermissions;
        } else {
            permissions = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.POST_NOTIFICATIONS};
        }

        // init runs directly when isAnyDenied is false. Otherwise the request goes out first, and
        // init may run from onRequestPermissionsResult.
        if (!PermissionHelper.isAnyDenied(permissions)) {
            init();
        } else {
            permissionHelper.request(permissions, true);
        }
    }

    /**
     * When media projection is on and no consent is stored yet, this asks for consent, and request
     * code 1000 routes the answer to onActivityResult. Otherwise it dispatches straight to
     * ScreenCaptureService and finishes.
     */
    public void init() {
        if (AppSettings.getInstance().useMediaProjection() && projectionIntent == null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (projectionManager == null) {
                // A missing projection manager shows a toast but leaves the activity open.
                Toast.makeText(this, getString(R.string.warning_not_support), Toast.LENGTH_LONG).show();
            } else {
                try {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), 1000);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showLongToast(this, getString(R.string.warning_not_support));
                    finish();
                }
            }
        } else {
            // A countdown request takes priority. Accessibility capture on API 29 and up passes no
            // projection intent. Otherwise the stored intent is passed, and the last argument is
            // true only when the configured countdown is 0 or less.
            if (countDown) {
                ScreenCaptureService.requestCountDown(this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !AppSettings.getInstance().useMediaProjection()) {
                ScreenCaptureService.startCapture(this, null, false);
            } else {
                ScreenCaptureService.startCapture(this, projectionIntent,
                        AppSettings.getInstance().getCountDownSeconds() <= 0);
            }
            finish();
        }
    }

    public void finishCapture() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static, so it outlives this activity and is shared with the static start method. It is set
     * only from a successful consent result.
     */
    public static Intent projectionIntent;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // On success the consent is stored and start runs again; with projectionIntent set and
            // permissions granted, start goes straight to the service. A refusal or empty result
            // calls toggleIconVisibility with true and closes the activity.
            if (resultCode == Activity.RESULT_OK && data != null) {
                projectionIntent = data;
                start(this, countDown);
                finish();
            } else {
                FloatingShortcutService.toggleIconVisibility(this, true);
                finish();
            }
        }
    }

    /**
     * Static launcher that works from any Context. It repeats the accessibility check. If
     * permissions are granted, it calls the service directly when no projection is needed or one
     * is already stored. In every other case it opens ScreenCaptureVariantActivity with the
     * countDown extra.
     */
    public static void start(Context context, boolean countDown) {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !AppSettings.getInstance().useMediaProjection() && !AppUtils.isAccessibilityEnabled()) {
            AppUtils.openAccessibilitySetup(context,
                    context.getString(R.string.bypass_system_warning_message), true);
            return;
        }

        String[] permissions;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionHelper.PermissionGroups.storagePermissions;
        } else {
            // From API 33 this check covers only READ_MEDIA_IMAGES, whereas onCreate also requests
            // POST_NOTIFICATIONS.
            permissions = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES};
        }

        if (!PermissionHelper.isAnyDenied(permissions)) {
            if (!AppSettings.getInstance().useMediaProjection()) {
                if (countDown) {
                    ScreenCaptureService.requestCountDown(context);
                } else {
                    // The last argument is true when the configured countdown is 0 or less: 0
                    // gives true, 3 gives false.
                    ScreenCaptureService.startCapture(context, null,
                            AppSettings.getInstance().getCountDownSeconds() <= 0);
                }
                return;
            }
            if (projectionIntent != null) {
                if (countDown) {
                    ScreenCaptureService.requestCountDown(context);
                } else {
                    ScreenCaptureService.startCapture(context, projectionIntent,
                            AppSettings.getInstance().getCountDownSeconds() <= 0);
                }
                return;
            }
        }

        Intent intent = new Intent(context, ScreenCaptureVariantActivity.class);
        intent.putExtra("countDown", countDown);
        // NEW_TASK allows the launch from a non-activity context. NO_ANIMATION and the
        // overridePendingTransition call below suppress the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onStart() {
        // Called before super.onStart so that no entry transition plays.
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {

        // The helper handles the result first; this activity then rechecks its own permission
        // list.
        permissionHelper.handleRequestResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any permission is still denied, the activity calls toggleIconVisibility with true and
        // closes. Once all are granted, init continues the flow that onCreate deferred.
        if (this.permissions != null && PermissionHelper.isAnyDenied(this.permissions)) {
            FloatingShortcutService.toggleIconVisibility(this, true);
            finish();
        } else {
            init();
        }
    }
}
