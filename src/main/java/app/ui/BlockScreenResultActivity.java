/*
 * Shows a summary after a screen block: a duration and a touch count, both read from long extras
 * of the launching intent. onCreate formats the duration as whole hours, minutes or seconds. When
 * a streaming app is installed but its support is not fully on, it shows an unchecked opt-in row
 * and gives its click to MultiActionClickListener. onResume finishes that opt-in: if
 * netflixPending is set and accessibility is now enabled, it stores the setting, checks the row's
 * switch and calls AppAccessibilityService.startWindowStateChange().
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import app.util.AppUtils;
import app.util.ScreenSettings;
import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

@SuppressLint("Registered")
public class BlockScreenResultActivity extends BaseActivity {
  /**
   * Fallback for both long extras, so a missing duration reads as 0 and is later raised to one
   * second.
   */
  private final static int DEFAULT_VALUE = 0;
  /**
   * Never set to true inside this class; onResume acts on it once and then clears it.
   */
  public boolean netflixPending;

  @Override
  public final String getScreenName() {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return "BlockScreenResult_L";
    }
    return "BlockScreenResult";
  }

  @Override
  public void onCreate(final Bundle bundle) {
    super.onCreate(bundle);

    final Intent intent = getIntent();
    long duration = intent.getLongExtra("duration", DEFAULT_VALUE);
    long blockTouchCount = intent.getLongExtra("blockTouchCount", DEFAULT_VALUE);
    String durationStr;

    // Resolve duration string
    if (duration > 3600000) {
      // Strictly greater than one hour, so exactly 3600000 ms is shown as 60 minutes; integer
      // division truncates, e.g. 5400000 ms shows as 1 hour.
      int hours = (int) (duration / 3600000);
      Resources res = getResources();
      String str = res.getQuantityString(R.plurals.duration_hours, hours, hours);
      durationStr = str;
    } else if (duration > 60000) {
      int minutes = (int) (duration / 60000);
      Resources res = getResources();
      String str = res.getQuantityString(R.plurals.duration_minutes, minutes, minutes);
      durationStr = str;
    } else {
      // Exactly 60000 ms lands in this branch as 60 seconds; anything under 1000 ms, including 0
      // from a missing extra or a negative value, is raised so the text reads 1 second rather than
      // 0.
      if (duration < 1000) {
        duration = 1000;
      }
      int seconds = (int) (duration / 1000);
      Resources res = getResources();
      String str = res.getQuantityString(R.plurals.duration_seconds, seconds, seconds);
      durationStr = str;
    }

    // The layout must be set before the findViewById calls below, which would otherwise return
    // null.
    setContentView(R.layout.activity_screen_block_result);

    // Setup actionbar
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      // Uses the theme's colorSurface; red is only the fallback if that attribute cannot be
      // resolved.
      Drawable bgDrawable = new ColorDrawable(MaterialColors.getColor(this, R.attr.colorSurface, Color.RED));
      actionBar.setBackgroundDrawable(bgDrawable);
    }

    TextView textTime = findViewById(R.id.duration);
    textTime.setText(durationStr);

    TextView textFinger = findViewById(R.id.anti_touches);
    // Shown as a plain number, with no plural formatting unlike the duration.
    textFinger.setText(String.valueOf(blockTouchCount));

    // Setup Netflix support option
    if (AppUtils.isStreamingAppInstalled()) {
      ScreenSettings settings = ScreenSettings.getInstance();
      // The row appears unless both the stored setting and accessibility are on; either one being
      // off is enough to show it.
      boolean isNetflixEnabled = settings.isNetflixEnabled() && AppUtils.isAppAccessibilityEnabled();
      if (!isNetflixEnabled) {
        ViewGroup netflixGroup = findViewById(R.id.support_netflix_group);
        netflixGroup.setVisibility(View.VISIBLE);

        SLSwitchBox checkbox = netflixGroup.findViewById(
            R.id.checkbox);
        // Starts unchecked; onResume checks it once the opt-in succeeds.
        checkbox.setChecked(false);
        netflixGroup.setOnClickListener(new MultiActionClickListener(this, 0, netflixGroup));
      }
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_settings, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.action_settings) {
      BlockScreenSettingActivity.launch(this);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Enable Netflix support once accessibility is on
    if (netflixPending) {
      if (AppUtils.isAppAccessibilityEnabled()) {
        // Writes the setting straight into the store, then syncs the switch so the screen matches
        // the stored value.
        ScreenSettings.getInstance().store.putBoolean("Netflix", true);

        ViewGroup netflixGroup = findViewById(R.id.support_netflix_group);
        SLSwitchBox checkbox = netflixGroup.findViewById(
            R.id.checkbox);
        checkbox.setChecked(true);

        AppAccessibilityService.startWindowStateChange();
      }
      // Cleared even when accessibility is still off, so coming back without enabling it drops the
      // pending opt-in.
      netflixPending = false;
    }
  }
}
