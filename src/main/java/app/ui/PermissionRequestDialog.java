/*
 * Builds and runs a dialog that cannot be cancelled and lists system settings the app asks the
 * user to grant. Which rows appear depends on an integer source passed in the arguments.
 * newInstance stores the source and a flag in a Bundle and shows the dialog. onCreate reads them,
 * inflates one layout, picks the title and button listeners, asks RomPermissionUtils which
 * settings apply, and reveals each matching row under a necessary or optional header. Each show
 * method fills one row from the live permission state and caches its view in a field;
 * refreshHeaders then enables the positive button only when the source's required settings are
 * granted, and it runs again on every onResume.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import install.DialogInstallListener;
import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import app.camera.ActionDispatcher;
import app.camera.ActionRunnable;
import app.camera.MultiCallbackAdapter;
import app.camera.MultiTaskCallback;
import app.dispatch.ClickDispatcher;
import dispatch2.NextStepListener;
import dispatch2.ConfirmListener;
import app.ui.input.ClockSevenClickListener;
import app.ui.input.SettingsClickListener;
import app.util.AppUtils;
import app.listener.FingerprintClickListener;

import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SLSwitchBox;

import java.util.Locale;

@TargetApi(23)
public class PermissionRequestDialog extends BaseDialogFragment {

    /**
     * Inflated once in onCreate and used for every row lookup, so no show method may run before
     * onCreate.
     */
    public View rootView;
    /**
     * Stays -1 until onCreate reads the arguments. A value that matches none of the SOURCE
     * constants gets only the default OK button, and refreshHeaders always enables its positive
     * button.
     */
    public int source = -1;
    /**
     * When true, it takes precedence over the source in onCreate's button setup. For
     * SOURCE_FROM_APP_ENTRANCE it also lets the shortcut row be skipped when the shortcut status
     * is already 0.
     */
    public boolean launchIconChooser = false;

    public static final int DEFAULT_SOURCE = 0;
    /**
     * Set only for SOURCE_FROM_APP_ENTRANCE, from whether an auto-start permission page exists.
     */
    public boolean needsShortcutPermission;
    /**
     * Each flag makes onResume post one re-check 500 ms later; onResume clears the flag first so
     * the check runs once per setting.
     */
    public boolean pendingShortcutCheck = false, pendingBatteryCheck = false, pendingAutoStartCheck = false, pendingPopupCheck = false;
    /**
     * Filled in onCreate from the probes for the current source; for sources that do not probe
     * them they stay false, and their rows never appear.
     */
    public boolean needsBackgroundPopup, needsAutoStart, needsBatteryOpt;
    /**
     * True when the probed state is readable (not -1). The row then shows a switch or a done mark
     * instead of a settings button.
     */
    public boolean popupSupported, shortcutSupported;

    /**
     * Cached row views, null until their show method first runs; refreshHeaders treats null as
     * "row not shown yet". autoStartGroup and batteryOptGroup each serve two layout rows, so
     * whichever show method fills the field first fixes which row it refers to.
     */
    public View drawOverlaysGroup, homeShortcutsGroup, batteryOptGroup, autoStartGroup, inBackgroundGroup;

    /**
     * Static probe with no UI that uses AppUtils.context. It returns true as soon as one check for
     * the given source holds, and false for any other source.
     */
    public static boolean isRequirementMet(int source) {
        Context context = AppUtils.context;
        // Checks run in order: auto-start intent, then permission intent with op state 1 or 2,
        // then an available battery-optimization intent while the app is still optimized, then the
        // boost-locked intent.
        if (source == PermissionRequestDialog.SOURCE_FROM_WIDGET) {
            if (RomPermissionUtils.hasAutoStartIntent(context))
                return true;
            if (RomPermissionUtils.hasMiuiPermissionIntent(context)
                    && (RomPermissionUtils.getXiaomiOpState(context) == 1
                    || RomPermissionUtils.getXiaomiOpState(context) == 2))
                return true;
            if (RomPermissionUtils.getIgnoreBatteryOptimizationIntent(context) != null
                    && !RomPermissionUtils.isIgnoringBatteryOptimizations(context))
                return true;
            // Only the last widget check guards against a null context.
            boolean meet = context != null
                    && RomPermissionUtils.getBoostLockedAppIntent(context) != null;
            return meet;
        } else if (source == PermissionRequestDialog.SOURCE_FROM_APP_ENTRANCE) {
            // For app entrance the result is true only when the auto-start permission page exists
            // and the shortcut status is 1 or 2. Any other status, including 0 or -1, falls
            // through to false.
            if (RomPermissionUtils.isHuawei(context)) {
                if (RomPermissionUtils.hasAutoStartPermissionPage(context)) {
                    if (RomPermissionUtils.getShortcutPermissionStatus(context) == 1
                            || RomPermissionUtils.getShortcutPermissionStatus(context) == 2)
                        return true;
                }
            } else {
                if (RomPermissionUtils.hasAutoStartPermissionPage(context))
                    if (RomPermissionUtils.getShortcutPermissionStatus(context) == 1
                            || RomPermissionUtils.getShortcutPermissionStatus(context) == 2)
                        return true;
            }
        } else if (source == PermissionRequestDialog.SOURCE_FROM_NOTIFICATION) {
            // Both the vendor check and the auto-start intent must hold.
            return RomPermissionUtils.isXiaomi(context)
                    && RomPermissionUtils.hasAutoStartIntent(context);
        } else if (source == PermissionRequestDialog.SOURCE_FROM_DETAIL_SETTING) {
            // Uses the same first three checks as the widget source, without the boost-locked one.
            if (RomPermissionUtils.hasAutoStartIntent(context))
                return true;
            if (RomPermissionUtils.hasMiuiPermissionIntent(context)
                    && (RomPermissionUtils.getXiaomiOpState(context) == 1
                        || RomPermissionUtils.getXiaomiOpState(context) == 2))
                return true;
            if (RomPermissionUtils.getIgnoreBatteryOptimizationIntent(context) != null
                    && !RomPermissionUtils.isIgnoringBatteryOptimizations(context))
                return true;
        }
        // Reached by unknown sources, DEFAULT_SOURCE (0) and app-entrance cases that fail the
        // status test.
        return false;
    }

    /**
     * Creates and shows the dialog in one step. When fragmentManager is null it returns null and
     * shows nothing.
     */
    public static PermissionRequestDialog newInstance(FragmentManager fragmentManager, int src, boolean launchIconChooser) {
        if (fragmentManager == null)
            return null;
        PermissionRequestDialog dialog = new PermissionRequestDialog();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads; a missing key falls back there to -1 and
        // false.
        args.putInt("source", src);
        args.putBoolean("launch_icon_chooser", launchIconChooser);
        dialog.setArguments(args);
        // Back and outside taps do not dismiss it, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        // The tag embeds the source, so source 3 gives "permission request dlg 3".
        dialog.showSafely(fragmentManager, "permission request dlg " + src);
        return dialog;
    }

    /**
     * Reveals the required auto-start row. Its settings button and the whole row get separate
     * CheckboxRowClickListener instances built with the same arguments.
     */
    public final void showAutoStartNecessary() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        // Looks up the row only when the cache is empty. If showAutoStartOptional filled the field
        // first, this method reuses that row instead.
        if (autoStartGroup == null)
            autoStartGroup = rootView.findViewById(R.id.auto_start_necessary_group);
        View autoStartSubGroup = autoStartGroup;
        autoStartSubGroup.setVisibility(View.VISIBLE);
        autoStartSubGroup.findViewById(R.id.setting_btn).setVisibility(View.VISIBLE);
        // The title text is chosen by the vendor check; the description is the same for both.
        if (RomPermissionUtils.isHuawei((activity))) {
            ((TextView) autoStartSubGroup.findViewById(R.id.text1)).setText(R.string.enable_auto_start_feature_huawei);
        } else {
            ((TextView) autoStartSubGroup.findViewById(R.id.text1)).setText(R.string.enable_auto_start_feature);
        }
        ((TextView) autoStartSubGroup.findViewById(R.id.text2)).setText(R.string.enable_auto_start_feature_description);
        autoStartSubGroup.findViewById(R.id.setting_btn).setOnClickListener(new CheckboxRowClickListener(8, activity));
        autoStartSubGroup.setOnClickListener(new CheckboxRowClickListener(8, activity));
    }

    /**
     * Optional counterpart of showAutoStartNecessary; here the settings button and the row body
     * get different listener types.
     */
    public final void showAutoStartOptional() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (autoStartGroup == null)
            autoStartGroup = rootView.findViewById(R.id.auto_start_optional_group);
        View group = autoStartGroup;
        group.setVisibility(View.VISIBLE);
        if (RomPermissionUtils.isHuawei((activity))) {
            ((TextView) group.findViewById(R.id.text1)).setText(R.string.enable_auto_start_feature_huawei);
        } else {
            ((TextView) group.findViewById(R.id.text1)).setText(R.string.enable_auto_start_feature);
        }
        ((TextView) group.findViewById(R.id.text2)).setText(R.string.enable_auto_start_feature_description);
        // Unlike the necessary row, it does not force the settings button visible, so the layout's
        // default visibility applies.
        group.findViewById(R.id.setting_btn).setOnClickListener(new SettingsClickListener(11, activity));
        group.setOnClickListener(new ClockSevenClickListener(8, activity));
    }

    /**
     * Fills the background pop-up row. It returns early when the fragment is not attached or has
     * no activity, and then leaves inBackgroundGroup null.
     */
    public final void showPopupInBackground() {
        if (!isAdded())
            return;
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (inBackgroundGroup == null)
            inBackgroundGroup = rootView.findViewById(R.id.pop_up_window_in_background_group);
        View popupGroup = inBackgroundGroup;
        popupGroup.setVisibility(View.VISIBLE);
        ((TextView) popupGroup.findViewById(R.id.text1)).setText(R.string.start_ui_in_background);
        ((TextView) popupGroup.findViewById(R.id.text2)).setText(R.string.start_ui_in_background_description);
        boolean performAction = false;

        // When the op state is readable, the row shows a switch or a done mark; otherwise it shows
        // a settings button.
        if (popupSupported) {
            popupGroup.findViewById(R.id.setting_btn).setVisibility(View.GONE);
            // Granted only when the op state equals AppOpsManager.MODE_ALLOWED.
            boolean checked = RomPermissionUtils.getXiaomiOpState(activity)
                    == AppOpsManager.MODE_ALLOWED;
            SLSwitchBox checkbox = (SLSwitchBox) popupGroup.findViewById(R.id.checkbox);
            ImageView imageView = (ImageView) popupGroup.findViewById(R.id.label_done);
            if (checked) {
                // The third argument is the fallback colour used when the theme has no
                // colorPrimary.
                int colorPrimary = MaterialColors.getColor(activity,
                        R.attr.colorPrimary, -16776961);
                imageView.getDrawable()
                        .setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
                imageView.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(false);
                performAction = true;
            }
        } else {
            popupGroup.findViewById(R.id.setting_btn).setVisibility(View.VISIBLE);
            popupGroup.findViewById(R.id.checkbox).setVisibility(View.GONE);
            performAction = true;
        }

        // Only rows that are not granted, or whose state is unreadable, stay clickable; a granted
        // row has its listener removed.
        if (performAction) {
            popupGroup.setOnClickListener(new PermissionClickListener(this, activity, 1));
        } else {
            popupGroup.setOnClickListener(null);
        }
    }

    /**
     * Configures title, content, buttons and rows before the dialog is built. getActivity() is
     * used without a null check for the inflate, so the fragment must be attached here.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults: without arguments, source stays -1 and launchIconChooser stays false.
        if (getArguments() != null) {
            source = getArguments().getInt("source", -1);
            launchIconChooser = getArguments().getBoolean("launch_icon_chooser", false);
        }
        FragmentActivity activity = getActivity();
        // Inflated with no parent and handed to the base class as contentView.
        rootView = activity.getLayoutInflater().inflate(R.layout.dialog_main_floating_permission_request, null);
        // The notification source gets its own title; every other source shares one.
        if (source == PermissionRequestDialog.SOURCE_FROM_NOTIFICATION) {
            titleResId = R.string.msg_request_permission;
        } else {
            titleResId = R.string.manual_settings_description;
        }
        contentView = rootView;

        // The positive button is labelled cancel, and the negative button carries the forward
        // action (next step or OK).
        if (launchIconChooser) {
            positiveListener = new ActionDispatcher(16, this);
            positiveTextResId = android.R.string.cancel;
            setNegativeButton(R.string.next_step, new ModeSelectionListener(this, activity), true);
        } else if (source == PermissionRequestDialog.SOURCE_FROM_NOTIFICATION) {
            positiveListener = new DialogInstallListener(this, 4, activity);
            positiveTextResId = android.R.string.cancel;
            setNegativeButton(R.string.next_step, new NextStepListener(this, 10, activity), true);
        } else if (source == PermissionRequestDialog.SOURCE_FROM_DETAIL_SETTING) {
            positiveListener = new MultiTaskCallback(12, this);
            positiveTextResId = android.R.string.cancel;
            setNegativeButton(android.R.string.ok, new ConfirmListener(this, activity), true);
        } else {
            // Default path, including the widget and app-entrance sources: only the negative OK
            // button is set here, and the positive button keeps the base-class defaults.
            setNegativeButton(android.R.string.ok, new MultiCallbackAdapter(16, this), true);
        }
        // Probes run once per creation. Later changes to these abilities are not seen, while the
        // grant states are read again by the show methods and refreshHeaders.
        if (source == SOURCE_FROM_WIDGET) {
            needsAutoStart = RomPermissionUtils.hasAutoStartIntent(activity);
            needsBatteryOpt = RomPermissionUtils.getIgnoreBatteryOptimizationIntent(activity) != null;
            needsBackgroundPopup = RomPermissionUtils.hasMiuiPermissionIntent(activity);
            popupSupported = RomPermissionUtils.getXiaomiOpState(activity) != -1;
        } else if (source == SOURCE_FROM_APP_ENTRANCE) {
            needsShortcutPermission = RomPermissionUtils.hasAutoStartPermissionPage(activity);
            shortcutSupported = RomPermissionUtils.getShortcutPermissionStatus(activity) != -1;
        } else if (source == SOURCE_FROM_NOTIFICATION) {
            needsAutoStart = RomPermissionUtils.hasAutoStartIntent(activity);
        } else if (source == SOURCE_FROM_DETAIL_SETTING) {
            needsAutoStart = RomPermissionUtils.hasAutoStartIntent(activity);
            needsBatteryOpt = RomPermissionUtils.getIgnoreBatteryOptimizationIntent(activity) != null;
            needsBackgroundPopup = RomPermissionUtils.hasMiuiPermissionIntent(activity);
            popupSupported = RomPermissionUtils.getXiaomiOpState(activity) != -1;
        }
        // Rows are built only when an activity is attached.
        FragmentActivity activity2 = getActivity();
        if (activity2 != null) {
            // showAutoStart records that at least one required row was shown and drives the
            // necessary header; isOptional does the same for the optional header.
            boolean showAutoStart = false;
            boolean isOptional = false;
            if (source == SOURCE_FROM_WIDGET) {
                // The overlay row is added only while the permission is missing; a granted
                // permission adds no row here.
                if (!RomPermissionUtils.canDrawOverlaysCompat(activity2)) {
                    // required
                    showDrawOverlays();
                    showAutoStart = true;
                }
                if (needsBackgroundPopup) {
                    if (RomPermissionUtils.getXiaomiOpState(activity2) != AppOpsManager.MODE_ALLOWED) {
                        // required
                        showPopupInBackground();
                        showAutoStart = true;
                    }
                }
                if (RomPermissionUtils.isXiaomi(activity2) && needsAutoStart) {
                    // required on Xiaomi
                    showAutoStartNecessary();
                    showAutoStart = true;
                }
                // The row text is formatted with the shortcut name from AppUtils. The settings
                // button and the row body get different listeners.
                if (RomPermissionUtils.getBoostLockedAppIntent(activity2) != null) {
                    // required
                    View boostLockedGroup = rootView.findViewById(R.id.boost_locked_group);
                    boostLockedGroup.setVisibility(View.VISIBLE);
                    String format = String.
                            format(Locale.getDefault(), getString(R.string.mi_locked_app),
                                    AppUtils.getShortcutName());
                    ((TextView) boostLockedGroup.findViewById(R.id.text1)).setText(format);
                    boostLockedGroup
                            .findViewById(R.id.setting_btn)
                            .setOnClickListener(new DispatchClickListener(7, activity2));
                    boostLockedGroup.setOnClickListener(
                            new MultiActionClickListener4(4, activity2));
                    showAutoStart = true;
                }
                // On API 30 and above, battery optimization is a required row; below that it is
                // optional. Example: overlays missing and battery optimization still active on API
                // 30 give two required rows and one necessary header, while on API 29 the battery
                // row moves under the optional header.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (needsBatteryOpt && !RomPermissionUtils.isIgnoringBatteryOptimizations(activity2)) {
                        // required
                        showBatteryOptNecessary(false);
                        showAutoStart = true;
                    }
                } else {
                    if (needsBatteryOpt && !RomPermissionUtils.isIgnoringBatteryOptimizations(activity2)) {
                        // optional
                        showBatteryOptOptional(false);
                        isOptional = true;
                    }
                }

                // Auto-start is required only when the vendor check passes; otherwise the same
                // setting is offered as optional.
                if (!RomPermissionUtils.isXiaomi(activity2) && needsAutoStart) {
                    // optional
                    showAutoStartOptional();
                    isOptional = true;
                }
            }

            // Same row set as the widget source, without the overlay row. The boost-locked row
            // forces its settings button visible, but only the row body gets a listener.
            if (source == SOURCE_FROM_DETAIL_SETTING) {
                if (needsBackgroundPopup) {
                    if (RomPermissionUtils.getXiaomiOpState(activity2) != AppOpsManager.MODE_ALLOWED) {
                        // required
                        showPopupInBackground();
                        showAutoStart = true;
                    }
                }
                if (RomPermissionUtils.isXiaomi(activity2) && needsAutoStart) {
                    // required on Xiaomi
                    showAutoStartNecessary();
                    showAutoStart = true;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (needsBatteryOpt && !RomPermissionUtils.isIgnoringBatteryOptimizations(activity2)) {
                        // required
                        showBatteryOptNecessary(false);
                        showAutoStart = true;
                    }
                } else {
                    if (needsBatteryOpt && !RomPermissionUtils.isIgnoringBatteryOptimizations(activity2)) {
                        // optional
                        showBatteryOptOptional(false);
                        isOptional = true;
                    }
                }

                if (RomPermissionUtils.getBoostLockedAppIntent(activity2) != null) {
                    View boostLockedGroup = rootView.findViewById(R.id.boost_locked_group);
                    boostLockedGroup.setVisibility(View.VISIBLE);
                    boostLockedGroup.findViewById(R.id.setting_btn).setVisibility(View.VISIBLE);
                    String format = String.
                            format(Locale.getDefault(), getString(R.string.mi_locked_app),
                                    AppUtils.getShortcutName());
                    ((TextView) boostLockedGroup.findViewById(R.id.text1)).setText(format);
                    boostLockedGroup.setOnClickListener(
                            new ClickDispatcher(7, activity2));
                    showAutoStart = true;
                }

                if (!RomPermissionUtils.isXiaomi(activity2) && needsAutoStart) {
                    // optional
                    showAutoStartOptional();
                    isOptional = true;
                }
            }

            // Example: a shortcut status of 0 with launchIconChooser true skips the row. The same
            // status with launchIconChooser false still shows it, where showHomeShortcut marks it
            // done.
            if (source == SOURCE_FROM_APP_ENTRANCE && needsShortcutPermission) {
                if (RomPermissionUtils.getShortcutPermissionStatus(activity2) != 0
                        || !launchIconChooser) {
                    // required
                    showHomeShortcut();
                    showAutoStart = true;
                }
            }

            if (source == SOURCE_FROM_NOTIFICATION
                    && needsAutoStart) {
                // required
                showAutoStartNecessary();
                showAutoStart = true;
            }

            // The header is revealed once, even when several required rows were added.
            if (showAutoStart) {
                showNecessaryHeader();
            }

            // The divider inside the optional header is made visible together with it.
            if (isOptional) {
                View heading = rootView.findViewById(R.id.header_optional);
                heading.setVisibility(View.VISIBLE);
                heading.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                ((TextView) heading.findViewById(R.id.text1)).setText(R.string.optional_setting);
            }

            // Sets the initial enabled state of the positive button; it may also add required rows
            // that were not shown above.
            refreshHeaders();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    /**
     * Runs when the user returns from a settings screen.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Each pending check is handed to a Handler with a 500 ms delay, so it runs after this
        // resume has finished.
        if (pendingShortcutCheck) {
            pendingShortcutCheck = false;
            new Handler().postDelayed(new androidx.activity.i_2(12, this), 500L);
        }
        if (pendingBatteryCheck) {
            pendingBatteryCheck = false;
            // On API 30 and above, the battery check is posted to the main looper with a different
            // task than on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        new androidx.activity.k_2(17, this), 500L);
            } else {
                new Handler().postDelayed(new ActionRunnable(19, this), 500L);
            }
        }
        if (pendingPopupCheck) {
            pendingPopupCheck = false;
            new Handler().postDelayed(new androidx.activity.b_2(15, this), 500L);
        }
        if (pendingAutoStartCheck) {
            pendingAutoStartCheck = false;
            new Handler().postDelayed(new androidx.appcompat.widget.j1_2(8, this), 500L);
        }
        // Re-evaluates the positive button right away, before the delayed checks run.
        refreshHeaders();
    }

    /**
     * Fills the overlay row and returns whether drawing over other apps is granted.
     */
    public final boolean showDrawOverlays() {
        if (!isAdded())
            return false;
        FragmentActivity activity = getActivity();
        if (activity == null)
            return false;
        if (drawOverlaysGroup == null)
            drawOverlaysGroup = rootView.findViewById(R.id.draw_overlays_group);
        View group = drawOverlaysGroup;
        TextView titleTv = group.findViewById(R.id.text1);
        titleTv.setText(R.string.display_over_other_apps);
        TextView approveTv = group.findViewById(R.id.text2);
        approveTv.setText(R.string.display_over_other_apps_description);

        group.setVisibility(View.VISIBLE);
        boolean granted = RomPermissionUtils.canDrawOverlaysCompat(activity);
        SLSwitchBox checkbox = (SLSwitchBox) group.findViewById(R.id.checkbox);
        ImageView imageView = (ImageView) group.findViewById(R.id.label_done);
        if (granted) {
            int colorPrimary = MaterialColors.getColor(activity,
                    R.attr.colorPrimary, -16776961);
            imageView.getDrawable()
                    .setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
            imageView.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
            // Once granted, the row stops reacting to taps.
            group.setOnClickListener(null);
        } else {
            imageView.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            // granted is false on this branch, so the switch is always left unchecked.
            checkbox.setChecked(granted);
            group.setOnClickListener(new FingerprintClickListener(this, 3, activity));
        }
        // drawOverlaysGroup is already assigned here, so the nested refreshHeaders skips its "call
        // once" branch and does not loop back into this method.
        refreshHeaders();
        return granted;
    }

    /**
     * Can be called repeatedly; each call only re-applies visibility, text and colour.
     */
    public final void showNecessaryHeader() {
        View rootHeading = rootView.findViewById(R.id.header_necessary);
        rootHeading.setVisibility(View.VISIBLE);
        TextView tv = (TextView) rootHeading.findViewById(R.id.text1);
        tv.setText(R.string.necessary_setting);
        // Colours the header with the theme's colorError, or the given fallback when the attribute
        // is missing.
        int colorError = MaterialColors.getColor(getContext(),
                R.attr.colorError, -16776961);
        tv.setTextColor(colorError);
    }

    /**
     * Fills the home-shortcut row. A shortcut status of 0 counts as granted, matching onCreate and
     * refreshHeaders.
     */
    public final void showHomeShortcut() {
        if (!isAdded())
            return;
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (homeShortcutsGroup == null)
            homeShortcutsGroup = rootView.findViewById(R.id.home_screen_shortcuts_group);
        View group = homeShortcutsGroup;
        TextView titleTv = (TextView) group.findViewById(R.id.text1);
        titleTv.setText(R.string.enable_home_shortcut);
        TextView approveTv = group.findViewById(R.id.text2);
        approveTv.setText(R.string.enable_home_shortcut_description);

        group.setVisibility(View.VISIBLE);
        boolean performAction = false;

        // When the status is readable, the row shows a switch or a done mark; otherwise it shows a
        // settings button, like the pop-up row.
        if (shortcutSupported) {
            group.findViewById(R.id.setting_btn).setVisibility(View.GONE);
            boolean checked = RomPermissionUtils.getShortcutPermissionStatus(activity)
                    == 0;
            SLSwitchBox checkbox = (SLSwitchBox) group.findViewById(R.id.checkbox);
            ImageView imageView = (ImageView) group.findViewById(R.id.label_done);
            if (checked) {
                int colorPrimary = MaterialColors.getColor(activity,
                        R.attr.colorPrimary, -16776961);
                imageView.getDrawable()
                        .setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
                imageView.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(false);
                performAction = true;
            }
        } else {
            group.findViewById(R.id.setting_btn).setVisibility(View.VISIBLE);
            group.findViewById(R.id.checkbox).setVisibility(View.GONE);
            performAction = true;
        }

        // Only rows that are not granted, or whose status is unreadable, keep a click listener.
        if (performAction)
            group.setOnClickListener(new HomeShortcutPermissionClickListener(this, activity));
        else
            group.setOnClickListener(null);
    }

    /**
     * Fills the required battery-optimization row; it is granted when the app is ignoring battery
     * optimizations.
     */
    public final void showBatteryOptNecessary(boolean liveChecking) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (batteryOptGroup == null)
            batteryOptGroup = rootView.findViewById(R.id.battery_opt_necessary_group);
        View group = batteryOptGroup;
        group.setVisibility(View.VISIBLE);
        group.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
        ((TextView) group.findViewById(R.id.text1)).setText(R.string.avoid_function_fail);
        ((TextView) group.findViewById(R.id.text2)).setText(R.string.turn_off_battery_opt);
        // Read fresh on every call, so repeat calls show the current state.
        boolean checked = RomPermissionUtils.isIgnoringBatteryOptimizations(activity);
        SLSwitchBox checkbox = (SLSwitchBox) group.findViewById(R.id.checkbox);
        ImageView imageView = (ImageView) group.findViewById(R.id.label_done);
        if (checked) {
            int colorPrimary = MaterialColors.getColor(activity,
                    R.attr.colorPrimary, -16776961);
            imageView.getDrawable()
                    .setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
            imageView.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
            group.setOnClickListener(null);
        } else {
            imageView.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            // With liveChecking, the switch is written only when its state differs. Here checked
            // is always false, so that means only when the switch is currently on.
            if (liveChecking) {
                if (checked != checkbox.isChecked()) {
                    checkbox.setChecked(checked);
                }
            } else {
                checkbox.setChecked(checked);
            }
            group.setOnClickListener(new MultiActionClickListener(this, 2, activity));
        }
    }

    /**
     * Optional variant: it adds an isAdded guard and uses a different layout row and listener, but
     * otherwise matches showBatteryOptNecessary.
     */
    public final void showBatteryOptOptional(boolean liveChecking) {
        if (!isAdded())
            return;
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (batteryOptGroup == null)
            batteryOptGroup = rootView.findViewById(R.id.battery_opt_optional_group);
        View group = batteryOptGroup;
        group.setVisibility(View.VISIBLE);
        group.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
        ((TextView) group.findViewById(R.id.text1)).setText(R.string.avoid_function_fail);
        ((TextView) group.findViewById(R.id.text2)).setText(R.string.turn_off_battery_opt);
        boolean checked = RomPermissionUtils.isIgnoringBatteryOptimizations(activity);
        SLSwitchBox checkbox = (SLSwitchBox) group.findViewById(R.id.checkbox);
        ImageView imageView = (ImageView) group.findViewById(R.id.label_done);
        if (checked) {
            int colorPrimary = MaterialColors.getColor(activity,
                    R.attr.colorPrimary, -16776961);
            imageView.getDrawable()
                    .setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
            imageView.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
            group.setOnClickListener(null);
        } else {
            imageView.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            if (liveChecking) {
                if (checked != checkbox.isChecked()) {
                    checkbox.setChecked(checked);
                }
            } else {
                checkbox.setChecked(checked);
            }
            // The listener receives this fragment, the activity and 1.
            group.setOnClickListener(new ActionClickListener6(this, activity, 1));
        }
    }

    /**
     * Enables the positive button only when every required setting for the source is granted. It
     * also adds a required row, with the necessary header, the first time a missing setting has no
     * row yet.
     */
    public final void refreshHeaders() {
        boolean shouldEnablePositive = false;
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (source == SOURCE_FROM_WIDGET) {
            shouldEnablePositive = true;
            // Only checked when the pop-up state is readable; an unreadable state never blocks the
            // button.
            if (needsBackgroundPopup && popupSupported) {
                if (RomPermissionUtils.getXiaomiOpState(activity) != AppOpsManager.MODE_ALLOWED) {
                    shouldEnablePositive = false;
                    // Adds the pop-up row only if it was never shown; a row already on screen is
                    // not refreshed here.
                    if (inBackgroundGroup == null) {
                        showPopupInBackground();
                        showNecessaryHeader();
                    }
                }
            }
            if (!RomPermissionUtils.canDrawOverlaysCompat(activity)) {
                shouldEnablePositive = false;
                // Example: overlays granted when the dialog opened but revoked before a resume.
                // The row was never created, so it is added now and the button is disabled.
                if (drawOverlaysGroup == null) {
                    // call once
                    showDrawOverlays();
                    showNecessaryHeader();
                }
            }
        } else if (source == SOURCE_FROM_APP_ENTRANCE) {
            shouldEnablePositive = true;
            // Example: a shortcut status of 1 disables the button, while 0 enables it. When the
            // status is unreadable (shortcutSupported false), the button is never blocked.
            if (needsShortcutPermission && shortcutSupported
                    && RomPermissionUtils.getShortcutPermissionStatus(activity)
                    != 0) {
                shouldEnablePositive = false;
                if (homeShortcutsGroup == null) {
                    // call once
                    showHomeShortcut();
                    showNecessaryHeader();
                }
            }
        } else {
            // Notification, detail-setting and unknown sources never block the positive button.
            shouldEnablePositive = true;
        }
        setPositiveEnabled(shouldEnablePositive);
    }

    /**
     * The source codes are not contiguous. DEFAULT_SOURCE (0) matches none of them, so it takes
     * the default path everywhere.
     */
    public static final int SOURCE_FROM_WIDGET = 3;
    public static final int SOURCE_FROM_APP_ENTRANCE = 1;
    public static final int SOURCE_FROM_NOTIFICATION = 4;
    public static final int SOURCE_FROM_DETAIL_SETTING = 5;
}
