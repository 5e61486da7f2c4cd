/*
 * Redirect screen for a captured image or recording, opened with one of four redirect actions plus
 * a file path and a video flag. launchEditRedirect builds the edit intent with no explicit
 * component, so the action alone resolves it, and turns off the transition animation. onCreate
 * reads the action, path and flag back and finishes at once when the action or path is empty.
 * getScreenName maps the action and flag to a screen name, or to an empty string for any other
 * action.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welsaro.floatingbutton.R;

@SuppressLint("Registered")
public class ScreenCaptureRedirectActivity extends BaseActivity {
  /** Read by callers before they start a redirect; it has no other use. */
  public static final int DEFAULT_VALUE = 0;
  public View mainGroup;
  public String filePath;
  public boolean isVideo;
  /**
   * Starts empty, so getScreenName returns an empty string if no intent arrives; getAction may
   * also set it to null.
   */
  public String action = "";

  public static void launchEditRedirect(final MediaBrowserResultActivity caller, String filePath, boolean isVideo) {
    final Intent intent = new Intent();
    intent.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_EDIT_REDIRECT");
    intent.putExtra("path", filePath);
    intent.putExtra("video", isVideo);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    caller.startActivity(intent);
    // Passing 0 for both animations turns off the enter and exit transitions.
    caller.overridePendingTransition(0, 0);
  }

  @Override
  public final String getScreenName() {
    // The constants are the receivers, so a null action simply fails every comparison.
    if ("com.welsaro.screenlock.action.SCREEN_CAPTURE_VIEW_REDIRECT".equalsIgnoreCase(action)) {
      return isVideo ? "Screen_Record_View" : "Screen_Capture_View";
    } else if ("com.welsaro.screenlock.action.SCREEN_CAPTURE_EDIT_REDIRECT".equalsIgnoreCase(action)) {
      return isVideo ? "Screen_Record_Edit" : "Screen_Capture_Edit";
    } else if ("com.welsaro.screenlock.action.SCREEN_CAPTURE_SHARE_REDIRECT".equalsIgnoreCase(action)) {
      return isVideo ? "Screen_Record_Share" : "Screen_Capture_Share";
    } else if ("com.welsaro.screenlock.action.SCREEN_CAPTURE_DELETE_REDIRECT".equalsIgnoreCase(action)) {
      return isVideo ? "Screen_Record_Delete" : "Screen_Capture_Delete";
    }
    return "";
  }

  @Override
  public void onCreate(final Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_screen_capture_redirect);
    mainGroup = findViewById(R.id.main_group);
    Intent intent = getIntent();
    if (intent != null) {
      filePath = intent.getStringExtra("path");
      action = intent.getAction();
      isVideo = intent.getBooleanExtra("video", false);
    }
    // The action check returns right after finish(); the path check below does not return, but it
    // is the last statement.
    if (TextUtils.isEmpty(action)) {
      String msg = "onCreate action is empty";
      androidx.activity.DebugLog.log("q3", msg);
      finish();
      return;
    }

    if (TextUtils.isEmpty(filePath)) {
      String msg = "onCreate path is empty";
      androidx.activity.DebugLog.log("q3", msg);
      finish();
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
  }
}
