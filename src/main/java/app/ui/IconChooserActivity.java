package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.b_2;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.IconChooserAdActivity;
import com.welsaro.screenlock.SimiNLService;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.widget.SLSwitchBox;
import com.welsaro.screenlock.widget.SimiRadioBox;

import app.accessibility.ScreenUtils;
import app.base.BaseDialogFragment;
import app.camera.ActionDispatcher;
import app.camera.ActionRunnable;
import app.camera.CallbackAdapter;
import app.camera.MultiCallbackAdapter;
import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import app.util.AppSettings;
import app.util.AppUtils;

import guide.OverlayHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Base of IconChooserAdActivity: sets up one of the app's buttons. Type 1 is a home-screen
 * shortcut or widget ("isWidget"), type 2 the floating button, type 3 the notification-bar button.
 * The screen shows the icon (changed through the icon picker), its name, size and, for the
 * floating button, its opacity, the weather unit of a weather icon, and the action of each
 * gesture (single tap only for types 1 and 3). "More settings" opens the floating button's
 * position mode, idle translucency, long-press time, anti burn-in move, hiding in fullscreen, the
 * auto hide/show app lists and hiding its notification. The floating button's place is set by
 * dragging its preview. Finish saves the settings and returns the icon as "selectedIcon" with
 * RESULT_OK. On the first visit a short guided tour points at the main parts.
 */
@SuppressLint("Registered")
public class IconChooserActivity extends BaseActivity {
    public static final int NO_REQUEST = 0;

    /**
     * Fill the action rows in this order; the action chooser gets 2000 + index for the floating
     * button's gestures, matching FloatingActionActivity's fromType.
     */
    private static final String[] ACTION_KEYS = {"singleTap", "doubleTap", "longPress", "swipeUp",
            "swipeDown", "swipeRight", "swipeLeft"};

    /**
     * 1 home shortcut or widget, 2 floating button, 3 notification-bar button.
     */
    public int chooserType = 2;
    public boolean isWidget;
    public IconInfo iconInfo;
    /**
     * Percent of the launcher icon size, as IconInfo.mScale.
     */
    public int iconScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
    /**
     * 0 to 255, as IconInfo.mAlpha.
     */
    public int iconAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
    public long idleTimeMs;
    public int idleAlpha;
    public boolean idleSettingChanged;
    public long longPressTimeout;
    public boolean autoMove;
    public boolean useCelsius = true;
    /**
     * The floating button's interaction mode ("FloatingShortcutInteractionMode"): 0 stays where
     * dropped, 1 smart position (moves back; a long press locks a new place), 2 snaps to the
     * nearest edge, 3 fixed.
     */
    public int positionMode = 1;
    public long clockTheme = -1L;
    public boolean advancedMode;
    public boolean editing;
    /**
     * Set by every edit; leaving without finishing then asks before discarding.
     */
    public boolean changed;
    /**
     * Set when the user was sent to grant notification access for hiding the notification; the
     * next resume checks again.
     */
    public boolean pendingNotificationAccess;
    public final HashSet<String> autoHideApps = new HashSet<>();
    public final HashSet<String> autoShowApps = new HashSet<>();
    /**
     * Center of the floating button as a fraction of the screen, -1 until its preview is moved.
     */
    public float floatingXRatio = -1.0F;
    public float floatingYRatio = -1.0F;

    public final BoomMenuItem[] actionItems = new BoomMenuItem[7];
    public BoomMenuItem singleTapItem;

    public boolean tourRunning;
    public final ArrayList<String> tipIds = new ArrayList<>();
    public OverlayHolder overlay;
    public final b_2 tourRunnable = new b_2(14, this);

    public ScrollView scrollView;
    public ImageView floatingIconView;
    public ImageView previewIcon;
    public View finishButton;
    public EditText nameEdit;
    public TextInputLayout nameLayout;
    public RadioButton celsiusButton;
    public RadioButton fahrenheitButton;
    public Slider sizeSlider;
    public Slider alphaSlider;

    /**
     * Opens the chooser (with its ads) for a button type; the result comes back under
     * requestCode.
     */
    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, IconChooserAdActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public String getScreenName() {
        // These names also keep the floating button hidden while the chooser is in front.
        if (chooserType == 2) {
            return "IconChooser_Floating";
        } else if (chooserType == 3) {
            return "IconChooser_Notification";
        }
        return "IconChooser_Home";
    }

    @Override
    public ScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            chooserType = intent.getIntExtra("type", 2);
            isWidget = intent.getBooleanExtra("isWidget", false);
        }
        setContentView(R.layout.activity_icon_chooser);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadSettings();

        scrollView = findViewById(R.id.scroll_view);
        previewIcon = findViewById(R.id.preview_icon);
        finishButton = findViewById(R.id.finish);
        nameEdit = findViewById(R.id.name_edit);
        nameLayout = findViewById(R.id.name_layout);
        celsiusButton = findViewById(R.id.celsius);
        fahrenheitButton = findViewById(R.id.fahrenheit);
        sizeSlider = findViewById(R.id.size_slider);
        alphaSlider = findViewById(R.id.alpha_slider);

        findViewById(R.id.preview_icon_head).setOnClickListener(new MultiActionClickListener4(1, this));
        findViewById(R.id.change_icon_btn).setOnClickListener(new SwitchClickListener(this, 1));
        celsiusButton.setOnClickListener(new OptionClickListener2(this, 1));
        fahrenheitButton.setOnClickListener(new SwitchClickListener(this, 2));
        findViewById(R.id.more_settings_btn).setOnClickListener(new OverlayClickListener(this, 0));
        findViewById(R.id.position_row).setOnClickListener(new ButtonPositionClickListener(this, 0));
        findViewById(R.id.edit_done_btn).setOnClickListener(new ButtonPositionClickListener(this, 1));
        findViewById(R.id.idle_row).setOnClickListener(new MenuItemClickListener(this, 0));
        findViewById(R.id.long_press_row).setOnClickListener(new LongPressClickListener(this, 1));
        // TimeoutDialog hands the chosen time back in its onDestroy; the row then shows it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment fragment) {
                if (fragment instanceof TimeoutDialog) {
                    ((TextView) findViewById(R.id.long_press_row).findViewById(R.id.text2)).setText(getLongPressLabel());
                }
            }
        }, false);
        findViewById(R.id.auto_move_row).setOnClickListener(new SwitchClickListener(this, 0));
        findViewById(R.id.auto_move_tips_btn).setOnClickListener(new OptionClickListener2(this, 0));
        findViewById(R.id.hide_fullscreen_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconInfo.mAutoHideInFullscreenMode = !iconInfo.mAutoHideInFullscreenMode;
                changed = true;
                refreshUi();
            }
        });
        findViewById(R.id.auto_hide_apps_row).setOnClickListener(new OptionClickListener(this, 1));
        findViewById(R.id.auto_show_apps_row).setOnClickListener(new OverlayClickListener(this, 1));
        findViewById(R.id.hide_notification_row).setOnClickListener(new NotificationAccessListener(this));
        // Taps between the bottom buttons must not reach the list below.
        findViewById(R.id.button_bar).setOnClickListener(new NoopClickListener());
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        finishButton.setOnClickListener(new OptionClickListener(this, 0));

        // The name defaults to the single-tap action's label; a different name gets an undo icon.
        if (chooserType != 2) {
            String name = iconInfo.mShortcutName;
            if (TextUtils.isEmpty(name)) {
                name = getActionLabel(singleTapItem);
            }
            nameEdit.setText(name);
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    changed = true;
                    updateNameEndIcon();
                }
            });
            updateNameEndIcon();
        }

        sizeSlider.setValueFrom(50f);
        sizeSlider.setValueTo(150f);
        sizeSlider.setStepSize(5f);
        sizeSlider.setValue(Math.max(50, Math.min(150, iconScale / 5 * 5)));
        // Listeners go on after the first value, so setting it does not count as a change.
        sizeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                iconScale = (int) value;
                if (fromUser) {
                    changed = true;
                }
                refreshPreview();
            }
        });
        alphaSlider.setValueFrom(25f);
        alphaSlider.setValueTo(255f);
        alphaSlider.setValue(Math.max(25, Math.min(255, iconAlpha)));
        alphaSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                iconAlpha = (int) value;
                if (fromUser) {
                    changed = true;
                }
                refreshPreview();
            }
        });

        if (chooserType == 2) {
            floatingIconView = findViewById(R.id.floating_icon_view);
            floatingIconView.setVisibility(View.VISIBLE);
            floatingIconView.setOnTouchListener(new FloatingPreviewTouchListener(this));
            floatingIconView.post(new Runnable() {
                @Override
                public void run() {
                    placeFloatingPreview();
                }
            });
        }

        refreshUi();
        setResult(RESULT_CANCELED);
        // Run once onCreate has returned, so a subclass has found its views (the ad slots) first.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !destroyed) {
                        A();
                        B();
                    }
                }
            });
        }
    }

    /**
     * Starts the guided tour on the first visit, then shows its current step. IconChooserAdActivity
     * sets up its first ad slot before this runs.
     */
    public void A() {
        if (!AppSettings.getInstance().prefs.getBoolean("IconChooserTipsShown", false)) {
            AppSettings.getInstance().prefs.putBoolean("IconChooserTipsShown", true);
            tipIds.clear();
            if (chooserType == 2) {
                tipIds.add("floating_button");
            }
            tipIds.add("change_icon");
            tipIds.add("button_action");
            tipIds.add("scroll_down");
            tipIds.add("finish");
            tourRunning = true;
        }
        scheduleRefresh();
    }

    /**
     * Hook for IconChooserAdActivity's second ad slot; the base has none.
     */
    public void B() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the notification access settings: hiding is turned on once access exists.
        if (pendingNotificationAccess) {
            pendingNotificationAccess = false;
            if (SimiNLService.isNotificationListenerEnabled()) {
                iconInfo.mForegroundService = false;
                changed = true;
            }
            if (handler != null) {
                handler.postDelayed(new ActionRunnable(16, this), 500L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(tourRunnable);
        }
        dismissOverlay();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (editing) {
            setEditing(false);
            return;
        }
        // With unsaved changes BaseActivity asks before discarding them.
        scrollBeforeExit = changed;
        super.onBackPressed();
    }

    /**
     * While a tour step is shown, a tap anywhere moves on to the next step; the last one ends the
     * tour.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (tourRunning && overlay != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (tipIds.isEmpty()) {
                    endTour();
                } else {
                    scheduleRefresh();
                }
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1000) {
            IconInfo picked = data.getParcelableExtra("com.welsaro.floatingbuttonSelectedIcon");
            if (picked != null) {
                // The new image keeps this button's action, name and options.
                picked.mShortcutType = chooserType;
                picked.mScale = iconScale;
                picked.mAlpha = iconAlpha;
                picked.mShortcutName = iconInfo.mShortcutName;
                picked.mCustomId = iconInfo.mCustomId;
                picked.mCustomType = iconInfo.mCustomType;
                picked.mPkgName = iconInfo.mPkgName;
                picked.mActName = iconInfo.mActName;
                picked.mBoomMenuMode = iconInfo.mBoomMenuMode;
                picked.mAutoHideInFullscreenMode = iconInfo.mAutoHideInFullscreenMode;
                picked.mAutoHideInApps = iconInfo.mAutoHideInApps;
                picked.mAutoShowInApps = iconInfo.mAutoShowInApps;
                picked.mIsAutoReturnDisabled = iconInfo.mIsAutoReturnDisabled;
                picked.mForegroundService = iconInfo.mForegroundService;
                picked.mLockMethod = iconInfo.mLockMethod;
                iconInfo = picked;
                clockTheme = data.getLongExtra("com.welsaro.floatingbuttonSelectedClockTheme", -1L);
                changed = true;
                refreshUi();
            }
        } else if (requestCode == 4000) {
            BoomMenuItem item = data.getParcelableExtra("boomMenuItem");
            int index = data.getIntExtra("action_type", 2000) - 2000;
            if (item != null) {
                if (index < 0 || index >= actionItems.length) {
                    index = 0;
                }
                String oldLabel = getActionLabel(actionItems[index]);
                actionItems[index] = item;
                if (index == 0) {
                    singleTapItem = item;
                    // A name still equal to the old action's label follows the new action.
                    if (nameEdit != null && chooserType != 2 && nameEdit.getText() != null
                            && oldLabel.equals(nameEdit.getText().toString())) {
                        nameEdit.setText(getActionLabel(item));
                    }
                }
                changed = true;
                refreshUi();
            }
        }
    }

    /**
     * Reads the icon and the settings this chooser edits.
     */
    public final void loadSettings() {
        AppSettings settings = AppSettings.getInstance();
        iconInfo = ShortcutIconHelper.loadShortcutIcon(chooserType);
        if (iconInfo == null || iconInfo.mSourceType == IconInfo.SOURCE_TYPE_NONE) {
            // Nothing chosen yet: the first lock icon of the registry, so that its saved key
            // loads again as the same picture.
            IconInfo defaultIcon = ShortcutIconHelper.getInstance().getIconInfo(this, 1);
            if (iconInfo != null) {
                defaultIcon.mBoomMenuMode = iconInfo.mBoomMenuMode;
            }
            iconInfo = defaultIcon;
        }
        iconInfo.mShortcutType = chooserType;
        iconScale = (int) iconInfo.mScale;
        if (iconScale <= 1) {
            iconScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        }
        iconAlpha = iconInfo.mAlpha;
        useCelsius = iconInfo.mIsCelsius;
        longPressTimeout = settings.prefs.getLong("FloatingShortcutLongPressTimeout", ViewConfiguration.getLongPressTimeout());
        idleTimeMs = settings.prefs.getLong("FloatingShortcutIdleTime", 5000L);
        idleAlpha = settings.prefs.getInt("FloatingShortcutIdleAlpha", 25);
        autoMove = settings.prefs.getBoolean("FBAutoMove", false);
        positionMode = settings.getInteractionMode();
        Set hideSet = settings.prefs.getStringSet("AutoHideAppWhiteList", null);
        if (hideSet != null) {
            autoHideApps.addAll(hideSet);
        }
        Set showSet = settings.prefs.getStringSet("AutoShowAppWhiteList", null);
        if (showSet != null) {
            autoShowApps.addAll(showSet);
        }

        if (chooserType == 2) {
            SharedPreferences actions = getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE);
            for (int i = 0; i < ACTION_KEYS.length; i++) {
                String json = actions.getString(ACTION_KEYS[i], "");
                if (!TextUtils.isEmpty(json)) {
                    actionItems[i] = BoomMenuItem.fromJson(json);
                } else if (i == 0) {
                    // A single tap locks until something else is chosen.
                    actionItems[i] = BoomMenuItem.fromCustomId(-1, 14);
                }
            }
        } else {
            // Types 1 and 3 keep their one action in the icon: type -1 is the lock or the boom
            // menu, the others map as FloatingActionActivity's 2008/2009 do.
            if (iconInfo.mCustomType == -1) {
                actionItems[0] = BoomMenuItem.fromCustomId(-1, iconInfo.mBoomMenuMode ? 16 : 14);
            } else if (iconInfo.mCustomType == 1) {
                actionItems[0] = BoomMenuItem.fromActivity(iconInfo.mPkgName, iconInfo.mActName);
            } else {
                actionItems[0] = BoomMenuItem.fromCustomId(-1, iconInfo.mCustomId);
                if (iconInfo.mCustomId == 34 || iconInfo.mCustomId == 48) {
                    actionItems[0].activityName = iconInfo.mActName;
                    actionItems[0].packageName = iconInfo.mPkgName;
                }
            }
        }
        singleTapItem = actionItems[0];
    }

    /**
     * Redraws everything from the fields: preview, rows and the parts that only some types or the
     * advanced mode show.
     */
    public final void refreshUi() {
        refreshPreview();
        boolean floating = chooserType == 2;
        findViewById(R.id.name_layout).setVisibility(floating ? View.GONE : View.VISIBLE);
        findViewById(R.id.alpha_group).setVisibility(floating ? View.VISIBLE : View.GONE);
        // A notification icon has one fixed size.
        findViewById(R.id.size_group).setVisibility(chooserType == 3 ? View.GONE : View.VISIBLE);
        findViewById(R.id.weather_unit_group).setVisibility(
                iconInfo.mSourceType == IconInfo.SOURCE_TYPE_WEATHER ? View.VISIBLE : View.GONE);
        celsiusButton.setChecked(useCelsius);
        fahrenheitButton.setChecked(!useCelsius);

        int[] rowIds = {R.id.action_single_tap, R.id.action_double_tap, R.id.action_long_press,
                R.id.action_swipe_up, R.id.action_swipe_down, R.id.action_swipe_right, R.id.action_swipe_left};
        int[] nameIds = {R.string.floating_button_action_single_tap, R.string.floating_button_action_double_tap,
                R.string.floating_button_action_long_press, R.string.floating_button_action_swipe_up,
                R.string.floating_button_action_swipe_down, R.string.floating_button_action_swipe_right,
                R.string.floating_button_action_swipe_left};
        for (int i = 0; i < rowIds.length; i++) {
            View row = findViewById(rowIds[i]);
            if (i > 0 && !floating) {
                row.setVisibility(View.GONE);
                continue;
            }
            row.setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.text1)).setText(nameIds[i]);
            ((TextView) row.findViewById(R.id.text2)).setText(getActionLabel(actionItems[i]));
            BoomMenuItem item = actionItems[i] != null ? actionItems[i] : BoomMenuItem.createPlaceholder(i);
            row.setOnClickListener(new BoomMenuItemClickListener(actionFromType(i), 0, this, item));
        }

        findViewById(R.id.more_settings_btn).setVisibility(floating && !advancedMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.advanced_group).setVisibility(floating && advancedMode ? View.VISIBLE : View.GONE);
        if (floating) {
            ((TextView) findViewById(R.id.position_row).findViewById(R.id.text2)).setText(getPositionLabel(positionMode));
            refreshIdleSetting();
            ((TextView) findViewById(R.id.long_press_row).findViewById(R.id.text2)).setText(getLongPressLabel());
            ((SLSwitchBox) findViewById(R.id.auto_move_row).findViewById(R.id.checkbox)).setChecked(autoMove);
            ((SLSwitchBox) findViewById(R.id.hide_fullscreen_row).findViewById(R.id.checkbox)).setChecked(iconInfo.mAutoHideInFullscreenMode);
            ((SLSwitchBox) findViewById(R.id.auto_hide_apps_row).findViewById(R.id.checkbox)).setChecked(iconInfo.mAutoHideInApps);
            ((SLSwitchBox) findViewById(R.id.auto_show_apps_row).findViewById(R.id.checkbox)).setChecked(iconInfo.mAutoShowInApps);
            updateHideNotificationRow();
        }
    }

    /**
     * Counts an opening of the advanced settings.
     */
    public final void trackMoreSettingsShow() {
        AppSettings settings = AppSettings.getInstance();
        settings.prefs.putLong("IconChooserMoreSettingsCount", settings.prefs.getLong("IconChooserMoreSettingsCount", 0L) + 1);
    }

    /**
     * Shows the idle translucency as "opacity% after seconds", or off.
     */
    public final void refreshIdleSetting() {
        TextView text2 = findViewById(R.id.idle_row).findViewById(R.id.text2);
        boolean idleOn = idleSettingChanged || AppSettings.getInstance().prefs.getBoolean("FloatingShortcutIdleEnabled", false);
        if (idleOn) {
            text2.setText(String.format(Locale.getDefault(), "%d%% / %s", idleAlpha * 100 / 255,
                    getString(R.string.seconds, String.format(Locale.getDefault(), "%.1f", idleTimeMs / 1000f))));
        } else {
            text2.setText(R.string.floating_button_action_not_set);
        }
        changed = changed || idleSettingChanged;
    }

    /**
     * The hide-notification switch is on while the floating button's notice is not to be shown;
     * from Android 8 that also needs notification access (SimiNLService snoozes the notice).
     */
    public final void updateHideNotificationRow() {
        View row = findViewById(R.id.hide_notification_row);
        if (row == null) {
            return;
        }
        boolean hidden = !iconInfo.mForegroundService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hidden = hidden && SimiNLService.isNotificationListenerEnabled();
        }
        ((SLSwitchBox) row.findViewById(R.id.checkbox)).setChecked(hidden);
    }

    /**
     * Opens the icon picker for floating button icons; the pick comes back under 1000.
     */
    public final void launchIconChooser() {
        dismissOverlay();
        IconPickerActivity.startIconPicker(this, 1000, 4, null);
    }

    /**
     * Turning the anti burn-in move off is direct; turning it on first explains it.
     */
    public final void showAutoMoveDialog() {
        if (autoMove) {
            autoMove = false;
            changed = true;
            refreshUi();
            return;
        }
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.titleResId = R.string.fb_prevent_screen_burn_in;
        dialog.messageResId = R.string.fb_prevent_screen_burn_in_desc;
        dialog.setPositiveButton(R.string.action_enable, new BaseDialogFragment.PositiveListener() {
            @Override
            public void onPositive() {
                autoMove = true;
                changed = true;
                refreshUi();
            }
        }, true);
        dialog.negativeTextResId = android.R.string.cancel;
        dialog.negativeListener = new BaseDialogFragment.NegativeListener() {
            @Override
            public void onNegative() {
            }
        };
        dialog.showSafely(getSupportFragmentManager(), "auto move dlg");
    }

    public final void showAutoHideAppsChooser(boolean closeOnly) {
        showAppsChooser(0, closeOnly);
    }

    public final void showAutoShowAppsChooser(boolean closeOnly) {
        showAppsChooser(1, closeOnly);
    }

    /**
     * Mode 0 picks the apps the button hides in, mode 1 the only apps it shows in. Any checked app
     * turns the list on; the other list is turned off, as the two exclude each other.
     */
    public final void showAppsChooser(final int mode, boolean closeOnly) {
        dismissOverlay();
        final AppPickerDialog picker = new AppPickerDialog();
        picker.mode = mode;
        picker.closeOnly = closeOnly;
        picker.setSelectedPackages(mode == 0 ? autoHideApps : autoShowApps);
        picker.callback = new AppPickerDialog.SelectionCallback() {
            @Override
            public void onSelectionChanged(ArrayList<AppPickerDialog.AppItem> items) {
                HashSet<String> target = mode == 0 ? autoHideApps : autoShowApps;
                target.clear();
                for (AppPickerDialog.AppItem item : items) {
                    if (item != null && item.checked && !TextUtils.isEmpty(item.packageName)) {
                        target.add(item.packageName);
                    }
                }
                boolean on = !target.isEmpty();
                if (mode == 0) {
                    iconInfo.mAutoHideInApps = on;
                    if (on) {
                        iconInfo.mAutoShowInApps = false;
                    }
                } else {
                    iconInfo.mAutoShowInApps = on;
                    if (on) {
                        iconInfo.mAutoHideInApps = false;
                    }
                }
                changed = true;
                refreshUi();
            }

            @Override
            public void onCancel() {
            }
        };
        picker.showSafely(getSupportFragmentManager(), "auto in apps chooser");
    }

    /**
     * Editing is the dragging of the floating button's preview: the settings are hidden so the
     * whole screen is free, and a done button ends it.
     */
    public final void setEditing(boolean editing) {
        this.editing = editing;
        scrollView.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.button_bar).setVisibility(editing ? View.GONE : View.VISIBLE);
        findViewById(R.id.edit_done_btn).setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the next step of the tour shortly, once the layout has settled (b_2 kind 14).
     */
    public final void scheduleRefresh() {
        if (handler == null || !tourRunning) {
            return;
        }
        handler.removeCallbacks(tourRunnable);
        handler.postDelayed(tourRunnable, 300L);
    }

    public final void dismissOverlay() {
        if (overlay != null) {
            overlay.dismiss();
            overlay = null;
        }
    }

    public final void endTour() {
        tourRunning = false;
        tipIds.clear();
        dismissOverlay();
        applyBarColor(MaterialColors.getColor(this, R.attr.colorSurface, Color.RED));
        if (floatingIconView != null) {
            floatingIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whether saving waits for an ad; the base has no ads.
     */
    public boolean isPreviewEnabled() {
        return false;
    }

    /**
     * Saves what this chooser edits and returns the icon as "selectedIcon" with RESULT_OK.
     */
    public void confirmSave() {
        AppSettings settings = AppSettings.getInstance();
        iconInfo.mShortcutType = chooserType;
        iconInfo.mScale = iconScale;
        iconInfo.mAlpha = iconAlpha;
        iconInfo.mIsCelsius = useCelsius;
        if (chooserType == 2) {
            SharedPreferences.Editor actions = getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE).edit();
            for (int i = 0; i < ACTION_KEYS.length; i++) {
                if (actionItems[i] == null || actionItems[i].isPlaceholder()) {
                    actions.remove(ACTION_KEYS[i]);
                } else {
                    actions.putString(ACTION_KEYS[i], actionItems[i].toJson().toString());
                }
            }
            actions.apply();
            // A boom menu on single tap is what the service's menu mode means.
            iconInfo.mBoomMenuMode = singleTapItem != null && singleTapItem.customId == 16;
            settings.prefs.putLong("FloatingShortcutLongPressTimeout", longPressTimeout);
            if (idleSettingChanged) {
                settings.prefs.putBoolean("FloatingShortcutIdleEnabled", true);
                settings.prefs.putLong("FloatingShortcutIdleTime", idleTimeMs);
                settings.prefs.putInt(idleAlpha, "FloatingShortcutIdleAlpha");
            }
            settings.prefs.putBoolean("FBAutoMove", autoMove);
            settings.prefs.putInt(positionMode, "FloatingShortcutInteractionMode");
            settings.prefs.putStringSet("AutoHideAppWhiteList", autoHideApps);
            settings.prefs.putStringSet("AutoShowAppWhiteList", autoShowApps);
            if (floatingXRatio >= 0 && floatingYRatio >= 0) {
                settings.prefs.putFloat("FloatingShortcutIconX3", floatingXRatio);
                settings.prefs.putFloat("FloatingShortcutIconY3", floatingYRatio);
            }
            if (clockTheme != -1L) {
                settings.prefs.putLong("FBClockTheme", clockTheme);
            }
        } else {
            String name = nameEdit.getText() == null ? "" : nameEdit.getText().toString().trim();
            iconInfo.mShortcutName = TextUtils.isEmpty(name) ? getActionLabel(singleTapItem) : name;
            BoomMenuItem item = singleTapItem;
            if (item == null || (item.type == BoomMenuItem.TYPE_BM_ACTION && (item.customId == 14 || item.customId == 16))) {
                iconInfo.mCustomType = -1;
                iconInfo.mBoomMenuMode = item != null && item.customId == 16;
            } else {
                iconInfo.mCustomType = item.type;
                iconInfo.mCustomId = item.customId;
                iconInfo.mPkgName = item.packageName;
                iconInfo.mActName = item.activityName;
                iconInfo.mBoomMenuMode = false;
            }
            if (chooserType == 1) {
                settings.prefs.putBoolean("HomeBoomMenu", iconInfo.mBoomMenuMode);
            }
        }
        ShortcutIconHelper.saveShortcutIcon(this, iconInfo);
        // Counts finished setups; the ad subclass reads it.
        settings.prefs.putLong("FinishSettingCount", settings.prefs.getLong("FinishSettingCount", 0L) + 1);

        Intent data = new Intent();
        data.putExtra("selectedIcon", iconInfo);
        data.putExtra("isWidget", isWidget);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Loads the icon into the preview and the floating button's preview, at the chosen size and,
     * for the floating preview, opacity.
     */
    public final void refreshPreview() {
        int base = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
        int size = Math.max(1, base * iconScale / 100);
        loadIconInto(previewIcon, size);
        if (floatingIconView != null) {
            ViewGroup.LayoutParams lp = floatingIconView.getLayoutParams();
            lp.width = size;
            lp.height = size;
            floatingIconView.setLayoutParams(lp);
            floatingIconView.setImageAlpha(iconAlpha);
            loadIconInto(floatingIconView, size);
        }
    }

    public final void loadIconInto(ImageView view, int size) {
        if (view == null) {
            return;
        }
        if (iconInfo.mSourceType == IconInfo.SOURCE_TYPE_USER_ICON) {
            Glide.with(this).load(new File(AppUtils.getUserIconPath(this, iconInfo.mKey))).into(view);
        } else if (iconInfo.mSourceType == IconInfo.SOURCE_TYPE_FIREBASE && !TextUtils.isEmpty(iconInfo.mFirebasePath)) {
            ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
            builder.url = iconInfo.mFirebasePath;
            builder.width = size;
            builder.height = size;
            builder.imageView = view;
            StorageImageLoader loader = builder.build();
            if (loader != null) {
                loader.load(this);
            }
        } else {
            view.setImageResource(iconInfo.getIconResId());
        }
    }

    /**
     * Puts the floating preview where the button is now (saved center ratios), or at the right
     * edge, halfway down, when no place is saved.
     */
    public final void placeFloatingPreview() {
        if (floatingIconView == null) {
            return;
        }
        Point screen = ScreenUtils.getScreenSize(this, false);
        float xRatio = floatingXRatio >= 0 ? floatingXRatio : AppSettings.getInstance().getIconXRatio();
        float yRatio = floatingYRatio >= 0 ? floatingYRatio : AppSettings.getInstance().getIconYRatio();
        int w = floatingIconView.getWidth();
        int h = floatingIconView.getHeight();
        float centerX = xRatio >= 0 ? xRatio * screen.x : screen.x - w / 2.0F;
        float centerY = yRatio >= 0 ? yRatio * screen.y : screen.y / 2.0F;
        int[] parent = new int[2];
        ((View) floatingIconView.getParent()).getLocationOnScreen(parent);
        floatingIconView.setX(centerX - w / 2.0F - parent[0]);
        floatingIconView.setY(centerY - h / 2.0F - parent[1]);
    }

    public final void updateNameEndIcon() {
        String label = getActionLabel(singleTapItem);
        String name = nameEdit.getText() == null ? "" : nameEdit.getText().toString();
        if (!label.equals(name)) {
            nameLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            nameLayout.setEndIconDrawable(R.drawable.ic_undo_24);
            nameLayout.setEndIconOnClickListener(new MenuItemClickListener(this, 1));
        } else {
            nameLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }
    }

    /**
     * The single-tap label as MenuItemClickListener restores it: a website item (34) shows its
     * stored name.
     */
    public final String getActionLabel(BoomMenuItem item) {
        if (item == null || item.isPlaceholder()) {
            return getString(R.string.floating_button_action_not_set);
        }
        if (item.customId == 34 && !TextUtils.isEmpty(item.activityName)) {
            return item.activityName;
        }
        return item.getDefaultLabel();
    }

    /**
     * The action chooser's type for an action row: 2000 to 2006 for the floating button's
     * gestures, 2008 for a shortcut or widget, 2009 for the notification-bar button.
     */
    public final int actionFromType(int index) {
        if (chooserType == 2) {
            return 2000 + index;
        }
        return chooserType == 3 ? 2009 : 2008;
    }

    public final String getPositionLabel(int mode) {
        switch (mode) {
            case 0:
                return getString(R.string.floating_button_position_free);
            case 2:
                return getString(R.string.floating_button_idle_move_back);
            case 3:
                return getString(R.string.position_locked);
            default:
                return getString(R.string.floating_button_smart_position);
        }
    }

    public final String getLongPressLabel() {
        String seconds = getString(R.string.seconds, String.format(Locale.getDefault(), "%.1f", longPressTimeout / 1000f));
        if (longPressTimeout == ViewConfiguration.getLongPressTimeout()) {
            return String.format(Locale.getDefault(), "%1$s (%2$s)", seconds, getString(R.string.use_system_default));
        }
        return seconds;
    }

    /**
     * Drags the floating button's preview; the first move starts editing and the drop records the
     * new center as a fraction of the screen.
     */
    public static final class FloatingPreviewTouchListener implements View.OnTouchListener {
        public final IconChooserActivity owner;
        public float downX;
        public float downY;
        public float startX;
        public float startY;

        public FloatingPreviewTouchListener(IconChooserActivity owner) {
            this.owner = owner;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!owner.editing) {
                        owner.setEditing(true);
                    }
                    v.setX(startX + event.getRawX() - downX);
                    v.setY(startY + event.getRawY() - downY);
                    return true;
                case MotionEvent.ACTION_UP:
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    Point screen = ScreenUtils.getScreenSize(owner, false);
                    owner.floatingXRatio = (location[0] + v.getWidth() / 2.0F) / screen.x;
                    owner.floatingYRatio = (location[1] + v.getHeight() / 2.0F) / screen.y;
                    owner.changed = true;
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * List of the position modes in the position dialog. Choosing a row sets the mode on the
     * chooser (reached through the ActionDispatcher callback) and closes the dialog; the smart
     * position row has a help button.
     */
    public static final class PositionAdapter extends BaseAdapter {
        /**
         * Marker for the chooser side of the dialog; the adapter reaches the chooser through the
         * ActionDispatcher that implements it.
         */
        public interface PositionCallback {
        }

        public final WeakReference<IconChooserActivity> activityRef;
        public final BaseDialogFragment dialog;
        public final int selectedMode;
        public final PositionCallback callback;
        public final LayoutInflater inflater;

        public PositionAdapter(IconChooserActivity activity, BaseDialogFragment dialog, int selectedMode,
                               PositionCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.dialog = dialog;
            this.selectedMode = selectedMode;
            this.callback = callback;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.dialog_listitem_radiobox_1linetext_info, parent, false);
            IconChooserActivity activity = activityRef.get();
            if (activity != null) {
                ((TextView) view.findViewById(R.id.text1)).setText(activity.getPositionLabel(position));
            }
            ((SimiRadioBox) view.findViewById(R.id.radioBox)).setChecked(position == selectedMode);
            View tipsBtn = view.findViewById(R.id.tips_btn);
            if (position == 1) {
                tipsBtn.setVisibility(View.VISIBLE);
                tipsBtn.setOnClickListener(new CheckboxRowClickListener(7, this));
            } else {
                tipsBtn.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IconChooserActivity owner = (IconChooserActivity) ((ActionDispatcher) callback).target;
                    if (owner.positionMode != position) {
                        owner.positionMode = position;
                        owner.changed = true;
                        owner.refreshUi();
                    }
                    dialog.dismissSafely();
                }
            });
            return view;
        }
    }

    /**
     * Click listener of the hide-notification row. Showing the notice again is direct; hiding it
     * needs notification access from Android 8, which a dialog asks for first.
     */
    public static final class NotificationAccessListener implements View.OnClickListener {
        public final IconChooserActivity chooser;

        public NotificationAccessListener(IconChooserActivity chooser) {
            this.chooser = chooser;
        }

        @Override
        public void onClick(View v) {
            IconInfo info = chooser.iconInfo;
            boolean hidden = !info.mForegroundService
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || SimiNLService.isNotificationListenerEnabled());
            if (hidden) {
                info.mForegroundService = true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || SimiNLService.isNotificationListenerEnabled()) {
                info.mForegroundService = false;
            } else {
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.messageResId = R.string.hide_notification_access_description;
                dialog.setPositiveButton(R.string.dlg_nv_btn_go_to_setting, new MultiCallbackAdapter(14, this), true);
                dialog.negativeTextResId = android.R.string.cancel;
                dialog.negativeListener = new BaseDialogFragment.NegativeListener() {
                    @Override
                    public void onNegative() {
                    }
                };
                dialog.showSafely(chooser.getSupportFragmentManager(), "notification access dlg");
                return;
            }
            chooser.changed = true;
            chooser.updateHideNotificationRow();
        }
    }
}
