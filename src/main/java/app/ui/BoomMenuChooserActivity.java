/*
 * Lets the user pick one action to assign, or several when more than one empty slot is offered,
 * with the actions grouped into category tabs. launchChooser and launchChooserWithItem start
 * ActionChooserVariantActivity with extras that onCreate reads into fields. onCreate then runs
 * LoadActionsTask, which fills the five shared item lists off the main thread and builds the
 * ViewPager2 tabs when it finishes. Each tab's ActionCategoryFragment binds an ActionListAdapter
 * over one of those lists and re-filters on local broadcasts that carry the search query. Row
 * clicks reach handleItemClick, which either adds to selectedItems or returns the pick through
 * finishWithItem.
 */
package app.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ActionChooserVariantActivity;
import com.welsaro.screenlock.item.AppShortcutInfo;
import com.welsaro.screenlock.item.BoomMenuItem;
import app.accessibility.ScreenUtils;
import app.base.AccountSyncDialog;
import app.base.ItemEditorDialog;
import broadcast.LocalBroadcastHelper;
import app.camera.ActionDispatcher;
import app.camera.CallbackAdapter;
import app.camera.MultiCallback;
import app.camera.MultiCallback2;
import app.camera.MultiCallbackAdapter;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.SensorGestureManager;
import app.base.ItemClickListener;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("Registered")
public class BoomMenuChooserActivity extends BaseActivity {

    /**
     * Trigger code from the action_type extra. updateTitle maps it to a title, and LoadActionsTask
     * uses it to decide on separator rows and on which extra general items to add.
     */
    public int actionType;
    /**
     * Category keys in tab order, rebuilt in onPostExecute from the non-empty lists.
     * ActionListFilter looks up a tab's index here, so this list must stay in step with the pager.
     */
    public final ArrayList<String> categories = new ArrayList<>();
    /**
     * Backing lists for the five tabs, filled by LoadActionsTask. Each fragment's adapter keeps
     * this same list as its unfiltered source, so rows inserted here later show up in that tab the
     * next time its filter runs.
     */
    public final ArrayList<BoomMenuItem> generalItems = new ArrayList<>();
    public final ArrayList<BoomMenuItem> applicationItems = new ArrayList<>();
    public final ArrayList<BoomMenuItem> systemItems = new ArrayList<>();
    public final ArrayList<BoomMenuItem> mediaItems = new ArrayList<>();
    public final ArrayList<BoomMenuItem> appShortcutItems = new ArrayList<>();
    public SearchView searchView;
    /**
     * Becomes true once the query is longer than one character. It lets handleBackPress collapse
     * the search before leaving, and lets a shorter query clear the filter only once instead of on
     * every keystroke.
     */
    public boolean isSearching;

    /**
     * Turned on in onCreate when more than one slot is empty. In that mode rows show checkboxes
     * and picks collect in selectedItems until the Add button is used, instead of finishing on the
     * first pick.
     */
    public boolean multiSelectMode = false;
    /**
     * Number of free slots, from the empty_items extra. It is the denominator in the Add label and
     * the cap on selectedCount; once the cap is reached, unchecked rows lose their checkbox.
     */
    public int emptyItems = -1;
    /**
     * Reassigned from selectedItems.size() after each add in this class. It is shown as the
     * numerator in the Add label and compared with emptyItems when rows are bound.
     */
    public int selectedCount = 0;
    /**
     * Origin code from the from_type extra, handed to LoadActionsTask as its requestCode. A value
     * of 16 keeps the type-4 intent item out of a 2010 list.
     */
    public int fromType = 2;
    /**
     * True when the launching context was a Service. In that case finishWithItem sends the pick as
     * a local broadcast, because no activity is waiting for a result.
     */
    public boolean fromService;

    /**
     * Picks made in multi-select mode, in click order. findSelectedItem searches this list to
     * decide which rows are checked.
     */
    public final ArrayList<BoomMenuItem> selectedItems = new ArrayList<>();
    /**
     * Optional item from the default_boom_menu_item extra. For customId 34 rows, its class name
     * and URI-encoded package name seed the item opened in ItemEditorDialog.
     */
    public BoomMenuItem defaultItem;
    public View navigationButtons;
    /**
     * Current search text. refreshHeader broadcasts it to the fragments, and a fragment whose view
     * is created later applies it at once, so late tabs start already filtered.
     */
    public String filterQuery = "";
    public TextView addLabel;
    public PermissionHelper permissionHelper;
    /**
     * Set when the contacts permission had to be requested before pendingItem could be handled.
     * onResume checks this flag to replay that click once the permission is granted.
     */
    public boolean hasPendingContactsRequest = false;
    public BoomMenuItem pendingItem = null;
    /**
     * page and position come from the launching extras and are echoed back in finishWithItem.
     * position is also the slot passed to fromCustomId when account items are built.
     */
    public int page;
    public int position;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Package and class of the shortcut provider row that was tapped. They are kept until the
     * shortcut result arrives, so the new item can be placed right after that provider's row.
     */
    public String pendingPackage = "";
    public String pendingClassName = "";
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Starts the chooser for the fixed action type 2010 with request code 4000. From a Service
     * there is no activity to receive a result, so it starts in a new task. From an Activity it
     * waits for the result with a fade transition. Any other kind of context starts nothing.
     */
    public static void launchChooser(Context context, int fromType, int page, int position,
                                     int emptyItems) {
        Intent intent = new Intent(context, ActionChooserVariantActivity.class);
        boolean fromService = (context instanceof Service);
        intent.putExtra("from_service", fromService);
        intent.putExtra("action_type", 2010);
        intent.putExtra("request_code", 4000);
        intent.putExtra("page", page);
        intent.putExtra("position", position);
        intent.putExtra("empty_items", emptyItems);
        intent.putExtra("from_type", fromType);

        if (fromService) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 4000);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Follows the same routing as launchChooser, but the caller picks the action type and request
     * code and supplies an item that onCreate stores as defaultItem. No empty_items extra is put,
     * so onCreate falls back to 1 and the chooser runs in single-select mode.
     */
    public static void launchChooserWithItem(Context context, int fromType, int actionType,
                                             int requestCode, BoomMenuItem item) {
        Intent intent = new Intent(context, ActionChooserVariantActivity.class);
        intent.putExtra("action_type", actionType);
        boolean fromService = (context instanceof Service);
        intent.putExtra("from_service", (fromService));
        intent.putExtra("request_code", requestCode);
        intent.putExtra("default_boom_menu_item", item);
        intent.putExtra("from_type", fromType);
        if (fromService) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Maps actionType to a title string. Codes 2008 and 2009 reuse the single-tap title. Any
     * unlisted code, including 2010 from launchChooser, keeps the generic button_action title.
     */
    public final void updateTitle() {
        String title = getString(R.string.button_action);
        if (actionType == 2007) {
            title = getString(R.string.long_press_home_button);
        } else if (actionType == 2000) {
            title = getString(R.string.floating_button_action_single_tap);
        } else if (actionType == 2001) {
            title = getString(R.string.floating_button_action_double_tap);
        } else if (actionType == 2002) {
            title = getString(R.string.floating_button_action_long_press);
        } else if (actionType == 2003) {
            title = getString(R.string.floating_button_action_swipe_up);
        } else if (actionType == 2004) {
            title = getString(R.string.floating_button_action_swipe_down);
        } else if (actionType == 2005) {
            title = getString(R.string.floating_button_action_swipe_right);
        } else if (actionType == 2006) {
            title = getString(R.string.floating_button_action_swipe_left);
        } else if (actionType == 2008) {
            title = getString(R.string.floating_button_action_single_tap);
        } else if (actionType == 2009) {
            title = getString(R.string.floating_button_action_single_tap);
        } else if (actionType == 2011) {
            title = getString(R.string.shake_phone_action);
        } else if (actionType == 2012) {
            title = getString(R.string.accessibility_button);
        }

        setTitle(title);
    }

    /**
     * Redraws the header from the selection state and pushes filterQuery to the fragments. For
     * example, with 2 of 3 slots picked, the label shows the action_add text followed by "(2/3)"
     * and the navigation buttons are visible; with 0 picked, the buttons are gone.
     */
    public final void refreshHeader() {
        updateTitle();
        addLabel.setText(String.format(Locale.getDefault(), "%s (%d/%d)",
                getString(R.string.action_add), selectedCount, emptyItems));

        navigationButtons.setVisibility((selectedCount > 0) ? View.VISIBLE : View.GONE);

        // Each fragment with a live view has registered for this action, so every tab re-filters
        // with the same query. An unchanged query still triggers a new filter pass.
        Intent updateFilterIntent = new Intent("com.welsaro.floatingbutton.ActionChooserActivity.action.CHANGE_FILTER");
        updateFilterIntent.putExtra("filterQuery", filterQuery);

        LocalBroadcastHelper.getInstance(AppUtils.appContext).sendBroadcast(updateFilterIntent);
    }

    /**
     * handleItemClick registers this receiver just before launching a shortcut provider, and
     * onActivityResult feeds it the provider's result for request 10000. It turns the returned
     * shortcut into a saved AppShortcutInfo and a BoomMenuItem, which is then either selected or
     * returned.
     */
    public final BroadcastReceiver shortcutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equalsIgnoreCase("com.welsaro.floatingbutton.boom_menu.action.ADD_APP_SHORTCUT")) {
                // The receiver unregisters itself on the first matching broadcast, so each
                // registration handles one shortcut.
                LocalBroadcastHelper.getInstance(AppUtils.appContext).unregisterReceiver(shortcutReceiver);
                Intent shortcutIntent = intent.getParcelableExtra(
                        "com.welsaro.floatingbutton.boom_menu.shortcut.INTENT");

                if (shortcutIntent == null) {
                    return;
                }

                Intent launchIntent = shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                String shortcutName = shortcutIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

                Parcelable parcelExtra = shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                Parcelable shortcutIcon = shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

                Bitmap bitmap = null;
                Intent.ShortcutIconResource iconResource = null;
                // A bitmap icon takes precedence; the icon resource is kept only when no bitmap
                // was sent.
                if (shortcutIcon instanceof Bitmap) {
                    bitmap = (Bitmap) shortcutIcon;
                } else if (parcelExtra instanceof Intent.ShortcutIconResource) {
                    iconResource = (Intent.ShortcutIconResource) parcelExtra;
                }

                AppShortcutInfo shortcutInfo = AppShortcutInfo.create();
                shortcutInfo.setName(shortcutName);
                shortcutInfo.setIconBitmap(bitmap);
                shortcutInfo.setIconResource(iconResource);
                shortcutInfo.setLaunchIntent(launchIntent);
                Uri icon = shortcutInfo.getIconUri();

                // When the shortcut yields no icon URI, the launcher icon of the package the
                // shortcut launches is used, as an android.resource URI built from its icon id.
                // Any failure, such as a null launch intent or an unknown package, is only logged
                // and the item keeps no icon URI.
                if (icon == null) {
                    try {
                        PackageManager packageManager = AppUtils.appContext.getPackageManager();
                        String packageName = launchIntent.getComponent().getPackageName();
                        ApplicationInfo ai = packageManager
                                .getApplicationInfo(packageName, 0);
                        if (ai != null && ai.icon != 0) {
                            icon = Uri.parse("android.resource://" + packageName + "/" + ai.icon);
                            shortcutInfo.setIconUri(icon);
                        }
                    } catch (Exception e) {
                        androidx.activity.DebugLog.log("d", e.getMessage());
                    }
                }

                shortcutInfo.saveToFile();

                // The item stores the tapped provider's package and class rather than the shortcut
                // target's. That lets the multi-select branch find the provider's row and insert
                // the item beneath it.
                BoomMenuItem boomMenuItem = BoomMenuItem.fromCustomId(-1, shortcutInfo.getId());
                boomMenuItem.packageName = pendingPackage;
                boomMenuItem.activityName = pendingClassName;
                boomMenuItem.iconUri = shortcutInfo.getIconUri();

                // In multi-select mode the new item is inserted right below the row whose package
                // and class match the provider, then selected; if no row matches, it is only
                // selected. In single mode it becomes the result at once.
                if (multiSelectMode) {
                    for (int i = 0; i < appShortcutItems.size(); i++) {
                        BoomMenuItem boomMenuItem1 = appShortcutItems.get(i);
                        if (TextUtils.isEmpty(boomMenuItem1.packageName) || !boomMenuItem1.packageName.equalsIgnoreCase(pendingPackage)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(boomMenuItem1.getClassName()) || !boomMenuItem1.getClassName().equalsIgnoreCase(pendingClassName)) {
                            continue;
                        }
                        appShortcutItems.add(i + 1, boomMenuItem);
                        break;
                    }

                    selectedItems.add(boomMenuItem);
                    selectedCount = selectedItems.size();

                    refreshHeader();
                } else {
                    finishWithItem(boomMenuItem);
                }
            }
        }
    };

    /**
     * Request 10000 is a shortcut provider's result. A usable one is rebroadcast to
     * shortcutReceiver with the whole returned Intent, because the receiver reads the shortcut
     * extras from it. Request 10001 carries an account pick in AccountManager extras.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

                    // A result without EXTRA_SHORTCUT_INTENT cannot be turned into an item, so the
                    // user gets a not-supported toast and nothing is selected.
                    if (shortcutIntent == null) {
                        AppUtils.showLongToast(this, getString(R.string.warning_not_support));
                    } else {
                        Intent intent = new Intent("com.welsaro.floatingbutton.boom_menu.action.ADD_APP_SHORTCUT");
                        intent.putExtra("com.welsaro.floatingbutton.boom_menu.shortcut.INTENT", data);
                        LocalBroadcastHelper.getInstance(AppUtils.appContext).sendBroadcast(intent);
                    }
                }
            }
            refreshHeader();
        }

        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    if (!TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(accountName)) {
                        // Account items use customId 48, with the account type in activityName and
                        // the account name in packageName. This is the same layout that the
                        // AccountSyncDialog callbacks build.
                        BoomMenuItem itemToAdd = BoomMenuItem.fromCustomId(position, 48);
                        itemToAdd.activityName = accountType;
                        itemToAdd.packageName = accountName;

                        if (multiSelectMode) {
                            for (int i = 0; i < generalItems.size(); i++) {
                                BoomMenuItem boomMenuItem = generalItems.get(i);
                                if (TextUtils.isEmpty(boomMenuItem.packageName) || !boomMenuItem.packageName.equalsIgnoreCase(pendingPackage)) {
                                    continue;
                                }
                                if (TextUtils.isEmpty(boomMenuItem.getClassName()) || !boomMenuItem.getClassName().equalsIgnoreCase(pendingClassName)) {
                                    continue;
                                }

                                // The new item is inserted after the row that matches the pending
                                // provider only when their labels differ, so no two identical rows
                                // end up next to each other. It is selected whether or not it was
                                // inserted.
                                if (!itemToAdd.getLabel().equalsIgnoreCase(boomMenuItem.getLabel())) {
                                    generalItems.add(i + 1, itemToAdd);
                                }
                                break;
                            }

                            selectedItems.add(itemToAdd);
                            selectedCount = selectedItems.size();
                            refreshHeader();
                        } else {
                            finishWithItem(itemToAdd);
                        }
                    }
                }
            }
            // This refresh runs for every 10001 result, including cancelled ones, so the header
            // and the filter are re-sent in each case.
            refreshHeader();
        }
    }

    /**
     * Packs the chosen item together with actionType, page and position, so the receiver knows
     * which slot to fill. When the chooser was started from a service, the pick travels as a local
     * ADD_NEW_ACTION broadcast; otherwise it becomes the RESULT_OK data for
     * startActivityForResult.
     */
    public final void finishWithItem(BoomMenuItem actionItem) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("boomMenuItem", actionItem);
        resultIntent.putExtra("action_type", actionType);
        resultIntent.putExtra("page", page);
        resultIntent.putExtra("position", position);

        if (fromService) {
            resultIntent.setAction("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.ADD_NEW_ACTION");
            LocalBroadcastHelper.getInstance(this).sendBroadcast(resultIntent);
        } else {
            setResult(Activity.RESULT_OK, resultIntent);
        }

        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reads the launch extras and sets the title before inflating the layout. The pager and tabs
     * are not built here: LoadActionsTask creates them when it finishes, so views that depend on
     * them, such as tabLayout and viewPager, stay null until then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // <editor-fold defaultstate="collapsed" desc="00. Initial references">
        Intent intent = getIntent();
        if (intent != null) {
            fromService = intent.getBooleanExtra("from_service", false);
            actionType = intent.getIntExtra("action_type", -1);
            intent.getIntExtra("request_code", -1);
            defaultItem = intent.getParcelableExtra("default_boom_menu_item");
            page = intent.getIntExtra("page", -1);
            position = intent.getIntExtra("position", -1);
            // The default of 1 means a single free slot; only values above 1 turn on multi-select.
            emptyItems = intent.getIntExtra("empty_items", 1);
            fromType = intent.getIntExtra("from_type", 2);
        }

        if (emptyItems > 1) {
            multiSelectMode = true;
        }

        updateTitle();
        // </editor-fold>

        setContentView(R.layout.activity_action_chooser);

        // <editor-fold defaultstate="collapsed" desc="01. Initial views">
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    MaterialColors.getColor(this, R.attr.colorSurface, Color.RED)));
        }

        navigationButtons = findViewById(R.id.navigation_buttons);
        addLabel = findViewById(R.id.action_add);
        // </editor-fold>

        setResult(RESULT_CANCELED);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Loads the item lists off the main thread, with fromType passed as the task's
        // requestCode. The loading dialog shown below stays up until onPostExecute hides it.
        new LoadActionsTask(this, actionType, fromType).execute();

        permissionHelper = new PermissionHelper(this);

        showLoadingDialog(null, true);
    }

    @Override
    public final String getScreenName() {
        return "BoomMenuChooser";
    }

    /**
     * Holds the views of one listitem_img_2linetext_checkbox row, so onBindViewHolder can reuse
     * them without looking them up again.
     */
    public static final class ActionViewHolder extends RecyclerView.ViewHolder {
        public final View badge;
        public final ImageView icon;
        public final TextView title;
        public final TextView subtitle;
        public final AppCompatCheckBox checkBox;
        public final ImageView indicator;

        public ActionViewHolder(View itemView) {
            super(itemView);

            badge = itemView.findViewById(R.id.badge);
            icon = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text1);
            subtitle = itemView.findViewById(R.id.text2);
            checkBox = itemView.findViewById(R.id.checkbox);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Sets a tab's text from its category key. A count of zero or more is appended in parentheses:
     * SYSTEM with 3 gives the system label followed by "(3)". A negative count shows the bare
     * label, and an unknown key leaves the tab unchanged.
     */
    public final void updateTabTitle(TabLayout.Tab tab, String category, int count) {
        if ("GENERAL".equalsIgnoreCase(category)) {
            if (count >= 0) {
                tab.setText(String.format(Locale.getDefault(), "%1$s (%2$d)",
                        getString(R.string.action_type_special), count));
            } else {
                tab.setText(R.string.action_type_special);
            }
        } else if ("APPLICATIONS".equalsIgnoreCase(category)) {
            if (count >= 0) {
                tab.setText(String.format(Locale.getDefault(), "%1$s (%2$d)",
                        getString(R.string.action_type_apps), count));
            } else {
                tab.setText(R.string.action_type_apps);
            }
        } else if ("SYSTEM".equalsIgnoreCase(category)) {
            if (count >= 0) {
                tab.setText(String.format(Locale.getDefault(), "%1$s (%2$d)",
                        getString(R.string.action_type_system), count));
            } else {
                tab.setText(R.string.action_type_system);
            }
        } else if ("MEDIA".equalsIgnoreCase(category)) {
            if (count >= 0) {
                tab.setText(String.format(Locale.getDefault(), "%1$s (%2$d)",
                        getString(R.string.action_type_media), count));
            } else {
                tab.setText(R.string.action_type_media);
            }
        } else if ("APP_SHORTCUTS".equalsIgnoreCase(category)) {
            if (count >= 0) {
                tab.setText(String.format(Locale.getDefault(), "%1$s (%2$d)",
                        getString(R.string.action_type_app_shortcuts), count));
            } else {
                tab.setText(R.string.action_type_app_shortcuts);
            }
        }
    }

    /**
     * Creates one ActionCategoryFragment per category key, passing the key and the multi-select
     * flag as arguments. Each fragment then takes its list from the hosting activity.
     */
    public static final class ActionPagerAdapter extends FragmentStateAdapter {
        public final ArrayList<String> categories;
        public final boolean multiSelect;

        public ActionPagerAdapter(BoomMenuChooserActivity activity, ArrayList<String> categories,
                                  Lifecycle lifecycle, boolean multiSelect) {
            super(activity.getSupportFragmentManager(), lifecycle);
            WeakReference<BoomMenuChooserActivity> activityWeakReference = new WeakReference<>(activity);
            this.categories = categories;
            this.multiSelect = multiSelect;
        }

        @Override
        public final Fragment createFragment(int position) {
            Fragment fragment = new ActionCategoryFragment();
            Bundle arguments = new Bundle();
            arguments.putString("category", categories.get(position));
            arguments.putBoolean("isMultipleSelectMode", multiSelect);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public final int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Shows one category's list. It reads its key from the arguments, binds a new
     * ActionListAdapter over the activity's matching list, and listens for CHANGE_FILTER
     * broadcasts, plus UPDATE_MULTIPLE_SELECT_STATE in multi-select mode, until its view is
     * destroyed.
     */
    public static class ActionCategoryFragment extends Fragment {
        public RecyclerView recyclerView;
        public boolean multiSelectMode = false;
        public ActionListAdapter adapter = null;

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();

            // Only this activity holds the item lists; under any other host the fragment returns
            // the container without building a list.
            if (!(activity instanceof BoomMenuChooserActivity)) {
                return container;
            }

            BoomMenuChooserActivity chooserActivity = (BoomMenuChooserActivity) activity;

            String category = "";
            Bundle arguments = getArguments();
            if (arguments != null) {
                // A missing category key falls back to GENERAL. Without any arguments, the key
                // stays empty and no branch below creates an adapter.
                category = arguments.getString("category", "GENERAL");
                multiSelectMode = arguments.getBoolean("isMultipleSelectMode", false);
            }

            View view = chooserActivity.getLayoutInflater()
                    .inflate(R.layout.fragment_action_category_list, null, false);
            recyclerView = view.findViewById(R.id.recycler_view);

            if ("GENERAL".equalsIgnoreCase(category)) {
                adapter = new ActionListAdapter(chooserActivity, category,
                        chooserActivity.generalItems, multiSelectMode);
            } else if ("APPLICATIONS".equalsIgnoreCase(category)) {
                adapter = new ActionListAdapter(chooserActivity, category,
                        chooserActivity.applicationItems, multiSelectMode);
            } else if ("SYSTEM".equalsIgnoreCase(category)) {
                adapter = new ActionListAdapter(chooserActivity, category,
                        chooserActivity.systemItems, multiSelectMode);
            } else if ("MEDIA".equalsIgnoreCase(category)) {
                adapter = new ActionListAdapter(chooserActivity, category,
                        chooserActivity.mediaItems, multiSelectMode);
            } else if ("APP_SHORTCUTS".equalsIgnoreCase(category)) {
                adapter = new ActionListAdapter(chooserActivity, category,
                        chooserActivity.appShortcutItems, multiSelectMode);
            }

            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(chooserActivity, LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);

            // This registration is paired with the unregister in onDestroyView, so a recreated
            // view does not leave an earlier receiver behind.
            IntentFilter intentFilter = new IntentFilter();

            if (multiSelectMode) {
                intentFilter.addAction("com.welsaro.floatingbutton.ActionChooserActivity.action.UPDATE_MULTIPLE_SELECT_STATE");
            }
            intentFilter.addAction("com.welsaro.floatingbutton.ActionChooserActivity.action.CHANGE_FILTER");

            LocalBroadcastHelper.getInstance(AppUtils.appContext).registerReceiver(updateReceiver, intentFilter);

            // A view created after a search has started missed the earlier CHANGE_FILTER
            // broadcast, so it applies the current query right away.
            if (!TextUtils.isEmpty(chooserActivity.filterQuery)) {
                adapter.filter.filter(chooserActivity.filterQuery);
            }

            return view;
        }

        @Override
        public final void onDestroyView() {
            super.onDestroyView();

            // An unregister failure is ignored so teardown can go on, for example when
            // onCreateView returned early and never registered the receiver.
            try {
                LocalBroadcastHelper.getInstance(AppUtils.appContext).unregisterReceiver(updateReceiver);
            } catch (Exception e) {
            }

            // Dropping the adapter lets the receiver's null checks skip broadcasts that arrive
            // after the view is gone.
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                adapter = null;
                recyclerView = null;
            }
        }

        /**
         * UPDATE_MULTIPLE_SELECT_STATE rebinds every row so the checkboxes reflect the current
         * selection count. CHANGE_FILTER runs the adapter's filter with the broadcast query; a
         * null or empty query restores the full list.
         */
        public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                if (action.equalsIgnoreCase("com.welsaro.floatingbutton.ActionChooserActivity.action.UPDATE_MULTIPLE_SELECT_STATE")) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (action.equalsIgnoreCase("com.welsaro.floatingbutton.ActionChooserActivity.action.CHANGE_FILTER")) {
                    String filterQuery = intent.getStringExtra("filterQuery");
                    if (adapter != null) {
                        adapter.filter.filter(filterQuery);
                    }
                }
            }
        };
    }

    /**
     * Binds BoomMenuItem rows for one category. sourceItems is the activity's shared list, items
     * is the filtered copy on screen, and ActionListFilter rebuilds items from sourceItems. The
     * activity is held through a weak reference, so a bind that comes after the activity is gone
     * draws nothing.
     */
    public static final class ActionListAdapter extends RecyclerView.Adapter implements Filterable {
        public final WeakReference<BoomMenuChooserActivity> activityRef;
        public final ActionListFilter filter;
        public final ArrayList<BoomMenuItem> sourceItems; // source data for filter
        public final ArrayList<BoomMenuItem> items; // filtered data
        public final int iconSize;
        public final boolean multiSelect;
        public final String category;
        public final int heightTwoLine;
        public final int heightOneLine;

        public ActionListAdapter(BoomMenuChooserActivity activity, String category,
                                 ArrayList<BoomMenuItem> items, boolean multiSelect) {
            // items starts as a copy of the whole source, so every row is shown before any filter
            // runs.
            this.items = new ArrayList<>();
            this.filter = new ActionListFilter(this);
            this.activityRef = new WeakReference<>(activity);
            this.sourceItems = items;
            this.items.addAll(sourceItems);
            // Used as the Glide override size, so URI icons are loaded at the list's avatar size.
            iconSize = AppUtils.appContext.getResources()
                    .getDimensionPixelSize(R.dimen.list_item_leading_avatar_size);
            this.multiSelect = multiSelect;
            this.category = category;
            heightOneLine = activity.getResources()
                    .getDimensionPixelSize(R.dimen.list_item_height_1_line);
            heightTwoLine = activity.getResources()
                    .getDimensionPixelSize(R.dimen.list_item_height_2_line);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listitem_img_2linetext_checkbox, null, false);
            ActionViewHolder holder = new ActionViewHolder(itemView);
            // The checkbox is made visible only in multi-select mode; onBindViewHolder may hide it
            // again for individual rows.
            if (multiSelect) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            return holder;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
            BoomMenuChooserActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            final BoomMenuItem boomMenuItem = items.get(position);

            // Types 2 and 4 are tinted with colorOnSurface. Other types clear the tint, because a
            // recycled holder keeps the color filter of the row it showed before.
            if (boomMenuItem.type == 2
                    || boomMenuItem.type == 4) {
                actionViewHolder.icon.setColorFilter(MaterialColors.getColor(activity,
                        R.attr.colorOnSurface, Color.RED), PorterDuff.Mode.SRC_IN);
            } else {
                actionViewHolder.icon.clearColorFilter();
            }

            BoomMenuItem foundItem = null;
            boolean isChecked = false;
            boolean isClickable = true;
            // A row is checked when findSelectedItem finds a matching pick. Both branches test
            // this the same way; only customId 34 and type 3 rows also keep the match in foundItem
            // for the title step further down.
            if (multiSelect) {
                if (boomMenuItem.customId == 34 || boomMenuItem.type == 3) {
                    foundItem = activity.findSelectedItem(boomMenuItem);
                    isChecked = foundItem != null;
                } else {
                    isChecked = activity.findSelectedItem(boomMenuItem) != null;
                }

                actionViewHolder.checkBox.setChecked(isChecked);

                // Once selectedCount reaches emptyItems, unchecked rows can no longer be picked:
                // their checkbox and indicator are hidden and their clicks are dropped. For
                // example, with emptyItems 3 and 3 picks, only the 3 checked rows keep their click
                // listeners.
                if (activity.selectedCount >= activity.emptyItems && !actionViewHolder.checkBox.isChecked()) {
                    actionViewHolder.checkBox.setVisibility(View.INVISIBLE);
                    actionViewHolder.indicator.setVisibility(View.INVISIBLE);
                    actionViewHolder.checkBox.setOnClickListener(null);
                    isClickable = false;
                } else {
                    // Items that still need setup (empty link/account, unconfigured shortcut) show an indicator instead of a checkbox.
                    boolean showIndicator = (boomMenuItem.customId == 34
                            || boomMenuItem.customId == 48)
                            && (TextUtils.isEmpty(boomMenuItem.getClassName())
                            && TextUtils.isEmpty(boomMenuItem.packageName)
                    ) || (boomMenuItem.type == 3
                            && boomMenuItem.customId == -1);

                    // By Java operator precedence the test reads as: customId 34 or 48 with both
                    // the class and package empty, or type 3 with customId -1.
                    if (showIndicator) {
                        actionViewHolder.indicator.setVisibility(View.VISIBLE);
                        actionViewHolder.checkBox.setVisibility(View.INVISIBLE);
                        actionViewHolder.checkBox.setOnClickListener(null);
                    } else {
                        actionViewHolder.indicator.setVisibility(View.GONE);
                        actionViewHolder.checkBox.setVisibility(View.VISIBLE);

                        actionViewHolder.checkBox.setOnClickListener(new PackageClickListener(0, this, actionViewHolder, boomMenuItem));
                    }
                }
            }

            // The row click listener is attached whenever isClickable is true, which includes
            // every row in single-select mode.
            if (isClickable) {
                actionViewHolder.itemView.setOnClickListener(new MultiClickListener(0, this, actionViewHolder, boomMenuItem));
            } else {
                actionViewHolder.itemView.setOnClickListener(null);
            }

            // An unset item (customId -1 with type 0) shows the fixed not-set title instead of its
            // label.
            if (boomMenuItem.customId == -1 && boomMenuItem.type == 0) {
                actionViewHolder.title.setText(R.string.floating_button_action_not_set);
            } else {
                actionViewHolder.title.setText(boomMenuItem.getLabel());
            }

            if (multiSelect && isChecked && foundItem != null) {
                if (boomMenuItem.customId == 34) {
                    actionViewHolder.title.setText(boomMenuItem.getLabel());
                } else if (boomMenuItem.type == 3) {
                    actionViewHolder.title.setText(boomMenuItem.getLabel());
                }
            }

            // Items with an icon URI load through Glide at iconSize and fall back to the question
            // drawable on error; other items draw their own icon.
            if (boomMenuItem.iconUri != null) {
                BaseRequestOptions request = Glide.with(activity).load(boomMenuItem.iconUri);
                ((RequestBuilder) ((RequestBuilder) request.override(iconSize, iconSize)).error(R.drawable.question)).into(actionViewHolder.icon);
            } else {
                actionViewHolder.icon.setImageDrawable(boomMenuItem.getIcon(false));
            }

            // Badge and subtitle are reset first, because a recycled holder keeps the previous
            // row's state; the branches below only switch on what they need.
            actionViewHolder.badge.setVisibility(View.GONE);
            actionViewHolder.subtitle.setVisibility(View.GONE);
            actionViewHolder.subtitle.setText("");
            if (boomMenuItem.customId == 50) {
                actionViewHolder.badge.setVisibility(View.VISIBLE);
            } else if (boomMenuItem.customId == 48
                    && TextUtils.isEmpty(boomMenuItem.packageName)) {
                // customId 48 rows with an empty packageName show the boom_menu_sync_account_desc
                // subtitle; rows that already carry an account name show none.
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setText(R.string.boom_menu_sync_account_desc);
            } else if (boomMenuItem.customId == 47
                    || boomMenuItem.customId == 45
                    || boomMenuItem.customId == 46) {
                // do nothing.
            } else if (boomMenuItem.customId == 32) {
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setText(R.string.do_not_disturb_silent_description);
            } else if (boomMenuItem.customId == 33) {
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setText(R.string.do_not_disturb_vibrate_description);
            } else if (boomMenuItem.customId == 22) {
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                // On tablets, the feature_not_support_for_some_phones note is appended in
                // parentheses after the description.
                if (AppUtils.isTablet()) {
                    actionViewHolder.subtitle.setText(String.format(Locale.getDefault(), "%1$s (%2$s)",
                            AppUtils.appContext.getResources().getString(
                                    R.string.block_screen_description),
                            AppUtils.appContext.getResources().getString(
                                    R.string.feature_not_support_for_some_phones)
                    ));
                } else {
                    actionViewHolder.subtitle.setText(R.string.block_screen_description);
                }
                actionViewHolder.badge.setVisibility(View.GONE);
            } else if (boomMenuItem.customId == 20) {
                actionViewHolder.badge.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setText(R.string.boom_menu_hide_floating_button_des);
            } else if (boomMenuItem.customId == 49) {
                // do nothing.
            } else if (boomMenuItem.customId == 40) {
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                // The format string receives 5 as its argument.
                actionViewHolder.subtitle
                        .setText(AppUtils.appContext.getString(R.string.boom_menu_hide_floating_button_temp, 5));
            } else if (boomMenuItem.customId == 0) {
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setText(R.string.clean_unused_memory);
            } else if (boomMenuItem.customId == 42) {
                int state = SensorGestureManager.STATE_NONE;
                String lockText = String.format(Locale.getDefault(), "%s (%s)",
                        activity.getString(R.string.air_gesture_lock_description),
                        activity.getString(R.string.warning_not_support));
                // Each of customIds 42, 43 and 44 shows its description followed by the
                // warning_not_support text in parentheses.
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setText(lockText);
            } else if (boomMenuItem.customId == 43) {
                int state = SensorGestureManager.STATE_NONE;
                String wakeupText = String.format(Locale.getDefault(), "%s (%s)",
                        activity.getString(R.string.air_gesture_wake_up_description),
                        activity.getString(R.string.warning_not_support));
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setText(wakeupText);
            } else if (boomMenuItem.customId == 44) {
                int state = SensorGestureManager.STATE_NONE;
                String coverText = String.format(Locale.getDefault(), "%s (%s)",
                        activity.getString(R.string.flip_cover_description),
                        activity.getString(R.string.warning_not_support));
                actionViewHolder.subtitle.setVisibility(View.VISIBLE);
                actionViewHolder.subtitle.setText(coverText);
            } else {
                actionViewHolder.badge.setVisibility(View.GONE);
                actionViewHolder.subtitle.setVisibility(View.GONE);
            }

            // Row height follows the subtitle: the two-line minimum when it is shown, the one-line
            // minimum otherwise.
            if (actionViewHolder.subtitle.getVisibility() == View.VISIBLE) {
                actionViewHolder.itemView.setMinimumHeight(heightTwoLine);
            } else {
                actionViewHolder.itemView.setMinimumHeight(heightOneLine);
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final android.widget.Filter getFilter() {
            return filter;
        }
    }

    /**
     * Wires up the search action. A submitted query is always applied. While typing, the query is
     * applied only from two characters on, and dropping below two characters clears the filter
     * once, guarded by isSearching. For example, typing "ca" filters the lists, and deleting back
     * to "c" restores all items.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_chooser, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            Drawable icon = item.getIcon();
            icon.setColorFilter(MaterialColors.getColor(this, R.attr.colorOnSurface, Color.RED),
                    PorterDuff.Mode.SRC_IN);
            searchView = (SearchView) item.getActionView();
            searchView.setOnQueryTextListener(
                    new SearchView.OnQueryTextListener() {
                        @Override
                        public final boolean onQueryTextSubmit(String query) {
                            filterQuery = query;
                            refreshHeader();
                            // Returning false leaves the SearchView's default handling in place.
                            return false;
                        }

                        @Override
                        public final boolean onQueryTextChange(String newText) {
                            if (newText.length() > 1) {
                                isSearching = true;
                                filterQuery = newText;
                                refreshHeader();
                            } else {
                                if (isSearching) {
                                    isSearching = false;
                                    filterQuery = "";
                                    refreshHeader();
                                }
                            }
                            return false;
                        }
                    });

            searchView.setOnQueryTextFocusChangeListener(new FocusChangeListener(this));
            searchView.setOnCloseListener(new MultiCallback(12, this));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Detaches the pager adapter and removes the shortcut receiver, in case a provider launch
     * never came back. An unregister error is ignored when the receiver was not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        try {
            LocalBroadcastHelper.getInstance(AppUtils.appContext).unregisterReceiver(shortcutReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the permission check, so the click is replayed at most once.
        // If the permission is still denied, the replay is dropped, although pendingItem keeps its
        // value.
        if (hasPendingContactsRequest && pendingItem != null) {
            hasPendingContactsRequest = false;

            if (!PermissionHelper.isAnyDenied(
                    ScreenUtils.concat(
                            new String[][]{
                                    new String[]{Manifest.permission.READ_CONTACTS}
                            }))) {
                handleItemClick(pendingItem);
                pendingItem = null;
            }
        }
    }

    /**
     * While searching, back collapses the search view and ends search mode instead of leaving the
     * screen; otherwise the base class handles it.
     */
    @Override
    public final void handleBackPress(boolean b) {
        if (isSearching) {
            if (searchView != null) {
                searchView.onActionViewCollapsed();
            }
            if (isSearching) {
                isSearching = false;
            }
        } else {
            super.handleBackPress(false);
        }
    }

    /**
     * Fills the activity's five lists in doInBackground and builds the tabs in onPostExecute. The
     * activity is held through a weak reference, so both steps return without work once it has
     * been collected.
     */
    public static final class LoadActionsTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference<BoomMenuChooserActivity> activityRef;
        public final int actionType;
        public final int requestCode;

        public LoadActionsTask(BoomMenuChooserActivity activity, int actionType, int requestCode) {
            activityRef = new WeakReference<>(activity);
            this.actionType = actionType;
            this.requestCode = requestCode;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

            long start = System.currentTimeMillis();
        }

        @Override
        public final Void doInBackground(Void... params) {
            BoomMenuChooserActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }

            boolean addSeparator = false;

            // Only gesture codes 2000 through 2006 put a separator row (customId 17) at the top of
            // each non-empty list.
            if (actionType == 2000
                    || actionType == 2001
                    || actionType == 2002
                    || actionType == 2003
                    || actionType == 2004
                    || actionType == 2006
                    || actionType == 2005
            ) {
                addSeparator = true;
            }

            // Every insert into the general, system and media lists goes to index 0, so these
            // lists end up in reverse insertion order. For example, 14 is added after 0 and
            // therefore sits above it, and the last insert becomes the first row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 48));
            }
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 34));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 46));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 38));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 45));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 7));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 50));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 9));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 22));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 20));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 49));
            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 0));

            // customId 16 is left out when actionType is 2010.
            if (actionType != 2010) {
                activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 16));
            }

            activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 14));

            // For 2010 launches whose fromType is not 16, a type-4 item keyed by the stored intent
            // id becomes the first general row. A separator never goes above it, because 2010 is
            // not one of the separator codes.
            if (actionType == 2010 && requestCode != 16) {
                BoomMenuItem.BoomMenuItemBuilder builder = new BoomMenuItem.BoomMenuItemBuilder();
                builder.setPosition(-1);
                builder.type = 4;
                builder.packageName = String.valueOf(AppSettings.getInstance().getIntentId());
                activity.generalItems.add(0, new BoomMenuItem(builder));
            }

            if (activity.generalItems.size() > 0) {
                if (addSeparator) {
                    activity.generalItems.add(0, BoomMenuItem.fromCustomId(-1, 17));
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 39));
            }

            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 33));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 32));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 41));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 15));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 5));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 6));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 3));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 21));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 8));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 4));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 2));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 1));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 29));
            }
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 31));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 30));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 47));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 18));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 19));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 13));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 12));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 11));
            activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 10));

            if (activity.systemItems.size() > 0) {
                if (addSeparator) {
                    activity.systemItems.add(0, BoomMenuItem.fromCustomId(-1, 17));
                }
            }

            activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 27));
            activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 26));
            activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 25));
            activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 24));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 28));
            }
            activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 23));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 35));
            }
            activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 37));
            activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 36));

            if (activity.mediaItems.size() > 0) {
                if (addSeparator) {
                    activity.mediaItems.add(0, BoomMenuItem.fromCustomId(-1, 17));
                }
            }

            // Collator gives locale-aware ordering for the app and shortcut names sorted below.
            Collator myCollator = Collator.getInstance();

            // Get the application info list.
            Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> appInfoList = packageManager.queryIntentActivities(launchIntent, 0);

            // Each launcher activity becomes a type 1 item. Entries with no package, from one
            // hard-coded package, or with a LauncherLockScreenActivity class are skipped.
            for (ResolveInfo info : appInfoList) {
                String appName;
                String appPackage = info.activityInfo.packageName;
                String appClass = info.activityInfo.name;

                if (TextUtils.isEmpty(appPackage) || "com.welsaro.flashlight".equalsIgnoreCase(appPackage)) {
                    continue;
                }

                if (!TextUtils.isEmpty(appClass) && appClass.contains("LauncherLockScreenActivity")) {
                    continue;
                }

                // When the package's resources can be opened, the icon is kept as an
                // android.resource URI built from the activity's icon id. If that fails, the catch
                // builds the same item with a loaded Drawable instead.
                try {
                    int resourceId = info.activityInfo.getIconResource();
                    Resources resources = activity.createPackageContext(appPackage, 0).getResources();
                    Uri icon = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(appPackage)
                            .path(resources.getResourceTypeName(resourceId))
                            .path(resources.getResourceEntryName(resourceId))
                            .path(String.valueOf(resourceId))
                            .build();
                    appName = info.activityInfo.loadLabel(packageManager).toString();

                    BoomMenuItem.BoomMenuItemBuilder builder = new BoomMenuItem.BoomMenuItemBuilder();
                    builder.setPosition(-1);
                    builder.type = 1;
                    builder.packageName = appPackage;
                    builder.activityName = appClass;
                    builder.customName = appName;
                    builder.label = appName;
                    builder.iconUri = icon;
                    activity.applicationItems.add(new BoomMenuItem(builder));
                } catch (Exception e) {
                    appName = info.activityInfo.loadLabel(packageManager).toString();
                    Drawable appIcon = info.activityInfo.loadIcon(packageManager);
                    BoomMenuItem.BoomMenuItemBuilder builder = new BoomMenuItem.BoomMenuItemBuilder();
                    builder.setPosition(-1);
                    builder.type = 1;
                    builder.packageName = appPackage;
                    builder.activityName = appClass;
                    builder.customName = appName;
                    builder.label = appName;
                    builder.icon = appIcon;
                    activity.applicationItems.add(new BoomMenuItem(builder));
                }
            }
            // Apps are sorted once all are collected, and any separator is added only after
            // sorting so it stays on top.
            Collections.sort(activity.applicationItems, new BoomMenuItemComparator(myCollator));

            if (activity.applicationItems.size() > 0) {
                if (addSeparator) {
                    activity.applicationItems.add(0, BoomMenuItem.fromCustomId(-1, 17));
                }
            }

            // Get the app shortcuts list.
            Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);

            List<ResolveInfo> shortcuts = packageManager.queryIntentActivities(shortcutIntent, 0);
            String appName;
            String appPackage;
            String appClass;

            // Shortcut providers become active type 3 items. One hard-coded package is skipped,
            // and a provider whose resources cannot be read is left out entirely.
            for (ResolveInfo info : shortcuts) {
                appPackage = info.activityInfo.packageName;
                appClass = info.activityInfo.name;
                if ("com.welsaro.floatingbutton".equalsIgnoreCase(appPackage)) {
                    continue;
                }

                try {
                    int resourceId = info.activityInfo.getIconResource();
                    Resources resources = activity.createPackageContext(appPackage, 0).getResources();
                    Uri icon = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(appPackage)
                            .path(resources.getResourceTypeName(resourceId))
                            .path(resources.getResourceEntryName(resourceId))
                            .path(String.valueOf(resourceId))
                            .build();
                    appName = info.activityInfo.loadLabel(packageManager).toString();

                    BoomMenuItem.BoomMenuItemBuilder builder = new BoomMenuItem.BoomMenuItemBuilder();
                    builder.setPosition(-1);
                    builder.type = 3;
                    builder.packageName = appPackage;
                    builder.activityName = appClass;
                    builder.label = appName;
                    builder.iconUri = icon;
                    // active makes handleItemClick launch ACTION_CREATE_SHORTCUT for this row
                    // instead of selecting it directly.
                    builder.active = true;
                    activity.appShortcutItems.add(new BoomMenuItem(builder));
                } catch (Exception e) {
                }
            }
            Collections.sort(activity.appShortcutItems, new BoomMenuItemNameComparator(myCollator));

            if (activity.appShortcutItems.size() > 0) {
                if (addSeparator) {
                    activity.appShortcutItems.add(0, BoomMenuItem.fromCustomId(-1, 17));
                }
            }

            return null;
        }

        /**
         * Runs on the main thread. It hides the loading dialog, turns each non-empty list into a
         * category key in a fixed order (GENERAL, SYSTEM, MEDIA, APPLICATIONS, APP_SHORTCUTS), and
         * then attaches the pager and tabs.
         */
        @Override
        public final void onPostExecute(Void result) {
            BoomMenuChooserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.showLoadingDialog(null, false);

            activity.categories.clear();
            if (activity.generalItems.size() > 0) {
                activity.categories.add("GENERAL");
            }
            if (activity.systemItems.size() > 0) {
                activity.categories.add("SYSTEM");
            }
            if (activity.mediaItems.size() > 0) {
                activity.categories.add("MEDIA");
            }
            if (activity.applicationItems.size() > 0) {
                activity.categories.add("APPLICATIONS");
            }
            if (activity.appShortcutItems.size() > 0) {
                activity.categories.add("APP_SHORTCUTS");
            }

            activity.viewPager = activity.findViewById(R.id.pager);
            // With state saving off and up to five offscreen pages kept, all five possible
            // category fragments stay alive and go on receiving filter broadcasts.
            activity.viewPager.setSaveEnabled(false);
            activity.viewPager.setOffscreenPageLimit(5);
            ActionPagerAdapter adapter = new ActionPagerAdapter(
                    activity, activity.categories, activity.getLifecycle(), activity.multiSelectMode);
            activity.viewPager.setAdapter(adapter);

            // Set tabs.
            activity.tabLayout = activity.findViewById(R.id.tab_layout);
            activity.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            TabLayoutMediator mediator = new TabLayoutMediator(
                    activity.tabLayout, activity.viewPager, new MultiCallback2(9, activity));
            mediator.attach();

            // The Add button gets its click handler only in multi-select mode.
            if (activity.multiSelectMode) {
                activity.findViewById(R.id.action_add).setOnClickListener(new DispatchClickListener(0, activity));
            }
        }
    }

    /**
     * Returns the first pick that stands for the same row, matched by type. Types 1 and 4 match by
     * package name, ignoring case, and type 3 matches by timestamp. Type 2 matches by customId,
     * and customIds 48 and 34 also need equal timestamps. Items of different types never match, so
     * two account items with different timestamps count as separate picks.
     */
    public final BoomMenuItem findSelectedItem(BoomMenuItem boomMenuItem) {
        for (BoomMenuItem item : selectedItems) {
            if (item == null) {
                continue;
            }

            if (item.type == 1 && boomMenuItem.type == 1) {
                if (item.packageName.equalsIgnoreCase(boomMenuItem.packageName)) {
                    return item;
                }
            } else if (item.type == 4 && boomMenuItem.type == 4) {
                if (item.packageName.equalsIgnoreCase(boomMenuItem.packageName)) {
                    return item;
                }
            } else if (item.type == 2 && boomMenuItem.type == 2) {
                if (item.customId == boomMenuItem.customId) {
                    if (item.customId == 48) {
                        if (item.timestamp == boomMenuItem.timestamp) {
                            return item;
                        }
                    } else if (!(item.customId == 34 && item.timestamp != boomMenuItem.timestamp)) {
                        return item;
                    }
                }
            } else if (item.type == 3 && boomMenuItem.type == 3) {
                if (item.timestamp == boomMenuItem.timestamp) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Routes row clicks. In multi-select mode most rows are simply added to selectedItems; in
     * single mode they end the activity through finishWithItem. Shortcut providers, customId 48
     * rows and customId 34 rows first open another screen or dialog and finish their work in a
     * callback.
     */
    public final void handleItemClick(BoomMenuItem boomMenuItem) {
        if (multiSelectMode) {
            // In multi-select mode, only active rows whose customId is -1 launch a provider; any
            // other row falls through to the selection branches.
            if (boomMenuItem.active && boomMenuItem.customId == -1) {
                try {
                    // The provider's identity is saved before the launch, so shortcutReceiver can
                    // place the new item below this row.
                    pendingPackage = boomMenuItem.packageName;
                    pendingClassName = boomMenuItem.getClassName();

                    Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    shortcutIntent.setComponent(new ComponentName(boomMenuItem.packageName,
                            boomMenuItem.getClassName()));
                    startActivityForResult(shortcutIntent, 10000);

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.welsaro.floatingbutton.boom_menu.action.ADD_APP_SHORTCUT");
                    LocalBroadcastHelper.getInstance(AppUtils.appContext)
                            .registerReceiver(shortcutReceiver, intentFilter);
                } catch (SecurityException e) {
                    // A provider that refuses the launch only produces a log entry and a toast
                    // here; the selection is unchanged.
                    app.compat.AppUtils.logException("create app shortcut", e);
                    AppUtils.showLongToast(this, getString(
                            R.string.msg_warning_not_support_security));
                }
            } else {
                // An account row that already carries an account is selected as it is. An empty
                // one first needs the contacts permission and then an account choice.
                if (boomMenuItem.customId == 48) {
                    if (!TextUtils.isEmpty(boomMenuItem.packageName)
                            || !TextUtils.isEmpty(boomMenuItem.getClassName())) {
                        selectedItems.add(boomMenuItem);
                        selectedCount = selectedItems.size();
                        refreshHeader();
                        return;
                    }

                    // In multi-select mode the permission is checked first only on Android O and
                    // later; the single-select branch checks it on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String[] permissions = ScreenUtils.concat(new String[][]{
                                new String[]{Manifest.permission.READ_CONTACTS}
                        });
                        if (PermissionHelper.isAnyDenied(permissions)) {
                            permissionHelper.request(permissions, false);
                            refreshHeader();
                            // The click is parked so that onResume can replay it once the
                            // permission is granted.
                            hasPendingContactsRequest = true;
                            pendingItem = boomMenuItem;
                            return;
                        }
                    }

                    AccountSyncDialog accountSyncDialog = new AccountSyncDialog();
                    accountSyncDialog.setCancelable(false);
                    accountSyncDialog.callback = new AccountSyncDialog.AccountSyncCallback() {
                        @Override
                        public final void onNoAccounts() {
                            refreshHeader();
                        }

                        @Override
                        public final void onAccountSelected(Account account, String name) {
                            if (account == null || TextUtils.isEmpty(account.type)
                                    || TextUtils.isEmpty(account.name)) {
                                refreshHeader();
                                return;
                            }

                            String accountType = account.type;
                            String accountName = account.name;

                            BoomMenuItem itemToAdd = BoomMenuItem.fromCustomId(position, 48);
                            itemToAdd.activityName = accountType;
                            itemToAdd.packageName = accountName;
                            itemToAdd.customName = String.format(Locale.getDefault(), "%1$s (%2$s)",
                                    getString(R.string.boom_menu_sync_account), name);

                            // The filled account item is inserted right after the first customId
                            // 48 row, then selected.
                            if (multiSelectMode) {
                                for (int i = 0; i < generalItems.size(); i++) {
                                    BoomMenuItem boomMenuItem = generalItems.get(i);
                                    if (boomMenuItem.customId == 48) {
                                        generalItems.add(i + 1, itemToAdd);
                                        break;
                                    }
                                }

                                selectedItems.add(itemToAdd);
                                selectedCount = selectedItems.size();

                                refreshHeader();
                            } else {
                                finishWithItem(itemToAdd);
                            }

                            refreshHeader();
                        }
                    };

                    accountSyncDialog.showSafely(getSupportFragmentManager(), "account chooser");
                } else if (boomMenuItem.customId == 34) {
                    // show dialog to add url here.
                    if (!TextUtils.isEmpty(boomMenuItem.packageName)
                            || !TextUtils.isEmpty(boomMenuItem.getClassName())) {
                        // A link row that already carries values is selected directly, without
                        // opening the editor.
                        selectedItems.add(boomMenuItem);
                        selectedCount = selectedItems.size();
                        refreshHeader();
                        return;
                    }

                    // The template row is cloned, so the editor works on a copy and the template
                    // itself stays empty; defaultItem's values, if any, seed the copy.
                    BoomMenuItem itemToAdd = boomMenuItem.clone();
                    if (defaultItem != null) {
                        itemToAdd.activityName = defaultItem.getClassName();
                        itemToAdd.packageName = Uri.encode(defaultItem.packageName);
                    }

                    ItemEditorDialog itemEditorDialog = ItemEditorDialog.newInstance(itemToAdd);
                    itemEditorDialog.setCancelable(false);
                    itemEditorDialog.dismissListener = new ItemClickListener(8, this);
                    itemEditorDialog.saveListener = new MultiCallbackAdapter(4, this);
                    itemEditorDialog.showSafely(getSupportFragmentManager(), "create website link");
                } else {
                    selectedItems.add(boomMenuItem);
                    selectedCount = selectedItems.size();
                    refreshHeader();
                }
            }
        } else {
            // In single mode every active row launches its provider. If the launch fails, the
            // chooser cancels and closes, because there is nothing it can return.
            if (boomMenuItem.active) {
                try {
                    Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    shortcutIntent.setComponent(new ComponentName(boomMenuItem.packageName,
                            boomMenuItem.getClassName()));
                    startActivityForResult(shortcutIntent, 10000);

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.welsaro.floatingbutton.boom_menu.action.ADD_APP_SHORTCUT");
                    LocalBroadcastHelper.getInstance(AppUtils.appContext)
                            .registerReceiver(shortcutReceiver, intentFilter);
                } catch (SecurityException e) {
                    app.compat.AppUtils.logException("create app shortcut", e);
                    AppUtils.showLongToast(this,
                            getString(R.string.msg_warning_not_support_security));
                    setResult(RESULT_CANCELED);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } else {
                // Unlike the multi-select branch, an account row here always goes through the
                // permission check and the account dialog, even if it already carries an account.
                if (boomMenuItem.customId == 48) {
                    String[] permissions = ScreenUtils.concat(new String[][]{
                            new String[]{Manifest.permission.READ_CONTACTS}
                    });
                    if (PermissionHelper.isAnyDenied(permissions)) {
                        permissionHelper.request(permissions, false);
                        refreshHeader();
                        hasPendingContactsRequest = true;
                        pendingItem = boomMenuItem;
                        return;
                    }

                    AccountSyncDialog accountSyncDialog = new AccountSyncDialog();
                    accountSyncDialog.setCancelable(false);
                    accountSyncDialog.callback = new AccountSyncDialog.AccountSyncCallback() {
                        @Override
                        public final void onNoAccounts() {
                            refreshHeader();
                        }

                        @Override
                        public final void onAccountSelected(Account account, String name) {
                            if (account == null || TextUtils.isEmpty(account.type)
                                    || TextUtils.isEmpty(account.name)) {
                                refreshHeader();
                                return;
                            }

                            String accountType = account.type;
                            String accountName = account.name;

                            BoomMenuItem itemToAdd = BoomMenuItem.fromCustomId(position, 48);
                            itemToAdd.activityName = accountType;
                            itemToAdd.packageName = accountName;
                            itemToAdd.customName = String.format(Locale.getDefault(), "%1$s (%2$s)",
                                    getString(R.string.boom_menu_sync_account), name);

                            if (multiSelectMode) {
                                selectedItems.add(itemToAdd);
                                selectedCount = selectedItems.size();
                                refreshHeader();
                            } else {
                                finishWithItem(itemToAdd);
                            }

                            refreshHeader();
                        }
                    };

                    accountSyncDialog.showSafely(getSupportFragmentManager(), "account chooser");
                } else if (boomMenuItem.customId == 34) {
                    // show dialog to add url here.
                    if (defaultItem != null) {
                        // Here the template row itself receives defaultItem's values before it is
                        // cloned, whereas the multi-select branch changes only the clone.
                        boomMenuItem.activityName = defaultItem.getClassName();
                        boomMenuItem.packageName = Uri.encode(defaultItem.packageName);
                    }

                    ItemEditorDialog itemEditorDialog = ItemEditorDialog.newInstance(boomMenuItem.clone());
                    itemEditorDialog.setCancelable(false);
                    itemEditorDialog.dismissListener = new CallbackAdapter(8, this);
                    itemEditorDialog.saveListener = new ActionDispatcher(7, this);
                    itemEditorDialog.showSafely(getSupportFragmentManager(), "create website link");
                } else {
                    // Any other row is the final pick and is returned at once.
                    finishWithItem(boomMenuItem);
                }
            }
        }
    }
}
