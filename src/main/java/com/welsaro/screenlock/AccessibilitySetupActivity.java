/*
 * Shows a transparent activity that leads the user to turn an accessibility service on, off or
 * back on through dialogs. The two static launchers pack the service name, class name and flags
 * into intent extras, and onCreate copies those extras into fields. onCreate then chooses one
 * dialog: the disable prompt, a path for when a stored preference shows the service was not turned
 * off normally, a one-time usage declaration, or the plain setup prompt built by
 * showServiceDialog. showServiceDialog reads the same fields, so onCreate must fill them before it
 * runs. Button and cancel actions go to numbered callback objects that are given this activity.
 */
package com.welsaro.screenlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;

import app.accessibility.RomPermissionUtils;
import app.camera.ActionDispatcher;
import app.camera.CallbackAdapter;
import app.camera.MultiCallback;
import app.camera.MultiCallback2;
import app.camera.MultiCallbackAdapter;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.dispatch2.CallbackDispatcher;
import app.base.BaseDialogFragment;
import app.base.ItemClickListener;
import app.ui.ActivityResultListener;
import app.ui.BaseActivity;
import app.ui.PermissionRequestDialog;
import app.util.AppUtils;
import app.util.AppSettings;

import java.util.Locale;

public class AccessibilitySetupActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Defaults to 1, and several branches act only when it is 1. Neither launcher puts a
     * "service_type" extra, so it stays 1 for both of them.
     */
    public int serviceType = 1;
    public String serviceName;
    public String serviceClassName;
    public String featureName;
    public boolean resetServiceTip;
    public boolean requestDisableService;
    public boolean unexpectedDisable;
    public ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Does nothing when context is null. NEW_TASK lets a non-activity context start the activity,
     * and CLEAR_TOP reuses an instance already in the task instead of stacking a second one.
     */
    public static void start(Context context, String serviceName, String serviceClassName, boolean unexpectedDisable, String featureName) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AccessibilitySetupActivity.class);
        intent.putExtra("service_name", serviceName);
        intent.putExtra("unexpected_disable", unexpectedDisable);
        intent.putExtra("service_class_name", serviceClassName);
        intent.putExtra("feature_name", featureName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Always marks the launch as unexpected and asks for the reset wording. No feature name is
     * put, so featureName stays null and showServiceDialog sets no custom title text. The launch
     * goes through AppUtils.startActivityOrSend with request code 1000.
     */
    public static void startForResult(Context context, String serviceName, String serviceClassName) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AccessibilitySetupActivity.class);
        intent.putExtra("service_name", serviceName);
        intent.putExtra("unexpected_disable", true);
        intent.putExtra("service_class_name", serviceClassName);
        intent.putExtra("reset_service_tip", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppUtils.startActivityOrSend(context, intent, 1000, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to type 1 and to false for each flag; the string fields
            // stay null.
            serviceType = intent.getIntExtra("service_type", 1);
            serviceName = intent.getStringExtra("service_name");
            serviceClassName = intent.getStringExtra("service_class_name");
            resetServiceTip = intent.getBooleanExtra("reset_service_tip", false);
            requestDisableService = intent.getBooleanExtra("request_disable_service", false);
            unexpectedDisable = intent.getBooleanExtra("unexpected_disable", false);
            featureName = intent.getStringExtra("feature_name");
        }

        // AndroidX requires result launchers to be registered before the activity is started,
        // which is why this happens in onCreate and not later.
        resultLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultListener(this));

        // A disable request skips the stored-state check and the declaration and goes straight to
        // the service dialog.
        if (requestDisableService) {
            showServiceDialog();
        } else {
            // Check whether accidentally disable the service
            boolean accidentallyDisable = false;
            // The preference defaults to true, so a missing value never counts as an accidental
            // disable. Only service type 1 is checked.
            if (serviceType == 1 && !getSharedPreferences("AccessibilitySetting", MODE_PRIVATE).getBoolean("IsNormalDisabled", true)) {
                accidentallyDisable = true;
            }

            if (accidentallyDisable) {
                // On Xiaomi devices where PermissionRequestDialog.isRequirementMet(4) holds,
                // permission dialog 4 is shown instead. With device admin active, the normal
                // service dialog is used. Otherwise an admin explanation dialog offers FAQ and
                // go-to-setting buttons.
                if (RomPermissionUtils.isXiaomi(this)
                        && PermissionRequestDialog.isRequirementMet(4)) {
                    PermissionRequestDialog.newInstance(getSupportFragmentManager(), 4, false);
                } else if (AppUtils.isDeviceAdminActive()) {
                    showServiceDialog();
                } else {
                    BaseDialogFragment builder = new BaseDialogFragment();
                    builder.titleResId = R.string.msg_acc_stop_unexpected_title;
                    builder.messageResId = R.string.msg_acc_stop_unexpected_admin_message;
                    builder.setCancelable(true);
                    builder.positiveListener = new ItemClickListener(7, this);
                    builder.positiveTextResId = R.string.faq;
                    builder.setNegativeButton(R.string.dlg_nv_btn_go_to_setting, new MultiCallbackAdapter(3, this), true);
                    builder.show(getSupportFragmentManager(), "admin dlg");
                }
                // Stores true after whichever of the three dialogs was chosen, so the next launch
                // skips this branch unless the preference is set back to false.
                AppAccessibilityService.setNormalDisabled(this, true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && serviceType == 1
                    && !AppSettings.getInstance().prefs.getBoolean("AppAccServiceUserAgree", false)) {
                // The declaration appears on API 24 and later for type 1 until the user-agree
                // preference is true. The action labels are joined by a single backslash ("\\" in
                // source), for example lock\home\back, and the last label has no trailing
                // separator.
                String actions = "";
                actions += getString(R.string.lock) + "\\";
                actions += getString(R.string.boom_menu_home) + "\\";
                actions += getString(R.string.boom_menu_back) + "\\";
                actions += getString(R.string.boom_menu_recent_apps) + "\\";
                actions += getString(R.string.boom_menu_notification) + "\\";
                actions += getString(R.string.boom_menu_last_app) + "\\";
                actions += getString(R.string.boom_menu_split_screen) + "\\";
                actions += getString(R.string.boom_menu_capture) + "\\";
                actions += getString(R.string.boom_menu_hide_floating_button);

                // The message is built as the title line, three " - " bullet lines, a blank line,
                // and then the closing text with the agree and disagree button labels filled in.
                String message = getString(R.string.acc_service_declaration_title) + "\n";
                message += String.format(Locale.getDefault(), " - %s", getString(R.string.acc_service_declaration_turn_off_lock_screen)) + "\n";
                message += String.format(Locale.getDefault(), " - %s", getString(R.string.acc_service_declaration_foreground_app_pkg_name)) + "\n";
                message += String.format(Locale.getDefault(), " - %s", getString(R.string.acc_service_declaration_perform_action, actions)) + "\n";
                message += "\n";

                message += getString(R.string.acc_service_declaration_content, getString(R.string.declaration_agree), getString(R.string.declaration_disagree));

                BaseDialogFragment builder = new BaseDialogFragment();
                builder.titleResId = R.string.acc_service_declaration;
                builder.messageText = message;
                builder.setCancelable(true);
                // Agree is on the negative button and disagree is on the positive button.
                // Cancelling goes to a separate ActivityResultListener for this activity.
                builder.setNegativeButton(R.string.declaration_agree, new MultiCallback(11, this), true);
                builder.positiveListener = new MultiCallback2(8, this);
                builder.positiveTextResId = R.string.declaration_disagree;
                builder.cancelListener = new ActivityResultListener(this);
                builder.show(getSupportFragmentManager(), "acc service declaration dialog");
            } else {
                showServiceDialog();
            }
        }
        // Every branch reaches this line, so the content view is set whichever dialog was chosen.
        setContentView(R.layout.activity_transparent);
    }

    /**
     * Picks the wording in priority order: disable request, then reset tip, then unexpected stop
     * (type 1 only), then the plain enable text. Each wording is formatted with serviceName.
     */
    public final void showServiceDialog() {
        BaseDialogFragment builder = new BaseDialogFragment();
        SpannableStringBuilder dialogMessage = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(featureName)) {
            builder.titleText = featureName;
        }

        if (requestDisableService) {
            dialogMessage.append(getString(R.string.disable_accessibility_service_description, serviceName));
        } else if (resetServiceTip) {
            dialogMessage.append(getString(R.string.reset_accessibility_service_description, serviceName));
        } else if (serviceType == 1 && unexpectedDisable) {
            builder.titleResId = R.string.msg_acc_stop_unexpected_title;
            dialogMessage.append(getString(R.string.msg_acc_stop_unexpected_message, serviceName));
        } else {
            dialogMessage.append(getString(R.string.enable_accessibility_service_description, serviceName));
        }

        try {
            // Colours the text between the first and last double quote. For Turn on "Foo", the
            // quote at index 8 gives firstIndex 9 and the quote at 12 gives lastIndex 12, which
            // covers Foo. With no quote, lastIndex is -1 and the guard skips the span. With one
            // quote, firstIndex is past lastIndex, so setSpan throws and the catch leaves the text
            // plain.
            int firstIndex = dialogMessage.toString().indexOf("\"") + 1;
            int lastIndex = dialogMessage.toString().lastIndexOf("\"");

            if (lastIndex != -1 && firstIndex != lastIndex) {
                // If the theme does not resolve colorPrimary, MaterialColors falls back to
                // Color.BLUE.
                dialogMessage.setSpan(new ForegroundColorSpan(MaterialColors.getColor(this, R.attr.colorPrimary, Color.BLUE)), firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } }catch (Exception e) {
        }

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View checkboxView = inflater.inflate(R.layout.dialog_main_content_checkbox, null, false);
        checkboxView.findViewById(R.id.checkbox_group).setVisibility(View.GONE);

        String accServiceTitle = null;

        // Reads the system Settings heading for installed accessibility services so the hint names
        // the real menu path. Samsung devices try two Samsung accessibility strings and then the
        // stock settings string. Other devices try only the stock string.
        if (RomPermissionUtils.isSamsung(this)) {
            accServiceTitle = RomPermissionUtils.getStringFromPackage(this, "com.samsung.accessibility"
                    , "com.samsung.accessibility:string/installed_services");
            if (TextUtils.isEmpty(accServiceTitle)) {
                accServiceTitle = RomPermissionUtils.getStringFromPackage(this, "com.samsung.accessibility"
                        , "com.samsung.accessibility:string/installed_apps");
                if (TextUtils.isEmpty(accServiceTitle)) {
                    accServiceTitle = RomPermissionUtils.getStringFromPackage(this, "com.android.settings"
                            , "com.android.settings:string/user_installed_services_category_title");
                }
            }
        } else {
            accServiceTitle = RomPermissionUtils.getStringFromPackage(this, "com.android.settings"
                    , "com.android.settings:string/user_installed_services_category_title");
        }

        // After a blank line, appends a line such as "<heading> → <service name>" and colours the
        // whole line. This is skipped when no heading was found.
        if (!TextUtils.isEmpty(accServiceTitle)) {
            dialogMessage.append("\n\n");
            int startIndex = dialogMessage.length();
            String message = String.format(Locale.getDefault(), "%1$s \u2192 %2$s", accServiceTitle, serviceName);
            dialogMessage.append(message);
            int endIndex = dialogMessage.length();
            dialogMessage.setSpan(new ForegroundColorSpan(MaterialColors.getColor(this, R.attr.colorPrimary, Color.BLUE)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        builder.messageSpannable = dialogMessage;
        builder.setCancelable(true);
        // The FAQ positive button is added only in the reset and unexpected cases. The
        // go-to-setting negative button and the cancel action are always set.
        if (resetServiceTip || unexpectedDisable) {
            builder.positiveListener = new CallbackAdapter(7, this);
            builder.positiveTextResId = R.string.faq;
        }
        builder.setNegativeButton(R.string.dlg_nv_btn_go_to_setting, new ActionDispatcher(6, this), true);
        builder.cancelListener = new CallbackDispatcher(5, this);
        builder.show(getSupportFragmentManager(), "acc dialog");
    }

}
