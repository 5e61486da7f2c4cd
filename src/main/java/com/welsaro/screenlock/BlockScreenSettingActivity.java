/*
 * Builds a settings list for the screen-block feature from a list of string keys. onCreate fills
 * items in display order. SettingsAdapter turns each key into a row, tags the row with that key
 * and calls the matching bind method, which shows the stored value from ScreenSettings' store.
 * Each toggle method finds its row again by tag, writes the new value and rebinds the row. When a
 * change needs a permission or an accessibility service first, the toggle sets a pending flag and
 * returns, and onResume or onRequestPermissionsResult reads that flag to finish the change.
 */
package com.welsaro.screenlock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import app.camera.DispatchRunnable;
import app.camera.MultiCallback;
import app.dispatch.ClickDispatcher;
import app.ui.input.ClockSevenClickListener;
import app.ui.input.MultiActionClickListener;
import app.ui.ActionClickListener7;
import app.ui.BaseActivity;
import app.ui.DispatchClickListener;
import app.ui.HardwareButtonsFragment;
import app.ui.CheckboxRowClickListener;
import app.ui.SettingItemClickListener;
import app.ui.SwitchClickListener2;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.ScreenSettings;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.SLSwitchBox;

import java.util.ArrayList;

@SuppressLint("Registered")
public class BlockScreenSettingActivity extends BaseActivity {
  public static final int DEFAULT_FLAG = 0;
  /**
   * Row keys in display order. getCount, getView and isEnabled all index into this list, and each
   * key is also the tag the toggle methods search for.
   */
  public final ArrayList<String> items = new ArrayList<>();
  public SettingsAdapter settingsAdapter;
  public ListView listView;
  /**
   * Set when a toggle leaves the screen for system setup or a permission prompt. onResume and
   * onRequestPermissionsResult read them and clear them.
   */
  public boolean pendingHardwareButtons, pendingNetflixEnable, pendingIncomingCall = false;
  /**
   * Unlock state from RemoteConfigMgr.isFeatureTwoUnlocked() at creation or at the last change,
   * compared on each resume to decide whether the SHOW_RESULT row needs rebinding.
   */
  public boolean lastRemoteConfigState;
  public PermissionHelper permissionHelper;

  /**
   * Starts BlockScreenSettingVariantActivity, not this class. FLAG_ACTIVITY_NEW_TASK lets a
   * non-Activity context such as a service start it, and CLEAR_TOP closes anything stacked above
   * an existing instance in the task.
   */
  public static void launch(Context context) {
    final Intent intent = new Intent(context, BlockScreenSettingVariantActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);

    // Only an Activity can override its pending transition, so other contexts get the default
    // animation.
    if (context instanceof Activity) {
      ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }

  /**
   * The switch shows on only when the stored flag is set and CALL_PHONE is granted. If the
   * permission is revoked, the row shows off while the stored flag stays true.
   */
  public final void bindIncomingCall(View itemView) {
    boolean value = ScreenSettings.getInstance().isIncomingCallEnabled();
    if (value && PermissionHelper.isAnyDenied(new String[]{Manifest.permission.CALL_PHONE})) {
      value = false;
    }
    View divider = itemView.findViewById(R.id.divider);
    if (divider != null) {
      divider.setVisibility(View.GONE);
    }
    itemView.setOnClickListener(new CheckboxRowClickListener(3, this));
    ((SLSwitchBox) itemView.findViewById(R.id.checkbox)).setChecked(value);
  }

  /**
   * The effective state is the stored flag AND the hardware-button accessibility service being
   * enabled, and the divider is visible only while that state is on. Unlike the other rows, the
   * switch itself is focusable and gets its own click listener besides the row's.
   */
  public final void bindHardwareButtons(View itemView) {
    boolean value = (ScreenSettings.getInstance().isBlockHardwareButtons()
        && AppUtils.isHardwareButtonAccessibilityEnabled());
    View divider = itemView.findViewById(R.id.divider);
    if (divider != null) {
      divider.setVisibility(value ? View.VISIBLE : View.GONE);
    }
    itemView.setOnClickListener(new SwitchClickListener2(this, 0));
    SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    checkbox.setChecked(value);
    checkbox.setFocusable(true);
    checkbox.setToggleBlocked(true);
    checkbox.setOnClickListener(new ClickDispatcher(2, this));
  }

  public final void bindCountdown(View itemView) {
    TextView text2 = itemView.findViewById(R.id.text2);
    // A missing duration defaults to 5, and zero or negative shows the off label. Otherwise the
    // value both picks the plural form and fills the format: for example, 5 selects the quantity
    // form for 5 and is substituted as the count.
    int value = ScreenSettings.getInstance().store.getInt("CountdownDuration", 5);
    if (value <= 0) {
      text2.setText(R.string.feature_off);
    } else {
      Resources res = getResources();
      text2.setText(res.getQuantityString(R.plurals.duration_seconds, value, value));
    }
  }

  public final void bindKeepScreenOn(View itemView) {
    // Defaults to true, so the switch shows on before anything is stored.
    final boolean value = ScreenSettings.getInstance().store.getBoolean("KeepScreenOn", true);
    final View divider = itemView.findViewById(R.id.divider);
    if (divider != null) {
      divider.setVisibility(View.GONE);
    }
    itemView.setOnClickListener(new DispatchClickListener(1, this));
    final SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    checkbox.setChecked(value);
  }

  public final void bindNetflixSupport(View itemView) {
    // Shows on only when the stored flag is set and the app's accessibility service is enabled.
    final boolean value = (ScreenSettings.getInstance().isNetflixEnabled() && AppUtils.isAppAccessibilityEnabled());
    final View divider = itemView.findViewById(R.id.divider);
    if (divider != null) {
      divider.setVisibility(View.GONE);
    }
    itemView.setOnClickListener(new MultiActionClickListener(5, this));
    final SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    checkbox.setChecked(value);
  }

  public final void bindShowResult(View itemView) {
    final boolean value = ScreenSettings.getInstance().shouldShowResult();
    final View divider = itemView.findViewById(R.id.divider);
    if (divider != null) {
      divider.setVisibility(View.GONE);
    }
    itemView.setOnClickListener(new ActionClickListener7(2, this));
    final SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    checkbox.setChecked(value);

    // The vip badge follows the remote-config unlock state. onResume rebinds this row when that
    // state changes.
    View vipView = itemView.findViewById(R.id.vip);
    if (vipView != null) {
      vipView.setVisibility(RemoteConfigMgr.isFeatureTwoUnlocked() ? View.VISIBLE : View.GONE);
    }
  }

  public final void bindUnblockDoubleTap(View itemView) {
    final boolean value = ScreenSettings.getInstance().store.getBoolean("UnBlockDoubleTap", false);
    final View divider = itemView.findViewById(R.id.divider);
    if (divider != null) {
      divider.setVisibility(View.GONE);
    }

    itemView.setOnClickListener(new ClockSevenClickListener(3, this));
    final SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    checkbox.setChecked(value);
  }

  public final void bindUnblockFloatingButton(View itemView) {
    final boolean value = ScreenSettings.getInstance().isUnblockFloatingBtn();
    final View divider = itemView.findViewById(R.id.divider);
    if (divider != null) {
      divider.setVisibility(View.GONE);
    }
    itemView.setOnClickListener(new SwitchClickListener2(this, 1));

    final SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    checkbox.setChecked(value);
  }

  public void onSelected(String item) {

  }

  @Override
  public final String getScreenName() {
    return "BlockScreenSetting";
  }

  public void toggleIncomingCall() {
    // findViewWithTag only searches rows the ListView currently has attached. If this row is
    // scrolled off screen, the call changes nothing.
    View itemView = listView.findViewWithTag("AUTO_UNBLOCK_INCOMING_CALL");
    if (itemView == null) {
      return;
    }
    SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    if (checkbox == null) {
      return;
    }
    // Branches on the stored flag, not on what the switch shows. With the flag stored true but
    // CALL_PHONE revoked, the row shows off, and a tap clears the flag instead of asking for the
    // permission.
    if (ScreenSettings.getInstance().isIncomingCallEnabled()) {
      checkbox.setChecked(false);
      ScreenSettings.getInstance().store.putBoolean("IncomingCall", false);
    } else if (!PermissionHelper.isAnyDenied(new String[]{Manifest.permission.CALL_PHONE})) {
      // With the permission already granted, turning on only stores the flag; the bindIncomingCall
      // call below turns the switch on.
      ScreenSettings.getInstance().store.putBoolean("IncomingCall", true);
    } else {
      // Permission missing: ask for it and return without rebinding. onRequestPermissionsResult
      // calls back here once it is granted, and the branch above then stores the flag.
      if (permissionHelper != null) {
        permissionHelper.request(new String[]{Manifest.permission.CALL_PHONE}, false);
      }
      pendingIncomingCall = true;
      return;
    }
    bindIncomingCall(itemView);
  }

  /**
   * allowDisable lets a tap on a checked switch turn the feature off. onResume passes false after
   * the user returns from accessibility setup, so a checked row is not switched off and the flow
   * goes on to the options dialog.
   */
  public void toggleHardwareButtons(boolean allowDisable) {
    View itemView = listView.findViewWithTag("BK_HARDWARE_BUTTONS");
    if (itemView == null) {
      return;
    }
    SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    if (checkbox == null) {
      return;
    }
    if (allowDisable && checkbox.isChecked()) {
      checkbox.setChecked(false);
      ScreenSettings.getInstance().store.putBoolean("BlockHardwareButtons", false);
      bindHardwareButtons(itemView);
      return;
    }
    // Enabling needs the hardware-button accessibility service. If it is off, this opens its setup
    // and leaves onResume to call back here.
    if (!AppUtils.isHardwareButtonAccessibilityEnabled()) {
      AppUtils.openHardwareButtonSetup(this, false, false);
      pendingHardwareButtons = true;
      return;
    }
    // The dialog opens in edit mode when the switch is already on. Turning the feature on is not
    // written here; this method only shows the dialog.
    boolean boolValue = checkbox.isChecked();
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }
    HardwareButtonsFragment dialog = new HardwareButtonsFragment();
    Bundle args = new Bundle();
    args.putBoolean("editMode", boolValue);
    dialog.setArguments(args);
    dialog.showSafely(fragmentManager, "BlockHardwareButtonsSettingDialogFragment");
  }

  public void showCountdownPicker() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // The picker starts at the stored duration, which is 5 when none is stored.
    int value = ScreenSettings.getInstance().store.getInt("CountdownDuration", 5);
    CountdownSettingDialogFragment.show2(fragmentManager, value, new MultiCallback(17, this));
  }

  public void toggleKeepScreenOn() {
    View itemView = listView.findViewWithTag("KEEP_SCREEN_ON");
    if (itemView == null) {
      return;
    }
    final SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    if (checkbox == null) {
      return;
    }
    // Inverts the stored value, whose default is true, so with nothing stored the first tap writes
    // false.
    final boolean value = ScreenSettings.getInstance().store.getBoolean("KeepScreenOn", true);
    checkbox.setChecked(!value);
    ScreenSettings.getInstance().store.putBoolean("KeepScreenOn", !value);
    bindKeepScreenOn(itemView);
  }

  public void toggleNetflixSupport() {
    final View itemView = listView.findViewWithTag("NETFLIX_SUPPORT");
    if (itemView == null) {
      return;
    }
    SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    if (checkbox == null) {
      return;
    }
    // Uses the same effective state as the row's bind method, so a stored flag whose service was
    // disabled counts as off and a tap tries to enable it again.
    boolean value = ScreenSettings.getInstance().isNetflixEnabled() && AppUtils.isAppAccessibilityEnabled();
    if (value) {
      // Turning off calls stopWindowStateChange. Turning on calls startWindowStateChange, either
      // below or in onResume after setup.
      checkbox.setChecked(false);
      ScreenSettings.getInstance().store.putBoolean("Netflix", false);
      AppAccessibilityService.stopWindowStateChange();
    } else if (!AppUtils.isAppAccessibilityEnabled()) {
      // The service is off: send the user to accessibility setup and leave the flag unstored.
      // onResume stores the flag if the service is on by then.
      AppUtils.openAccessibilitySetup(this, getString(R.string.fix_netflix_stop_playing), false);
      pendingNetflixEnable = true;
      return;
    } else {
      ScreenSettings.getInstance().store.putBoolean("Netflix", true);
      AppAccessibilityService.startWindowStateChange();
    }
    bindNetflixSupport(itemView);
  }

  public void toggleShowResult() {
    final View itemView = listView.findViewWithTag("SHOW_RESULT");
    if (itemView == null) {
      return;
    }
    SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    if (checkbox == null) {
      return;
    }
    // Flips the stored show-result value and rebinds the row, which also refreshes its vip badge.
    boolean value = ScreenSettings.getInstance().shouldShowResult();
    checkbox.setChecked(!value);
    ScreenSettings.getInstance().store.putBoolean("ShowResult", !value);

    bindShowResult(itemView);
  }

  public void toggleUnblockDoubleTap() {
    View itemView = listView.findViewWithTag("LIST_ITEM_UNBLOCK_DOUBLE_TAP");
    if (itemView == null) {
      return;
    }
    SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    if (checkbox == null) {
      return;
    }
    // Worked case: double tap is on and the floating button is off. A tap stores double tap false;
    // because the floating-button row is attached, it also stores that flag true and rebinds that
    // row.
    if (ScreenSettings.getInstance().store.getBoolean("UnBlockDoubleTap", false)) {
      checkbox.setChecked(false);
      ScreenSettings.getInstance().store.putBoolean("UnBlockDoubleTap", false);
      // At least one unblock method must stay enabled
      if (listView.findViewWithTag("LIST_ITEM_UNBLOCK_FLOATING_BUTTON") != null) {
        View itemView2 = listView.findViewWithTag("LIST_ITEM_UNBLOCK_FLOATING_BUTTON");
        if (itemView2 != null) {
          ScreenSettings.getInstance().store.putBoolean("UnBlockFloatingBtn", true);
          bindUnblockFloatingButton(itemView2);
        }
      }
    } else {
      checkbox.setChecked(true);
      ScreenSettings.getInstance().store.putBoolean("UnBlockDoubleTap", true);
    }
    bindUnblockDoubleTap(itemView);
  }

  public void toggleUnblockFloatingButton() {
    View itemView = listView.findViewWithTag("LIST_ITEM_UNBLOCK_FLOATING_BUTTON");
    if (itemView == null) {
      return;
    }
    SLSwitchBox checkbox = itemView.findViewById(R.id.checkbox);
    if (checkbox == null) {
      return;
    }
    // Mirrors toggleUnblockDoubleTap with the two keys swapped. Turning the floating button off
    // forces double tap on when its row is attached.
    if (ScreenSettings.getInstance().isUnblockFloatingBtn()) {
      checkbox.setChecked(false);
      ScreenSettings.getInstance().store.putBoolean("UnBlockFloatingBtn", false);
      // At least one unblock method must stay enabled
      if (listView.findViewWithTag("LIST_ITEM_UNBLOCK_DOUBLE_TAP") != null) {
        View itemView2 = listView.findViewWithTag("LIST_ITEM_UNBLOCK_DOUBLE_TAP");
        if (itemView2 != null) {
          ScreenSettings.getInstance().store.putBoolean("UnBlockDoubleTap", true);
          bindUnblockDoubleTap(itemView2);
        }
      }
    } else {
      checkbox.setChecked(true);
      ScreenSettings.getInstance().store.putBoolean("UnBlockFloatingBtn", true);
    }
    bindUnblockFloatingButton(itemView);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_listview_base);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    listView = findViewById(R.id.listview);

    // The order of the adds is the display order. The two headers, the ad slot and the end spacer
    // are rows too.
    items.add("HEADER_UNLOCK_SETTINGS");
    items.add("LIST_ITEM_UNBLOCK_FLOATING_BUTTON");
    items.add("LIST_ITEM_UNBLOCK_DOUBLE_TAP");
    items.add("AD_SPACE");

    items.add("HEADER_OTHER_SETTINGS");
    // When a streaming app is installed, its support row sits right under the second header.
    // Otherwise the check near the end adds it after KEEP_SCREEN_ON.
    if (AppUtils.isStreamingAppInstalled()) {
      items.add("NETFLIX_SUPPORT");
    }

    // Offer hardware button blocking only when the device has such keys
    boolean hasPermanentMenuKey = ViewConfiguration.get(AppUtils.appContext).hasPermanentMenuKey();
    // Volume or camera keys qualify on their own. Home, back and app-switch keys count only on a
    // device that also reports a permanent menu key.
    if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_UP)
        || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_DOWN)
        || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CAMERA)
        || (hasPermanentMenuKey && (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
            || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_APP_SWITCH)))) {
      items.add("BK_HARDWARE_BUTTONS");
    }

    items.add("COUNTDOWN");
    items.add("AUTO_UNBLOCK_INCOMING_CALL");
    items.add("KEEP_SCREEN_ON");

    if (!AppUtils.isStreamingAppInstalled()) {
      items.add("NETFLIX_SUPPORT");
    }
    items.add("SHOW_RESULT");
    items.add("FAKE_ITEM_END");
    // Created only after items is complete, since getCount reads its size.
    settingsAdapter = new SettingsAdapter();
    listView.setAdapter(settingsAdapter);
    listView.setOnItemClickListener(itemClickListener);

    permissionHelper = new PermissionHelper(this);
    // Starting snapshot for the unlock-state comparison in onResume.
    lastRemoteConfigState = RemoteConfigMgr.isFeatureTwoUnlocked();
  }

  /**
   * Field initializers run during construction, so this listener already exists when onCreate
   * registers it.
   */
  public final SettingItemClickListener itemClickListener = new SettingItemClickListener(this, 0);

  /**
   * convertView is never reused: each getView inflates a fresh row. The exception is the ad slot,
   * whose single view is cached in adSpaceView and returned each time.
   */
  public final class SettingsAdapter extends BaseAdapter {
    public final BlockScreenSettingActivity owner = BlockScreenSettingActivity.this;
    public final LayoutInflater inflater;
    public View adSpaceView;

    public SettingsAdapter() {
      inflater = getLayoutInflater();
    }

    /**
     * attachToRoot is false, so the ListView adds the row itself. The parent is passed only to
     * supply layout parameters.
     */
    public final ViewGroup oneLineItem(ViewGroup parent, String label) {
      View cell = inflater.inflate(R.layout.listitem_1linetext_checkbox, parent, false);
      TextView textView = cell.findViewById(R.id.text1);
      textView.setText(label);
      return (ViewGroup) cell;
    }

    public final ViewGroup twoLineItem(ViewGroup parent, String title, String summary) {
      View cell = inflater.inflate(R.layout.listitem_2linetext_checkbox, parent, false);
      TextView textView = cell.findViewById(R.id.text1);
      textView.setText(title);
      TextView text2_sub = cell.findViewById(R.id.text2);
      text2_sub.setText(summary);
      return (ViewGroup) cell;
    }

    @Override
    public final int getCount() {
      return items.size();
    }

    @Override
    public final Object getItem(int position) {
      // Rows are addressed by position through items, so item objects and ids are not used.
      return null;
    }

    @Override
    public final long getItemId(int position) {
      return 0;
    }

    @Override
    public final View getView(int viewPosition, View convertView, ViewGroup parent) {
      final Resources res = getResources();
      // Keys are compared case-insensitively. A key with no branch leaves view null, and null is
      // returned.
      final String itemTag = items.get(viewPosition);
      View view = null;
      if (itemTag.equalsIgnoreCase("HEADER_UNLOCK_SETTINGS")) {
        final String title = BlockScreenSettingActivity.this.getResources().getString(R.string.list_header_unlock_settings);
        view = (ViewGroup) inflater.inflate(R.layout.listitem_header, parent, false);
        ((TextView) view.findViewById(R.id.text1)).setText(title);
      } else if (itemTag.equalsIgnoreCase("LIST_ITEM_UNBLOCK_FLOATING_BUTTON")) {
        String title = res.getString(R.string.unblock_screen_drag_title);
        String desc = res.getString(R.string.unblock_screen_drag_desc);
        view = twoLineItem(parent, title, desc);
        bindUnblockFloatingButton(view);
      } else if (itemTag.equalsIgnoreCase("LIST_ITEM_UNBLOCK_DOUBLE_TAP")) {
        String title = res.getString(R.string.unblock_screen_double_tap_title);
        String desc = res.getString(R.string.unblock_screen_double_tap_desc);
        view = twoLineItem(parent, title, desc);
        bindUnblockDoubleTap(view);
      } else if (itemTag.equalsIgnoreCase("KEEP_SCREEN_ON")) {
        view = oneLineItem(parent, res.getString(R.string.keep_screen_on));
        bindKeepScreenOn(view);
      } else if (itemTag.equalsIgnoreCase("AD_SPACE")) {
        if (adSpaceView == null) {
          adSpaceView = inflater.inflate(R.layout.ad_space, parent, false);
        }
        view = adSpaceView;
      } else if (itemTag.equalsIgnoreCase("HEADER_OTHER_SETTINGS")) {
        final String title = BlockScreenSettingActivity.this.getResources().getString(R.string.list_header_other_settings);
        view = (ViewGroup) inflater.inflate(R.layout.listitem_header, parent, false);
        ((TextView) view.findViewById(R.id.text1)).setText(title);
      } else if (itemTag.equalsIgnoreCase("NETFLIX_SUPPORT")) {
        final String title = res.getString(R.string.fix_netflix_stop_playing);
        view = oneLineItem(parent, title);
        bindNetflixSupport(view);
      } else if(itemTag.equalsIgnoreCase("AUTO_UNBLOCK_INCOMING_CALL")) {
        view = oneLineItem(parent, res.getString(R.string.auto_unblock_incoming_call));
        bindIncomingCall(view);
      } else if (itemTag.equalsIgnoreCase("COUNTDOWN")) {
        String title = res.getString(R.string.screen_capture_countdown);
        view = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext, null);
        ((TextView) view.findViewById(R.id.text1)).setText(title);
        ((TextView) view.findViewById(R.id.text2)).setText("");
        // text2 is cleared first and then filled by bindCountdown with either the duration or the
        // off label.
        bindCountdown(view);
      } else if (itemTag.equalsIgnoreCase("BK_HARDWARE_BUTTONS")) {
        view = oneLineItem(parent, res.getString(R.string.block_hardware_button));
        bindHardwareButtons(view);
      } else if (itemTag.equalsIgnoreCase("SHOW_RESULT")) {
        view = oneLineItem(parent, res.getString(R.string.show_block_touch_screen_result));
        bindShowResult(view);
      } else if (itemTag.equalsIgnoreCase("FAKE_ITEM_END")) {
        view = inflater.inflate(R.layout.listview_item_space, parent, false);
      }
      if (view != null) {
        // This tag is what the toggle methods and onResume search for with findViewWithTag.
        view.setTag(itemTag);

        // A DispatchRunnable for this key is posted on the list with a 5 ms delay, so it runs
        // after getView has returned the row.
        DispatchRunnable runnable = new DispatchRunnable(this, 10, itemTag);
        parent.postDelayed(runnable, 5);
      }
      return view;
    }

    @Override
    public final boolean isEnabled(int position) {
      boolean value;
      // Headers and the end spacer are not clickable. Every other key, including AD_SPACE, counts
      // as enabled.
      String item = items.get(position);
      if (item.equalsIgnoreCase("HEADER_UNLOCK_SETTINGS")) {
        value = false;
      } else if (item.equalsIgnoreCase("HEADER_OTHER_SETTINGS")) {
        value = false;
      } else if (item.equalsIgnoreCase("FAKE_ITEM_END")) {
        value = false;
      } else {
        value = true;
      }
      return value;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaching the adapter and dropping the list lets the inflated rows go with the activity.
    if (this.listView != null) {
      this.listView.setAdapter(null);
      this.listView = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (listView != null) {
      // The SHOW_RESULT row is rebound on every resume, so its switch and badge reflect values
      // changed while the screen was away.
      View view = listView.findViewWithTag("SHOW_RESULT");
      if (view != null) {
        bindShowResult(view);
      }
    }
    // At most one pending flow is finished per resume, and the streaming one is checked first. Its
    // flag is cleared even when the service is still off, so cancelling setup simply drops the
    // request.
    if (pendingNetflixEnable) {
      if (AppUtils.isAppAccessibilityEnabled()) {
        ScreenSettings.getInstance().store.putBoolean("Netflix", true);
        View view = listView.findViewWithTag("NETFLIX_SUPPORT");
        if (view != null) {
          bindNetflixSupport(view);
        }
        AppAccessibilityService.startWindowStateChange();
      }
      pendingNetflixEnable = false;
    } else if (pendingHardwareButtons) {
      // Cleared first. The toggle runs only if the service is now enabled, and false keeps a
      // checked switch on so the options dialog opens.
      pendingHardwareButtons = false;
      if (AppUtils.isHardwareButtonAccessibilityEnabled()) {
        toggleHardwareButtons(false);
      }
    }
    boolean remoteConfigState = RemoteConfigMgr.isFeatureTwoUnlocked();
    // A change in the unlock state since the last check rebinds SHOW_RESULT to update its badge.
    if (remoteConfigState != lastRemoteConfigState) {
      lastRemoteConfigState = remoteConfigState;
      if (listView != null) {
        View view = listView.findViewWithTag("SHOW_RESULT");
        if (view != null) {
          bindShowResult(view);
        }
      }
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The helper handles the result before the superclass does.
    if (permissionHelper != null) {
      permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Finishes a toggle that was waiting for CALL_PHONE. If the row is attached and the permission
    // is now granted, toggleIncomingCall takes its granted branch and stores the flag; the pending
    // flag is cleared whatever the outcome.
    if (pendingIncomingCall) {
      if (listView.findViewWithTag("AUTO_UNBLOCK_INCOMING_CALL") != null) {
        if (!PermissionHelper.isAnyDenied(new String[]{Manifest.permission.CALL_PHONE})) {
          toggleIncomingCall();
        }
      }
      pendingIncomingCall = false;
    }
  }

}
