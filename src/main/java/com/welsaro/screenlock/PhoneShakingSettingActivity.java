/*
 * Settings screen for the phone-shake feature, built as a ListView whose rows are chosen by string
 * tags in items: the action, an ad space, the sensitivity and an end spacer. ItemAdapter builds
 * each row from its tag and fills its second line from stored settings. The action is stored as
 * BoomMenuItem JSON under "shakePhone" in the "FloatingButtonAction" preferences.
 * openActionChooser launches a chooser, and onActivityResult writes the chosen item back and
 * refreshes the row found by its tag. Sensitivity is an int under "ShakePhoneSensitivity" (default
 * 1); updateSensitivityText compares it with savedSensitivity to signal ShakePhoneService when it
 * changes.
 */
package com.welsaro.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.DebugLog;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import app.base.BaseDialogFragment;
import dialog.DialogFactory;
import app.camera.DispatchTask;
import app.camera.MultiModeHandler;
import app.base.ItemClickListener;
import app.accessibility.SharedPrefs;
import app.ui.BaseActivity;
import app.ui.BoomMenuChooserActivity;
import app.ui.SettingItemClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("Registered")
public class PhoneShakingSettingActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds the last sensitivity value seen. It is set in onCreate and updated by
     * updateSensitivityText, so the service is signalled once per change.
     */
    public int savedSensitivity;

    //List View
    public ListView listView;
    public ItemAdapter adapter;
    /**
     * The order here sets the row order. getView and isEnabled look rows up by index, and the same
     * strings become view tags for findViewWithTag.
     */
    public final ArrayList<String> items = new ArrayList<>();
    public final SettingItemClickListener itemClickListener =
            new SettingItemClickListener(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listview_base);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable =
                    new ColorDrawable(MaterialColors.getColor(this, R.attr.colorSurface,
                            Color.RED));
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        listView = findViewById(R.id.listview);

        items.add("ACTION");
        items.add("AD_SPACE");
        items.add("SENSITIVITY");
        items.add("FAKE_ITEM_END");

        adapter = new ItemAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The default of 1 matches the fallback used everywhere this key is read.
        savedSensitivity = AppSettings.getInstance().prefs.getInt("ShakePhoneSensitivity", 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once listView is null, onActivityResult skips refreshing the action row.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }

    @Override
    public final String getScreenName() {
        return "PhoneShakingSetting";
    }

    //region Feature Action

    public void onActionSelected(String buttonId) {
        // override by subclass
    }

    /**
     * Request code used by openActionChooser and matched in onActivityResult.
     */
    public static final int REQUEST_ACTION_CHOOSER = 4000;

    /**
     * Loads the current shake action so the chooser can preselect it. Empty or missing JSON falls
     * back to BoomMenuItem.fromCustomId(-1, 14), the same default that updateActionText shows.
     */
    public void openActionChooser() {
        SharedPrefs prefs = new SharedPrefs(this, "FloatingButtonAction");

        String customBtnId = "shakePhone";
        String boomButtonJson = prefs.getString(customBtnId, "");

        BoomMenuItem choiceItem = TextUtils.isEmpty(boomButtonJson) ?
                BoomMenuItem.fromCustomId(-1, 14) :
                BoomMenuItem.fromJson(boomButtonJson);
        // onActivityResult saves the result only when its action_type extra equals the 2011 passed
        // here.
        BoomMenuChooserActivity.launchChooserWithItem(this, 13,
                2011, REQUEST_ACTION_CHOOSER, choiceItem);
    }

    @Override
    public final void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ACTION_CHOOSER) {
            // Nothing is saved unless the result is RESULT_OK with data, a non-null item and an
            // action_type other than -1.
            if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                final BoomMenuItem boomMenuItem = (BoomMenuItem) data.getParcelableExtra("boomMenuItem");
                int boomMenuKey = data.getIntExtra("action_type", -1);
                if (boomMenuItem == null || boomMenuKey == -1) {
                    DebugLog.log("f", "onActivityResult REQUEST_ACTION_CHOOSER boomMenuItem == null");
                    return;
                }
                // Any other action_type is dropped without logging.
                if (boomMenuKey == 2011) {
                    String customBtnId = "shakePhone";
                    SharedPreferences prefs = getSharedPreferences("FloatingButtonAction",
                            Context.MODE_PRIVATE);
                    String buttonJson = boomMenuItem.toJson().toString();
                    // apply updates the in-memory preferences at once, so updateActionText reads
                    // the new value right away.
                    prefs.edit().putString(customBtnId, buttonJson).apply();

                    if (listView != null) {
                        // Finds the action row by the tag set in getView. If that row is not on
                        // screen, nothing is found and the row gets the new text the next time it
                        // is built.
                        View view = listView.findViewWithTag("ACTION");
                        if (view != null) {
                            updateActionText(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers low, medium and high as indexes 0, 1 and 2, which match the values
     * updateSensitivityText maps.
     */
    public void showSensitivityDialog() {
        // This local list shadows the items field, so the settings rows are untouched.
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.sensitivity_low));
        items.add(getString(R.string.sensitivity_medium));
        items.add(getString(R.string.sensitivity_high));
        final int checkedItem = AppSettings.getInstance().prefs.getInt("ShakePhoneSensitivity", 1);
        BaseDialogFragment dialog = DialogFactory.createDialog(true);
        CharSequence[] array = items.toArray(new String[0]);
        // A stored -1 preselects index 0 (low); any other stored value is passed unchanged.
        dialog.setItems(array, checkedItem == -1 ? 0 : checkedItem,
                new ItemClickListener(17, this));
        dialog.titleResId = R.string.phone_shake_sensitivity;
        dialog.positiveListener = new MultiModeHandler(7);
        dialog.positiveTextResId = R.string.dlg_nv_btn_close;
        dialog.showSafely(getSupportFragmentManager(), "shake sensitivity dlg");
    }

    //endregion Feature Action

    public final void updateActionText(View view) {
        // Uses the same key and default as openActionChooser, so the row shows what the chooser
        // would preselect.
        SharedPreferences pref = getSharedPreferences("FloatingButtonAction",
                Context.MODE_PRIVATE);
        String json = pref.getString("shakePhone", "");
        BoomMenuItem item = TextUtils.isEmpty(json) ?
                BoomMenuItem.fromCustomId(-1, 14) : BoomMenuItem.fromJson(json);
        TextView textView = view.findViewById(R.id.text2);
        // For customId 34 the row shows the open-website string with the item's class name in
        // parentheses; every other item shows its label.
        if (item.customId == 34) {
            textView.setText(String.format(Locale.getDefault(), "%1$s (%2$s)",
                    getString(R.string.boom_menu_open_website), item.getClassName()));
        } else {
            textView.setText(item.getLabel());
        }
    }

    /**
     * Besides setting the row text, this is where a changed sensitivity reaches the service,
     * because it runs each time the sensitivity row is built.
     */
    public final void updateSensitivityText(View view) {
        TextView textView = view.findViewById(R.id.text2);

        final int sensitivity = AppSettings.getInstance().prefs.getInt("ShakePhoneSensitivity", 1);
        // Acts only when the value differs from the last one seen, for example 1 becoming 2. The
        // service is signalled only if shaking is enabled, but savedSensitivity is updated either
        // way.
        if (savedSensitivity != sensitivity) {
            if (AppSettings.getInstance().isShakePhoneEnabled()) {
                // A running service is sent RESET_SERVICE; a stopped one is started with
                // ENABLE_SERVICE.
                if (AppUtils.isServiceRunning(this, ShakePhoneService.class)) {
                    Intent intent = new Intent(this, ShakePhoneService.class);
                    intent.setAction("com.welsaro.floatingbuttonShakePhoneService.action.RESET_SERVICE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                } else {
                    Intent intent = new Intent(this, ShakePhoneService.class);
                    intent.setAction("com.welsaro.floatingbuttonShakePhoneService.action.ENABLE_SERVICE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }
            savedSensitivity = sensitivity;
        }
        // 1 maps to medium, 2 to high, and any other value, including 0 and -1, to low.
        if (sensitivity == 1) {
            textView.setText(R.string.sensitivity_medium);
        } else if (sensitivity == 2) {
            textView.setText(R.string.sensitivity_high);
        } else {
            textView.setText(R.string.sensitivity_low);
        }
    }

    /**
     * Rows are inflated fresh on each getView call rather than reusing the passed-in view, so
     * their text reflects the current preferences. Only the ad space view is cached.
     */
    public final class ItemAdapter extends BaseAdapter {

        public final LayoutInflater inflater;
        public View adSpaceView;

        public ItemAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int i) {
            // Rows are identified by their position in items, not through getItem or getItemId.
            return null;
        }

        @Override
        public final long getItemId(int i) {
            return 0;
        }

        /**
         * Sets the first line and clears the second; callers fill in the second line afterwards.
         */
        public final ViewGroup createTwoLineItem(String text1and2) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext, null);
            //noinspection ConstantConditions
            ((TextView) viewGroup.findViewById(R.id.text1)).setText(text1and2);
            //noinspection ConstantConditions
            ((TextView) viewGroup.findViewById(R.id.text2)).setText("");
            return viewGroup;
        }

        @Override
        public final View getView(int position, View view, final ViewGroup parent) {
            final Resources res = getResources();
            final String tag = items.get(position);
            if (tag.equalsIgnoreCase("AD_SPACE")) {
                // The ad view is inflated once, and the same instance is returned for that row
                // every time.
                if (adSpaceView == null) {
                    adSpaceView = inflater.inflate(R.layout.ad_space, parent, false);
                }
                view = adSpaceView;
            } else if (tag.equalsIgnoreCase("FAKE_ITEM_END")) {
                view = inflater.inflate(R.layout.listview_item_space, parent, false);
            } else if (tag.equalsIgnoreCase("ACTION")) {
                String format = res.getString(R.string.shake_phone_action);
                view = createTwoLineItem(format);
                updateActionText(view);
            } else if (tag.equalsIgnoreCase("SENSITIVITY")) {
                String format = res.getString(R.string.phone_shake_sensitivity);
                view = createTwoLineItem(format);
                updateSensitivityText(view);
            } else {
                // An unrecognised tag yields a null row view.
                view = null;
            }

            if (view != null) {
                view.setTag(tag);

                // A DispatchTask carrying the tag is posted to the parent 5 ms after each row is
                // built.
                parent.postDelayed(new DispatchTask(PhoneShakingSettingActivity.this, 13, tag), 5);
            }
            return view;
        }

        @Override
        public final boolean isEnabled(int position) {
            // The end spacer is disabled so it cannot be clicked. All other rows, including the ad
            // space, are enabled.
            return !items.get(position).equalsIgnoreCase("FAKE_ITEM_END");
        }
    }
}
