/*
 * Hosts a tabbed icon picker where each tab is a grid of icons for one category, and returns the
 * chosen IconInfo to the caller in the result intent. Each IconCategoryFragment loads its list
 * through an IconLoadTask and reloads when the NOTIFY_DATASET_CHANGED local broadcast arrives. A
 * user photo takes this route: it is picked from the gallery, a crop shape is chosen, it is
 * cropped by UCrop, and then CircleCropHandler masks it on a background HandlerThread. The handler
 * then saves it as a PNG and sends that broadcast. Permission requests park the pending action in
 * boolean flags, which onRequestPermissionsResult resumes or clears.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.color.MaterialColors;
import com.welsaro.base.badge.BadgeInfo;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.IconGeneratorVariantActivity;
import com.welsaro.screenlock.IconPickerVariantActivity;
import com.yalantis.ucrop.UCrop;

import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.accessibility.SharedPrefs;
import app.base.BaseDialogFragment;
import app.camera.ActionDispatcher;
import app.camera.DispatchCallback;
import app.camera.MultiCallback;
import app.camera.MultiTaskCallback;
import app.dispatch2.CallbackDispatcher;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.weather.ConnectivityReceiver;
import broadcast.LocalBroadcastHelper;
import compat.ActivityTask;
import dialog.DialogFactory;
import connectivity.ConnectivityListener;
import connectivity.ConnectivityMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Picker screen whose category and suggested tags come from the launch intent or from saved state.
 * cropShape carries the chosen mask shape from cropImage over to the background crop step.
 */
@SuppressLint("Registered")
public class IconPickerActivity extends BaseActivity {

    public static final int NO_VALUE = 0;

    /**
     * Selects which ShortcutIconHelper list is loaded and which screen name is reported. It is
     * read in onCreate with a default of 1 and written back in onSaveInstanceState.
     */
    public int category;
    /**
     * Tag fragments: an icon is kept as a suggestion when its own tag contains any one of them. A
     * null or empty list yields no suggestions.
     */
    public ArrayList<String> suggestedTags;

    /**
     * Set by cropImage just before UCrop starts, and read by the crop handler once the UCrop
     * result arrives. The shape applied is therefore the one chosen in the shape dialog.
     */
    public int cropShape = ICON_SHAPE_CIRCLE;

    /**
     * Builds a fragment's icon list off the main thread. Only a weak reference to the fragment is
     * held, so a pending task does not keep a destroyed fragment in memory, and the callbacks do
     * nothing once it has been collected.
     */
    public static final class IconLoadTask extends AsyncTask<Void, Void, List<IconInfo>> {

        public final WeakReference<IconCategoryFragment> fragmentRef;
        public final int type;
        public final int category;

        public IconLoadTask(@NonNull IconCategoryFragment fragment, int category, int type) {
            fragmentRef = new WeakReference<>(fragment);
            this.type = type;
            this.category = category;
        }

        /**
         * Picks the source list first and filters it second. Type 4 gets a fixed list of four
         * entries; any other type gets the whole category list. Type 2 then keeps only the entries
         * whose mSourceType is 4, 2 or 7, in their original order.
         */
        @Override
        public final List<IconInfo> doInBackground(Void... voids) {
            Context appContext = AppUtils.appContext;
            ArrayList<IconInfo> iconList = new ArrayList<>();
            ArrayList<IconInfo> returnList;

            // Load icons
            if (type == 4) {
                // The casts to ArrayList hold because both temporary lists are created as
                // ArrayList.
                List<IconInfo> iconList2 = new ArrayList<>();
                iconList2.add(ShortcutIconHelper.getInstance().getIconInfo(appContext, 21));
                iconList2.add(ShortcutIconHelper.getInstance().getIconInfo(appContext, 2001));
                iconList2.add(ShortcutIconHelper.getInstance().getIconInfo(appContext, 2000));
                iconList2.add(ShortcutIconHelper.getInstance().getIconInfo(appContext, 2003));
                iconList = (ArrayList<IconInfo>) iconList2;
            } else {
                // Category 4 and category 6 each map to their own list number, and every other
                // category falls back to 17. The same mapping is repeated in the tag search of
                // CircleCropHandler.
                if (category == 4) {
                    iconList = ShortcutIconHelper.getInstance().getIconList(2);
                } else if (category == 6) {
                    iconList = ShortcutIconHelper.getInstance().getIconList(14);
                } else {
                    iconList = ShortcutIconHelper.getInstance().getIconList(17);
                }
            }
            // Determine returnList
            if (type == 2) {
                // Example: with source types [2, 5, 7], only the first and third entries survive
                // the filter.
                List<IconInfo> iconList2 = new ArrayList<>();
                for (IconInfo iconInfo : iconList) {
                    if (iconInfo.mSourceType == 4 || iconInfo.mSourceType == 2
                            || iconInfo.mSourceType == 7) {
                        iconList2.add(iconInfo);
                    }
                }
                returnList = (ArrayList<IconInfo>) iconList2;
            } else {
                returnList = iconList;
            }

            return returnList;
        }

        /**
         * Runs on the main thread before the background work starts, showing the spinner and
         * disabling the grid while the list loads.
         */
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            final IconCategoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                IconCategoryFragment.setLoading(fragment, true);
            }
        }

        /**
         * Hides the spinner, then hands the list to showIcons, which also handles a null or empty
         * result.
         */
        @Override
        public final void onPostExecute(List<IconInfo> result) {
            final IconCategoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                IconCategoryFragment.setLoading(fragment, false);
                // pass the result to fragment
                fragment.showIcons(result);
            }
        }
    }

    /**
     * One page of the pager. Its arguments carry type, category and, for category 3 only, a
     * ready-made suggested list that is shown without any loading.
     */
    public static class IconCategoryFragment extends Fragment {

        public static final int NONE = 0;

        public int type;
        public int category;
        public ArrayList<IconInfo> suggestedIcons;

        public ImageView indicatorView;
        public View loadingView;
        public RecyclerView recyclerView;
        public IconAdapter adapter;
        public GridLayoutManager layoutManager;

        // Shows the scroll indicator once the list is laid out and can still scroll
        public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (recyclerView == null) {
                    return;
                }
                ViewTreeObserver vto = recyclerView.getViewTreeObserver();
                // The listener is removed on its first call, so the indicator decision is made
                // once for each showIcons call, after the grid has its first layout.
                vto.removeOnGlobalLayoutListener(this);
                int first = layoutManager.findLastVisibleItemPosition();
                int last = layoutManager.getItemCount() - 1;
                // The indicator shows only while more items lie below the last visible one.
                // Example: with 20 items and position 11 as the last visible, 11 is greater than 0
                // and less than 19, so the indicator shows. If position 19 were visible, or the
                // list held a single item, it would be hidden.
                if (first > 0 && first < last) {
                    startIndicatorAnimation();
                    indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.setOnClickListener(new MultiActionClickListener4(3, IconCategoryFragment.this));
                } else {
                    indicatorView.setVisibility(View.GONE);
                    indicatorView.setImageDrawable(null);
                    indicatorView.setAnimation(null);
                }
            }
        };

        /**
         * Reloads this page when a crop or the custom icon generator has added icons. The adapter
         * check skips the reload for a fragment whose view has already been torn down.
         */
        public final BroadcastReceiver datasetReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (action.equalsIgnoreCase("com.welsaro.floatingbutton.IconPicker2Activity" +
                        ".action.NOTIFY_DATASET_CHANGED")) {
                    // Only categories 1 and 2 reload; every other page keeps the list it already
                    // has.
                    if ((category == 1
                            || category == 2) && adapter != null) {
                        new IconLoadTask(IconCategoryFragment.this, type, category).execute();
                    }
                }
            }
        };

        /**
         * The grid's listener; it names the fragment whose adapter the clicked icon belongs to.
         */
        public static final class IconCallback implements IconAdapter.OnIconSelectedListener {
            public final IconCategoryFragment fragment;

            public IconCallback(IconCategoryFragment fragment) {
                this.fragment = fragment;
            }
        }

        /**
         * Does nothing once the fragment is detached, because its views may no longer be valid by
         * then. The views are only touched through this guard.
         */
        public static void setLoading(@NonNull IconCategoryFragment fragment, boolean loading) {
            if (fragment.getActivity() == null) {
                return;
            }

            if (loading) {
                fragment.loadingView.setVisibility(View.VISIBLE);
                fragment.recyclerView.setEnabled(false);
            } else {
                fragment.loadingView.setVisibility(View.GONE);
                fragment.recyclerView.setEnabled(true);
            }
        }

        /**
         * A null adapter means the view has already been destroyed. A null or empty result clears
         * the grid rather than showing stale icons. The layout listener is added again on each
         * successful load so that the indicator is re-evaluated.
         */
        public final void showIcons(List<IconInfo> result) {
            if ((adapter != null) && (result != null) && (result.size() > 0)) {
                adapter.icons = result;
                adapter.itemCount = result.size();
                recyclerView.setAdapter(adapter);
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            } else {
                recyclerView.setAdapter(null);
            }
        }

        /**
         * Builds a pulse that scales the indicator around its centre. CycleInterpolator(1) runs
         * one sine cycle every 800 ms, and this repeats until the animation is cleared.
         */
        public final void startIndicatorAnimation() {
            AnimationSet set = new AnimationSet(false);
            Animation blink = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            blink.setDuration(800);
            final CycleInterpolator fadeInterpolator = new CycleInterpolator(1);
            blink.setInterpolator(fadeInterpolator);
            blink.setRepeatCount(Animation.INFINITE);
            set.addAnimation(blink);
            indicatorView.startAnimation(set);
        }

        /**
         * Reads the arguments, sizes the grid, wires the scroll handling, creates the adapter,
         * starts loading and registers for dataset changes. The receiver registered here is
         * unregistered in onDestroyView.
         */
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            Bundle bundle = this.getArguments();
            // Without arguments, type and category keep their field default of 0, not the defaults
            // of 1 passed to getInt.
            if (bundle != null) {
                type = bundle.getInt("com.welsaro.floatingbutton.Type", 1);
                category = bundle.getInt("com.welsaro.floatingbutton.Category", 1);
                suggestedIcons = bundle.getParcelableArrayList("com.welsaro.floatingbutton.SuggestedIconList");
            }
            LayoutInflater inflater2 = LayoutInflater.from(getActivity());
            View v = inflater2.inflate(R.layout.fragment_icon_picker_category_list, null);

            indicatorView = (ImageView) v.findViewById(R.id.indicator);
            loadingView = v.findViewById(R.id.loading);
            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

            Context activity;
            int column;
            // Category 4 always gets a single column. Other categories fit as many item widths as
            // the screen allows, once the start and end padding are taken off.
            if (category != 4 && (activity = getActivity()) != null) {
                int itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.gridview_item_width);
                int paddingStart = activity.getResources().getDimensionPixelSize(R.dimen.gridview_padding_start);
                int paddingEnd = activity.getResources().getDimensionPixelSize(R.dimen.gridview_padding_end);
                int screenWidth = ScreenUtils.getScreenSize(activity, false).x;
                column = 1; // minimum is one

                // Counts up until the total no longer fits, then steps back one. Example: with
                // width 100, padding 16 and 16, and a 400 px screen, the totals are 132, 232 and
                // 332 (all less than 400), then 432 stops the loop at 4, and the decrement leaves
                // 3 columns.
                while (itemWidth * column + paddingStart + paddingEnd < screenWidth) {
                    column++;
                }
                // remove last + 1
                column--;
            } else {
                column = 1;
            }
            Context appContext = AppUtils.appContext;
            layoutManager = new GridLayoutManager(appContext, column, GridLayoutManager.VERTICAL, false);

            // Fixed size lets RecyclerView skip re-measuring itself when the adapter contents
            // change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView rv, int newState) {
                    // Only the idle state is acted on. Once the user has scrolled to the end, the
                    // indicator is hidden and its drawable and animation are cleared; nothing here
                    // shows it again.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }
                    int first = layoutManager.findLastVisibleItemPosition();
                    int last = layoutManager.getItemCount() - 1;
                    if (first >= last) {
                        indicatorView.setVisibility(View.GONE);
                        indicatorView.setImageDrawable(null);
                        indicatorView.setAnimation(null);
                    }
                }

                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }
            });
            // set the LayoutManager on the RecyclerView
            recyclerView.setLayoutManager(layoutManager);

            FragmentActivity fragmentActivity = getActivity();
            adapter = new IconAdapter(fragmentActivity, type, category);
            adapter.listener = new IconCallback(this);

            // Category 3 shows the list passed in the arguments straight away, while every other
            // category loads its list in the background.
            if (category == 3) {
                showIcons(suggestedIcons);
            } else {
                new IconLoadTask(this, type, category).execute();
            }

            // Add a BroadcastReceiver to listen to data changes
            IntentFilter intf = new IntentFilter();
            intf.addAction("com.welsaro.floatingbutton.IconPicker2Activity" + ".action.NOTIFY_DATASET_CHANGED");
            // The receiver is registered on the local broadcast helper with the application
            // context, so only broadcasts sent through that helper, such as those in
            // onActivityResult and the crop handler, reach it.
            LocalBroadcastHelper.getInstance(AppUtils.appContext).registerReceiver(datasetReceiver, intf);

            return v;
        }

        /**
         * Unregistering first keeps a late broadcast from reloading a page that has no view. Any
         * exception from an unregistered receiver is swallowed. Clearing the adapter makes
         * showIcons and the receiver treat the page as gone.
         */
        @Override
        public final void onDestroyView() {
            super.onDestroyView();

            // Destroy the BroadcastReceiver
            try {
                LocalBroadcastHelper.getInstance(AppUtils.appContext).unregisterReceiver(datasetReceiver);
            } catch (Exception ex) {
                // ignore
            }
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }
            if (adapter != null) {
                adapter = null;
            }
        }

        @Override
        public final void onPause() {
            super.onPause();
        }

        /**
         * The pulse animation does not survive the pause, so it is restarted whenever the
         * indicator is still visible.
         */
        @Override
        public final void onResume() {
            super.onResume();
            if (indicatorView.getVisibility() == View.VISIBLE) {
                startIndicatorAnimation();
            }
        }
    }

    /**
     * Gives the ViewPager2 one IconCategoryFragment per entry in categories, in list order, and
     * every page shares the same type.
     */
    public static final class IconPagerAdapter extends FragmentStateAdapter {

        public final int type;
        public final ArrayList<Integer> categories;
        public final ArrayList<IconInfo> suggestedIcons;

        public IconPagerAdapter(@NonNull IconPickerActivity activity,
                                int type,
                                @NonNull ArrayList<Integer> categories,
                                ArrayList<IconInfo> suggestedIcons,
                                @NonNull Lifecycle lifecycle) {
            super(activity.getSupportFragmentManager(), lifecycle);
            final WeakReference<IconPickerActivity> activityRef = new WeakReference<>(activity);
            this.type = type;
            this.categories = categories;
            this.suggestedIcons = suggestedIcons;
        }

        @Override
        public final int getItemCount() {
            return categories.size();
        }

        /**
         * Arguments are used instead of constructor parameters so that the fragment can be rebuilt
         * from its Bundle after the system recreates it.
         */
        @NonNull
        @Override
        public final Fragment createFragment(int position) {
            int category = this.categories.get(position);
            final int type = this.type;
            Fragment result;
            // Only the suggested-icons page carries the list. Every other page loads its own icons
            // from its category.
            if (category == 3) {
                result = new IconCategoryFragment();

                // Supply constructor arguments.
                Bundle args = new Bundle();
                args.putInt("com.welsaro.floatingbutton.Category", 3);
                args.putInt("com.welsaro.floatingbutton.Type", type);
                args.putParcelableArrayList("com.welsaro.floatingbutton.SuggestedIconList", suggestedIcons);
                result.setArguments(args);

            } else {
                result = new IconCategoryFragment();

                // Supply constructor arguments.
                Bundle args = new Bundle();
                args.putInt("com.welsaro.floatingbutton.Category", category);
                args.putInt("com.welsaro.floatingbutton.Type", type);
                result.setArguments(args);
            }
            return result;
        }
    }

    /**
     * A null icon ends the picker as cancelled. Otherwise the icon and the clock theme id are
     * added to the launching intent, which is returned with RESULT_OK, so any extras the caller
     * passed in come back as well.
     */
    public final void returnSelectedIcon(IconInfo iconInfo, long clockThemeId) {
        if (iconInfo == null) {
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
            return;
        }
        Intent data = getIntent();
        data.putExtra("com.welsaro.floatingbuttonSelectedIcon", iconInfo);
        data.putExtra("com.welsaro.floatingbuttonSelectedClockTheme", clockThemeId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Routes each returning activity to its next step. A gallery pick leads to the shape chooser,
     * a UCrop result to the background mask step, the custom generator to a grid reload, and
     * request 5000 to returning a fixed icon.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the gallery pick started here and 69 is the UCrop result. Cases 1000 and 2000
        // go by whether data is null, not by resultCode.
        switch (requestCode) {
            case 1000: {
                if (data == null) {
                    androidx.activity.DebugLog.log("k3", "REQUEST_PICK_IMAGE intent == null");
                    return;
                }

                Uri sourceUri = data.getData();

                if (sourceUri == null) {
                    androidx.activity.DebugLog.log("k3", "imageUri == null");
                    return;
                }

                // The picked image is not cropped yet; the user must first choose a mask shape,
                // and that choice starts UCrop.
                showIconShapeChooser(sourceUri);
                break;
            }
            case 69: {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    androidx.activity.DebugLog.log("k3", "REQUEST_CROP intent == null");
                    return;
                }

                // The mask and save work runs on the HandlerThread, which keeps bitmap decoding
                // and file writes off the main thread.
                handler3.sendEmptyMessage(MSG_DO_CROP_CIRCLE);
                break;
            }
            case 2000: {
                if (data == null) {
                    androidx.activity.DebugLog.log("k3", "REQUEST_CREATE_CUSTOM_ICON intent == null");
                    return;
                }
                // The broadcast makes any category 1 or 2 page that is showing reload its list.
                Intent stickyIntent = new Intent("com.welsaro.floatingbutton.IconPicker2Activity.action.NOTIFY_DATASET_CHANGED");
                LocalBroadcastHelper.getInstance(AppUtils.appContext).sendBroadcast(stickyIntent);
                break;
            }
            case 5000: {
                if (data == null) {
                    return;
                }
                // Request 5000 ends the picker only on RESULT_OK, returning icon 2001 without a
                // clock theme.
                if (resultCode == RESULT_OK) {
                    IconInfo iconInfo = ShortcutIconHelper.getInstance().getIconInfo(this, 2001);
                    returnSelectedIcon(iconInfo, 0);
                }
                break;
            }
            default:
        }
    }

    /**
     * Prefers the system photo picker on Android 13 and above, which returns before any storage
     * permission check. If launching it throws, the method falls through to the legacy ACTION_PICK
     * path.
     */
    public final void pickImageFromGallery() {
        if (Build.VERSION.SDK_INT >= 33) { // Android 13
            try {
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
                // The result goes to the ActionDispatcher registered in onCreate, not to
                // onActivityResult.
                permissionLauncher.launch(request);

                return;
            } catch (Exception ignored) {
            }
        }

        // The else branch is reached only on Android 13 and above after the photo picker failed to
        // launch, and there the media image permission replaces the storage group.
        if (Build.VERSION.SDK_INT < 33) {
            pendingPermissions = PermissionHelper.PermissionGroups.storagePermissions;
        } else {
            pendingPermissions = new String[]{"android.permission.READ_MEDIA_IMAGES"};
        }

        // When any permission is missing, the request is made and the flag is set.
        // onRequestPermissionsResult calls this method again once every permission has been
        // granted.
        if (PermissionHelper.isAnyDenied(pendingPermissions)) {
            permissionHelper.request(pendingPermissions, false);
            pendingPickImage = true;
            return;
        }

        // Stops with an install prompt when no photo-picking app is available, so the ACTION_PICK
        // intents below are only built when one exists.
        if (!AppUtils.hasPhotoPicker(this)) {
            AppUtils.showInstallPhotoPickerDialog(this);
            return;
        }
        Intent it = null;

        if (RomPermissionUtils.isXiaomi(this)) {
            // Try the MIUI gallery first on Xiaomi devices
            it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            it.setPackage("com.miui.gallery");
            if (!ScreenUtils.hasActivityFor(this, it)) {
                it = null;
            }
        }
        // Google Photos is tried next; if it is missing, the first activity that resolves
        // ACTION_PICK is pinned. When nothing resolves, the intent stays without a package and the
        // system chooses.
        if (it == null) {
            it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            it.setPackage("com.google.android.apps.photos");
            if (!ScreenUtils.hasActivityFor(this, it)) {
                // A new intent replaces the one pinned to Google Photos, so the package set just
                // above does not carry over.
                it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(it, 0);
                if (list != null && list.size() > 0) {
                    ResolveInfo resInfo = list.get(0);
                    String packageName = resInfo.activityInfo.packageName;
                    it.setPackage(packageName);
                }
            }
        }

        // Request code 1000 brings the picked image back through the gallery case of
        // onActivityResult.
        try {
            startActivityForResult(it, 1000);
        } catch (ActivityNotFoundException e) {
            AppUtils.showInstallPhotoPickerDialog(IconPickerActivity.this);
        }
    }

    /**
     * Mask shapes shared by cropImage, the shape dialog and CircleCropHandler. The two MSG values
     * are the what codes that handler accepts.
     */
    static final int ICON_SHAPE_NONE = 1;
    static final int ICON_SHAPE_CIRCLE = 2;
    static final int ICON_SHAPE_TEXT = 3;
    private static final int MSG_DO_CROP_CIRCLE = 10000;
    private static final int MSG_CREATE_TEXT_CIRCLE = 20000;

    /**
     * Runs on the looper passed in, which in onCreate is the background HandlerThread. It holds
     * the activity weakly and stops early once the activity has been collected.
     */
    public static final class CircleCropHandler extends Handler {
        public static final int NONE = 0;

        public final WeakReference<IconPickerActivity> activityRef;

        public CircleCropHandler(Looper looper, @NonNull IconPickerActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Messages with any other what value are ignored.
         */
        @Override
        public final void handleMessage(Message msg) {
            final String TAG = "k3";
            Bitmap bm = null;

            switch (msg.what) {
                // Sent once from onCreate to build the suggested list from the tags.
                case MSG_CREATE_TEXT_CIRCLE: {
                    IconPickerActivity activity = activityRef.get();
                    if (activity == null) {
                        return;
                    }
                    ArrayList<IconInfo> list = new ArrayList<>();
                    // Each icon is added at most once, because the inner loop breaks on the first
                    // tag that matches. Icons with an empty tag are skipped. Example: with tags
                    // [sun, rain], an icon tagged sunny-rain matches sun and is added once.
                    if ((activity.suggestedTags != null) && (activity.suggestedTags.size() > 0)) {
                        List<IconInfo> iconList;
                        if (activity.category == 4) {
                            iconList = ShortcutIconHelper.getInstance().getIconList(2);
                        } else if (activity.category == 6) {
                            iconList = ShortcutIconHelper.getInstance().getIconList(14);
                        } else {
                            iconList = ShortcutIconHelper.getInstance().getIconList(17);
                        }
                        for (IconInfo icon : iconList) {
                            String tag = icon.mTag;
                            if (TextUtils.isEmpty(tag)) {
                                continue;
                            }
                            for (String s : activity.suggestedTags) {
                                if (icon.mTag.contains(s)) {
                                    list.add(icon);
                                    break;
                                }
                            }
                        }
                    }
                    // The list is posted to the main looper even when it is empty, since the UI
                    // may only be touched from there.
                    activity.mainHandler.post(new ActivityTask(activity, 5, list));
                    break;
                }

                // Masks the UCrop output with the chosen shape, saves it as a new user icon PNG,
                // deletes the temp file, and broadcasts a dataset change.
                case MSG_DO_CROP_CIRCLE: {
                    IconPickerActivity activity = activityRef.get();
                    if (activity == null) {
                        return;
                    }

                    // The shape is read when the message is handled, so it is the value cropImage
                    // last stored.
                    int iconShape = activity.cropShape;

                    Uri cropTempUri = AppUtils.getCropTempUri();
                    if (cropTempUri == null) {
                        androidx.activity.DebugLog.log(TAG, "cropTempUri == null");
                        return;
                    }

                    // Target size is the launcher icon size scaled by a percentage from resources,
                    // using integer division. Example: 48 px at 200 gives 48 * 200 / 100 = 96 px.
                    final int defaultSize = activity.getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
                    final int requestedSize = defaultSize *
                            activity.getResources().getInteger(R.integer.icon_max_size) / 100;
                    String srcurl = cropTempUri.getPath();
                    int width = requestedSize;
                    int height = requestedSize;

                    // If the path is empty or decoding fails, bm stays null and the else branch
                    // below logs the failure.
                    if (!TextUtils.isEmpty(srcurl)) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        bm = BitmapFactory.decodeFile(srcurl, opt);

                        if (bm != null && !bm.isRecycled()) {
                            // A bitmap that is smaller on either side makes the mask take the
                            // bitmap's full width and height, so that the mask fits the image.
                            if (bm.getWidth() < width || bm.getHeight() < height) {
                                width = bm.getWidth();
                                height = bm.getHeight();
                            }

                            // The decoded bitmap may be immutable, and a Canvas needs a mutable
                            // one, so an ARGB_8888 copy is drawn into instead. The original is
                            // recycled once the copy is made.
                            Bitmap destbm = bm.copy(Bitmap.Config.ARGB_8888, true);
                            bm.recycle();

                            if (destbm != null && !destbm.isRecycled()) {
                                final int background = 0xFFFFCC44;
                                // Draw the mask shape, then keep only the cropped image inside it
                                bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas target = new Canvas(bm);
                                Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                                p2.setColor(background);
                                // Each shape is drawn in the opaque paint over the whole width by
                                // height area. The rectangle keeps the full area, the oval gives a
                                // circle or ellipse, and the heart drawable is stretched to fill
                                // it.
                                if (iconShape == ICON_SHAPE_NONE) {
                                    RectF r2 = new RectF(0, 0, width, height);
                                    target.drawRect(r2, p2);
                                } else if (iconShape == ICON_SHAPE_CIRCLE) {
                                    RectF r2 = new RectF(0, 0, width, height);
                                    target.drawOval(r2, p2);
                                } else if (iconShape == ICON_SHAPE_TEXT) {
                                    Resources res = AppUtils.appContext.getResources();
                                    Bitmap bm2 = BitmapFactory.decodeResource(res, R.drawable.love);
                                    Rect rect2 = new Rect(0, 0, bm2.getWidth(), bm2.getHeight());
                                    RectF r2 = new RectF(0, 0, width, height);
                                    target.drawBitmap(bm2, rect2, r2, p2);
                                    bm2.recycle();
                                }
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setFilterBitmap(false);
                                Canvas c = new Canvas(destbm);
                                // With DST_IN, destbm keeps its pixels only where the mask has
                                // alpha, so the area outside the shape becomes transparent. The
                                // mask is then recycled and destbm becomes the result.
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                c.drawBitmap(bm, 0, 0, paint);
                                paint.setXfermode(null);
                                bm.recycle();
                                bm = destbm;
                            }
                        }
                    }
                    if ((bm != null) && (!bm.isRecycled())) {
                        SharedPrefs pref = AppSettings.getInstance().prefs;
                        // The key counter starts from -10000 and is decremented before each use,
                        // so the first icon gets -10001 and every later one a lower, unused key.
                        int keyInc = pref.getInt("IncrementKey", -10000);
                        keyInc--;
                        pref.putInt(keyInc, "IncrementKey");

                        FileOutputStream outputPNG;
                        String fullPath = AppUtils.getUserIconPath(activity, keyInc);
                        try {
                            outputPNG = new FileOutputStream(fullPath);
                            // Alpha is forced on so that the transparent corners left by the mask
                            // survive the PNG encoding.
                            bm.setHasAlpha(true);
                            bm.compress(Bitmap.CompressFormat.PNG, 100, outputPNG);
                            outputPNG.close();
                            bm.recycle();

                            // The key is recorded in the icon set only after the file has been
                            // written. On an IOException the set is left unchanged, but the temp
                            // file is still deleted and the broadcast is still sent.
                            ArrayList<Integer> keyInt = AppUtils.getIconSet();
                            keyInt.add(keyInc);
                            AppUtils.saveIconSet(keyInt);
                        } catch (IOException e) {
                            androidx.activity.DebugLog.log(TAG, "fail to create bitmap file");
                            e.printStackTrace();
                        }

                        // The UCrop output at the temp path is deleted whether or not the save
                        // succeeded, and a SecurityException is ignored.
                        File deleteFile = new File(srcurl);
                        try {
                            //noinspection ResultOfMethodCallIgnored
                            deleteFile.delete();
                        } catch (SecurityException ex) {
                            // ignore
                        }
                        // Send broadcast
                        Intent stickyIntent = new Intent("com.welsaro.floatingbutton.IconPicker2Activity.action.NOTIFY_DATASET_CHANGED");
                        LocalBroadcastHelper.getInstance(AppUtils.appContext).sendBroadcast(stickyIntent);
                    } else {
                        androidx.activity.DebugLog.log(TAG, "fail to create circle bitmap");
                    }
                    break;
                }

                default:
            }
        }
    }
    /**
     * Background thread for CircleCropHandler, started in onCreate and quit in onDestroy.
     */
    public HandlerThread handlerThread = null;
    /**
     * Bound to the looper of handlerThread and used by onCreate and by the UCrop result case.
     */
    public CircleCropHandler handler3 = null;

    // Stop the background handler thread
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler3 != null) {
            // Drops any crop or tag messages that are still queued, so they never run against a
            // finishing activity.
            handler3.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            // Quitting ends the background looper. A message that is already running still
            // finishes, but nothing after it runs.
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Main-thread handler the background tag search posts its result through.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The third parameter is one of the ICON_SHAPE values: the circle shape dims outside a circle,
     * and the other two show the crop frame. A null destination starts nothing.
     */
    public final void cropImage(Uri sourceUri, Uri destinationUri, int color) {
        if (destinationUri == null) {
            return;
        }
        int requestedSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
        final int max_size = getResources().getInteger(R.integer.icon_max_size) * requestedSize / 100;

        // UCrop loads the source at no more than half the shorter screen side. Example: on a 1080
        // x 2400 screen the limit is 540 px.
        Point point = ScreenUtils.getScreenSize(IconPickerActivity.this, true);
        int min = Math.min(point.x, point.y);
        final int maxBitmapSize = min / 2;

        UCrop.Options options = new UCrop.Options();
        // The result is a square, since the aspect ratio is fixed at 1:1, and at most max_size on
        // each side. It comes back through the case for request 69 in onActivityResult.
        options.setMaxBitmapSize(maxBitmapSize);

        int colorPrimary = MaterialColors.getColor(this, R.attr.colorPrimary, Color.RED);
        int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface, Color.RED);
        int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface, Color.RED);
        options.setStatusBarColor(colorSurface);
        options.setToolbarColor(colorSurface);
        options.setToolbarWidgetColor(colorOnSurface);
        options.setActiveWidgetColor(colorPrimary);
        options.setLogoColor(colorOnSurface);
        options.setCompressionQuality(50);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        if (color == ICON_SHAPE_CIRCLE) {
            options.setCircleDimmedLayer(true);
        } else if (color == ICON_SHAPE_NONE) {
            options.setShowCropFrame(true);
        } else if (color == ICON_SHAPE_TEXT) {
            options.setShowCropFrame(true);
        }
        // The shape is stored before UCrop starts, because it is only needed later when the result
        // is handled.
        this.cropShape = color;
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(max_size, max_size)
                .start(this);
    }

    /**
     * Created in onCreate; requests go through it, and it is handed every permission result first.
     */
    public PermissionHelper permissionHelper;
    // Permissions requested for the pending action
    public String[] pendingPermissions = null;
    /**
     * Each pending flag marks the action to resume once the requested permissions come back
     * granted, and every flag is cleared when they do not.
     */
    public boolean pendingPickImage = false;
    public boolean pendingCreateIcon = false;
    public boolean pendingLocation = false;
    /**
     * When set, onResume clears it and re-runs checkWeatherLocation, but only if location services
     * are now enabled.
     */
    public boolean pendingLocationCheck = false;

    /**
     * Photo picker launcher registered only on Android 13 and above, which is the only case
     * pickImageFromGallery uses it in.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> permissionLauncher;
    /**
     * Registered only for category 4.
     */
    public ActivityResultLauncher<Intent> pickMediaLauncher;

    public BaseDialogFragment weatherDialog;

    /**
     * Shows the dialog only when there is no network and none has been stored yet, so repeated
     * calls do not stack dialogs.
     */
    public static void showWeatherNoNetworkDialog(IconPickerActivity activity) {
        if (!ConnectivityReceiver.isNetworkAvailable(activity)
                && activity.weatherDialog == null) {
            BaseDialogFragment dlg = activity.weatherDialog = new BaseDialogFragment();
            dlg.setCancelable(false);
            dlg.messageText = activity.getString(R.string.no_network_icon_msg);
            dlg.positiveListener = new MultiCallback(19, activity);
            dlg.positiveTextResId = android.R.string.cancel;
            dlg.setNegativeButton(R.string.dlg_nv_btn_settings,
                    new SettingsDialogCallback(activity, 1), true);

            dlg.showSafely(activity.getSupportFragmentManager(), "no network for weather dialog");
        }

    }

    /**
     * Launches the picker subclass with the category and suggested tags that onCreate reads. A
     * null activity starts nothing.
     */
    public static void startIconPicker(Activity activity, int requestCode, int category,
                                       ArrayList<String> suggestedTags) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, IconPickerVariantActivity.class);
        intent.putExtra("com.welsaro.floatingbutton.Category", category);
        intent.putStringArrayListExtra("com.welsaro.floatingbutton.SuggestedIconTag", suggestedTags);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Its result comes back as request 2000, which triggers the grid reload broadcast.
     */
    public final void startCustomIconGenerator() {
        int noValue = IconGeneratorActivity.NO_VALUE;
        Intent intent = new Intent(this, IconGeneratorVariantActivity.class);
        intent.putExtra("type", 7);
        startActivityForResult(intent, 2000);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Passes three gates in order: location permission, network, then location services. Each
     * failure requests or shows a dialog and returns, and only a full pass returns icon 21 without
     * a clock theme.
     */
    public final void checkWeatherLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionHelper.request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, false);
            this.pendingLocation = true;
            return;
        }

        // A denied permission sets pendingLocation, which onRequestPermissionsResult turns back
        // into a call to this method.
        if (!ConnectivityReceiver.isNetworkAvailable(this)) {
            BaseDialogFragment dlg = DialogFactory.create(false);
            dlg.messageText = getString(R.string.no_network_weather_msg);
            dlg.positiveListener = new DispatchCallback(10);
            dlg.positiveTextResId = android.R.string.cancel;
            dlg.setNegativeButton(R.string.dlg_nv_btn_settings,
                    new CallbackDispatcher(14, this), true);

            dlg.showSafely(getSupportFragmentManager(), "no network for weather dialog");
            return;
        }

        // attach is called before listener is read, and a null listener counts as location
        // services being off.
        ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();
        monitor.attach(this);
        ConnectivityListener listener = monitor.listener;
        boolean hasLocationService = (listener != null) && listener.isEnabled();
        if (!hasLocationService) {
            BaseDialogFragment dlg = DialogFactory.create(false);
            dlg.messageText = getString(R.string.no_location_services_msg);
            dlg.positiveListener = new DispatchCallback(7);
            dlg.positiveTextResId = android.R.string.cancel;
            dlg.setNegativeButton(android.R.string.ok, new SettingsDialogCallback(this, 0), true);

            dlg.showSafely(getSupportFragmentManager(), "no location for weather dialog");
            return;
        }

        IconInfo iconInfo = ShortcutIconHelper.getInstance().getIconInfo(this, 21);
        returnSelectedIcon(iconInfo, 0);
    }

    public BaseDialogFragment iconShapeDialog;

    /**
     * Needs a temp URI for UCrop output; without one it logs and stops. Each of the three shape
     * buttons carries the source and temp URIs for the crop it starts.
     */
    public final void showIconShapeChooser(Uri sourceUri) {
        Uri cropTempUri = AppUtils.getCropTempUri();
        if (cropTempUri == null) {
            androidx.activity.DebugLog.log("k3", "cropTempUri == null");
            return;
        }

        if (sourceUri != null) {
            @SuppressLint("InflateParams")
            View contentView = getLayoutInflater().inflate(R.layout.dialog_main_icon_shape, null);
            contentView.findViewById(R.id.circle).setOnClickListener(
                    new PackageClickListener(1, this, sourceUri, cropTempUri));
            contentView.findViewById(R.id.rectangle).setOnClickListener(
                    new MultiClickListener(1, this, sourceUri, cropTempUri));
            ImageView loveIcon = (ImageView) contentView.findViewById(R.id.love);
            loveIcon.setOnClickListener(
                    new UriClickListener(this, sourceUri, cropTempUri));

            // mutate gives this button its own drawable state, so the tint does not spread to
            // other uses of the same drawable resource.
            Drawable buttonShape = ContextCompat.getDrawable(this, R.drawable.love).mutate();
            buttonShape.setColorFilter(MaterialColors.getColor(this, R.attr.colorOutline, Color.RED), PorterDuff.Mode.SRC_ATOP);
            loveIcon.setImageDrawable(buttonShape);


            // The dialog is kept in iconShapeDialog and cannot be cancelled by the user, so it is
            // closed through its shape buttons.
            BaseDialogFragment dlg = iconShapeDialog = new BaseDialogFragment();
            dlg.titleResId = R.string.icon_shape;
            dlg.setCancelable(false);
            dlg.contentView = contentView;

            dlg.showSafely(getSupportFragmentManager(), "icon shape chooser dlg");
        }
    }

    /**
     * Restores the picker state, starts the background crop thread, queues the tag search, and
     * registers the result launchers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so after recreation the values saved in
        // onSaveInstanceState are used. Both sources default the category to 1.
        if (savedInstanceState != null) {
            category = savedInstanceState.getInt("com.welsaro.floatingbutton.Category", 1);
            suggestedTags = savedInstanceState.getStringArrayList("com.welsaro.floatingbutton.SuggestedIconTag");
        } else {
            Intent it = getIntent();
            if (it != null) {
                category = it.getIntExtra("com.welsaro.floatingbutton.Category", 1);
                suggestedTags = it.getStringArrayListExtra("com.welsaro.floatingbutton.SuggestedIconTag");
            }
        }
        setContentView(R.layout.activity_icon_picker_ad);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(MaterialColors.getColor(this, R.attr.colorSurface, Color.RED)));
        }

        permissionHelper = new PermissionHelper(this);

        // Start lengthy operation in a background thread
        handlerThread = new HandlerThread(this.getClass().getSimpleName() + "-NoneUIHandlerThread");
        // The thread must be started before its looper is requested; getLooper waits until the
        // looper exists.
        handlerThread.start();
        // Init handler for circle bitmap
        handler3 = new CircleCropHandler(handlerThread.getLooper(), IconPickerActivity.this);
        // The tag search is queued at once and runs on the background thread while the loading
        // dialog is shown.
        handler3.sendEmptyMessage(MSG_CREATE_TEXT_CIRCLE);

        showLoadingDialog(null, true);

        // registerForActivityResult must be called before the activity is started, which is why
        // both launchers are registered here rather than when they are used.
        if (Build.VERSION.SDK_INT >= 33) {
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.PickVisualMedia(), new ActionDispatcher(15, this));
        }
        if (category == 4) {
            pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new MultiTaskCallback(11, this));
        }

        BadgeInfo.viewBadge(this, "BADGE_LIST_NEW_ICON");
    }

    /**
     * Saves the same keys that onCreate reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle state) {
        state.putInt("com.welsaro.floatingbutton.Category", category);
        state.putStringArrayList("com.welsaro.floatingbutton.SuggestedIconTag", suggestedTags);
        super.onSaveInstanceState(state);
    }

    @Override
    public final String getScreenName() {
        // Screen name depends on the picker category
        if (category == 4) {
            return "IconPicker_FloatingBtn";
        } else if (category == 6) {
            return "IconPicker_MultipleIcon";
        } else {
            return "IconPicker_BoomMenuItem";
        }
    }

    /**
     * Handles the return from the location settings screen when pendingLocationCheck was set.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pendingLocationCheck) {
            pendingLocationCheck = false;
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();
            monitor.attach(this);
            ConnectivityListener listener = monitor.listener;
            boolean hasLocationService = (listener != null) && listener.isEnabled();

            if (hasLocationService) {
                checkWeatherLocation();
            }
        }
    }

    /**
     * The helper sees the result first. The pending actions are then resumed in priority order:
     * image pick, custom icon, then location.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // pendingPermissions is not reset, so later results are checked against the same array.
        if (pendingPermissions != null) {
            if (!PermissionHelper.isAnyDenied(pendingPermissions)) {
                if (pendingPickImage) {
                    pickImageFromGallery();
                    // The flag is cleared after the call; since permissions are granted by now,
                    // the call goes past the permission check and does not set it again.
                    pendingPickImage = false;
                    return;
                } else if (pendingCreateIcon) {
                    startCustomIconGenerator();
                    pendingCreateIcon = false;
                    return;
                }
            }
        }
        if (pendingLocation) {
            if (!PermissionHelper.isAnyDenied(PermissionHelper.PermissionGroups.locationPermissions)) {
                checkWeatherLocation();
                pendingLocation = false;
                return;
            }
        }
        // Reached when nothing was resumed, so every pending action is dropped and a later result
        // cannot trigger it.
        pendingLocation = false;
        pendingPickImage = false;
        pendingCreateIcon = false;
    }
}
