/*
 * Builds a full-screen grid menu, inflates it into a given parent view, sizes and places it around
 * an anchor point, and animates it open and closed. The constructor copies the Builder's settings
 * and inflates one of two layouts. It then places the main group with layoutMenu, fills pageGroup
 * with buildPages and paints the background. Next it registers settings observers, a connectivity
 * receiver, a local broadcast receiver and a one-shot layout listener that calls open after the
 * first layout. Changes to the watched settings reach refreshAllPages through SettingsObserver and
 * the main-looper MenuHandler, and local broadcasts lead to refreshUi, addItemFromIntent or a
 * close. destroy undoes the registrations, saves the current pager position, releases the pages,
 * decides whether the floating icon comes back, and sets context to null.
 */
package app.util;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import app.accessibility.SharedPrefs;
import app.dispatch.ClickDispatcher;
import app.ui.BoomMenuActivity;
import app.ui.MultiActionClickListener4;
import app.ui.VersionReportHelper;
import app.ui.input.MultiActionClickListener;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import boommenu.BoomMenuPage;
import boommenu.BoomMenuPagerAdapter;
import boommenu.ThemeColors;
import broadcast.LocalBroadcastHelper;
import carousel.BoomMenuPager;
import carousel.IndicatorBinder;
import carousel.PageIndicator;
import androidx.core.graphics.ColorUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.welsaro.base.badge.BadgeInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.BlockScreenService;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.ScreenCaptureService;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.item.BoomMenuItem;
import config.ConfigMgr;
import app.tracking.ScreenTracker;
import androidx.core.widget.AutoSizeableTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One instance exists per showing of the menu. Its receivers, observers and the view added to
 * parent stay in place until destroy runs; closing alone does not remove them.
 */
public final class BoomMenuWrapper {

    /**
     * Mutable parameter holder that the BoomMenuWrapper constructor reads once. The four
     * constructor arguments are required, and the public fields are set before the wrapper is
     * built.
     */
    public static final class Builder {
        public final Context context;
        public final ViewGroup parent;
        public final int layoutMode;
        /**
         * The wrapper copies this into its groupId, not into its ownerId.
         */
        public final long ownerId;
        /**
         * This becomes the wrapper's ownerId and stays -1 when the caller does not set it.
         */
        public long actionId = -1L;
        /**
         * Anchor in pixels. When both coordinates stay negative, the constructor picks a default
         * from the screen size and layoutMode.
         */
        public int centerX;
        public int centerY;
        /**
         * Copied to screenWidth and screenHeight. The default anchor and every bias calculation in
         * layoutMenu use them.
         */
        public int width, height;
        public String title;
        public boolean animate;
        public int offsetX = -1;
        public int offsetY = -1;
        public Callback callback;

        public Builder(
                @NonNull Context context,
                @NonNull ViewGroup parent,
                int layoutMode,
                long ownerMenuId) {
            this.context = context;
            this.parent = parent;
            this.layoutMode = layoutMode;
            this.ownerId = ownerMenuId;
        }
    }

    /**
     * Nullable because destroy sets it to null, and destroy returns at once when it is already
     * null, so a second destroy does nothing.
     */
    @Nullable public Context context;
    /**
     * Starts as the builder's ownerId and is forced to 0 when BoomMenuSettingsForAll is on for a
     * non-center menu. The layout config, ThemeColors and every BoomMenuPage are keyed by it.
     */
    public long groupId;
    public final String title;
    /**
     * Taken from Builder.actionId. In this class it is read only to build the prefs that give a
     * center menu its inCenter flag.
     */
    public final long ownerId;
    public final boolean animate;

    public final int screenWidth;
    public final int screenHeight;
    public int centerX;
    public int centerY;

    public final int layoutMode;
    /**
     * True only when layoutMode is 16. Such a menu gets the edit and back buttons and always shows
     * its title.
     */
    public final boolean centerMenu;
    public final boolean inActivity;
    public final Resources resources;
    /**
     * Layout settings for groupId. Its prefs also hold the animation flag, the page and item
     * counts, and lastSelectedPage.
     */
    public final BoomMenuLayout config;
    @NonNull public final ThemeColors style;

    /**
     * Pages in pager order. With three or more pages this is not page-number order; buildPages
     * gives the exact order.
     */
    @NonNull
    public final ArrayList<BoomMenuPage> pages = new ArrayList<>();

    @NonNull public final ViewGroup parent;
    /**
     * menuView is the root inflated in the constructor and added to parent. mainGroup is what open
     * animates, and pageGroup holds either one page's view or the pager.
     */
    public final ViewGroup menuView,
            mainGroup,
            pageGroup;
    /**
     * Null while BoomMenuPageCount is 1. buildPages creates it for more pages and reuses it on
     * later rebuilds.
     */
    @Nullable
    public BoomMenuPager pager;

    /**
     * open returns at once when this is true and closeAnimated returns false when it is false, so
     * each transition runs once.
     */
    public boolean opened = false;
    /**
     * destroy clears this when the floating icon should stay hidden. Otherwise destroy shows the
     * icon again.
     */
    public boolean keepService = true;

    public final ImageView background;
    public ImageView editButton, backButton;
    public TextView titleView;
    /**
     * Chooses the inflated layout with settings controls and is passed into page height
     * calculations and to every BoomMenuPage.
     */
    public final boolean showSettings;

    public Callback callback;

    public interface Callback { }

    public final boolean inCenter;
    /**
     * layoutMenu reads this to reserve a 250dp bottom margin instead of 65dp or 85dp.
     */
    public boolean large;

    /**
     * showMenu clears it, and the constructor reads it while computing showSettings.
     */
    public boolean suppressed = false;

    /**
     * Both stay -1 unless the Builder sets them.
     */
    public final int offsetX, offsetY;

    /**
     * Created in the constructor and set to null in destroy, which also drops its pending
     * messages.
     */
    public MenuHandler handler;

    /**
     * Order matters here. Views must be inflated and looked up before layoutMenu and buildPages
     * use them, and handler must exist before SettingsObserver is built because the observer holds
     * it only weakly.
     */
    public BoomMenuWrapper(@NonNull final Builder builder) {
        this.context = builder.context;
        this.parent = builder.parent;
        this.centerX = builder.centerX;
        this.centerY = builder.centerY;
        this.screenWidth = builder.width;
        this.screenHeight = builder.height;

        this.layoutMode = builder.layoutMode;

        // The builder's ownerId becomes groupId, and the next assignment of ownerId takes the
        // builder's actionId.
        this.groupId = builder.ownerId;
        this.title = builder.title;

        this.animate = builder.animate;
        this.callback = builder.callback;
        this.ownerId = builder.actionId;

        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;

        this.resources = this.context.getResources();

        // Only an Activity host can later be resized, put in multi-window mode or finished.
        // Services take the other branches in closeAnimated and fitsScreen.
        this.inActivity = this.context instanceof Activity;
        this.centerMenu = (this.layoutMode == 16);
        // The title shows for a center menu, or for layoutMode 1 with a title. TextUtils.isEmpty
        // treats null as empty, so a null title hides it.
        final boolean showTitle = (this.centerMenu ||
                (this.layoutMode == 1
                        && !TextUtils.isEmpty(this.title)));

        // suppressed still holds its initial false here, so this equals centerMenu or showTitle.
        this.showSettings = (this.centerMenu || showTitle) && !suppressed;

        // With the shared-settings flag on, every non-center menu reads group 0's layout and theme
        // instead of its own. Center menus keep their groupId.
        if (AppSettings.getInstance().prefs.getBoolean("BoomMenuSettingsForAll", false)
                && !this.centerMenu) {
            this.groupId = 0;
        }

        this.config = new BoomMenuLayout(this.centerMenu, this.groupId);
        this.style = new ThemeColors(this.groupId, this.context, this.centerMenu);

        // Center menus take this flag from prefs created by BoomMenuLayout.createPrefs(false,
        // ownerId), not from config.prefs.
        if (!this.centerMenu) {
            this.inCenter = config.prefs.getBoolean("BoomMenuInCenterScreen", false);
        } else {
            SharedPrefs prefs = BoomMenuLayout.createPrefs(false, this.ownerId);
            this.inCenter = prefs.getBoolean("BoomMenuInCenterScreen", false);
        }

        // The settings layout carries the title, edit and back views that the later findViewById
        // calls expect. The floating-button layout is used when none of them are shown.
        if (showSettings) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            this.menuView = (ViewGroup) inflater.inflate(
                    R.layout.activity_boom_menu,
                    null
            );
        } else {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            this.menuView = (ViewGroup) inflater.inflate(
                    R.layout.activity_boom_menu_floating_btn,
                    null
            );
        }

        // The menu fills the whole parent, so taps outside the grid land on menuView and reach the
        // listener set just below.
        this.parent.addView(this.menuView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Taps on menuView go to MultiActionClickListener4 with action code 10 and this wrapper.
        this.menuView.setOnClickListener(
                new MultiActionClickListener4(
                        10,
                        this
                )
        );

        this.mainGroup = this.menuView.findViewById(R.id.boom_menu_main_group);
        this.pageGroup = this.menuView.findViewById(R.id.boom_menu_page_group);
        this.background = this.menuView.findViewById(R.id.boom_menu_background);

        // && binds tighter than ||, so the anchor resets only when both coordinates are negative
        // or the activity is in multi-window mode. A single negative coordinate is kept as given.
        if (this.centerX < 0 && this.centerY < 0
                || isMultiWindow()) {
            // With inCenter, mode 3 still anchors at the top centre and every other mode at the
            // screen centre. Without it, mode 3 is top centre, modes 12 and 13 are bottom centre,
            // and the rest are the screen centre. For example, a 1080x2000 screen in mode 12 gives
            // (540, 2000).
            if (this.inCenter) {
                if (this.layoutMode == 3) {
                    this.centerX = this.screenWidth / 2;
                    this.centerY = 0;
                } else {
                    this.centerX = this.screenWidth / 2;
                    this.centerY = this.screenHeight / 2;
                }
            } else if (this.layoutMode == 3) {
                this.centerX = this.screenWidth / 2;
                this.centerY = 0;
            } else if (this.layoutMode == 12) {
                this.centerX = this.screenWidth / 2;
                this.centerY = this.screenHeight;
            } else if (this.layoutMode == 13) {
                this.centerX = this.screenWidth / 2;
                this.centerY = this.screenHeight;
            } else {
                this.centerX = this.screenWidth / 2;
                this.centerY = this.screenHeight / 2;
            }
        }

        // Only center menus get the edit button, and its taps go to ClickDispatcher with code 13.
        if (this.centerMenu) {
            this.editButton = this.menuView
                    .findViewById(R.id.menu_edit_btn);
            this.editButton.setOnClickListener(
                    new ClickDispatcher(
                            13,
                            this
                    )
            );
        }
        if (showTitle) {
            this.titleView = this.menuView.findViewById(R.id.title_name);
            this.titleView.setText(this.title);
        }
        // The back button needs both flags, and its taps go to MultiActionClickListener with code
        // 11.
        if (this.centerMenu && showSettings) {
            this.backButton = this.menuView
                    .findViewById(R.id.menu_back_btn);
            this.backButton.setOnClickListener(
                    new MultiActionClickListener(
                            11,
                            this
                    )
            );
        }

        // In an activity, the window is shifted down by the visible frame's top and given that
        // frame's height, so it covers only the area below the status bar. For example, a frame
        // from 60 to 2000 gives y 60 and height 1940.
        if (this.inActivity) {
            Window window = ((Activity) this.context).getWindow();
            Rect r = new Rect();
            window
                    .getDecorView()
                    .getWindowVisibleDisplayFrame(r);
            int statusBarHeight = r.top;

            WindowManager.LayoutParams params =
                    window.getAttributes();
            params.y = statusBarHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = r.height();

            window.setAttributes(params);
        }

        // A FloatingShortcutService host replaces this orientation with its own stored value
        // inside layoutMenu.
        this.layoutMenu(
                context
                        .getResources()
                        .getConfiguration()
                        .orientation
        );
        // false means the last selected page comes back only when showLastSelectedPage is set.
        this.buildPages(false);

        this.applyBackground();

        // The handler runs on the main looper, so refreshes posted from the observers always touch
        // views on the UI thread.
        this.handler = new MenuHandler(this);
        this.settingsObserver = new SettingsObserver(this.handler);
        final ContentResolver resolver = context.getContentResolver();
        // Each URI is registered in its own try, so a setting that cannot be observed does not
        // stop the others. All five share one observer, which tells them apart by URI.
        if (resolver != null) {
            try {
                resolver.registerContentObserver(
                        Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                        true,
                        this.settingsObserver
                );
            } catch (Exception ignored) {}
            try {
                resolver.registerContentObserver(
                        Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                        true,
                        this.settingsObserver
                );
            } catch (Exception ignored) {}
            try {
                resolver.registerContentObserver(
                        Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON),
                        true,
                        this.settingsObserver
                );
            } catch (Exception ignored) {}
            try {
                resolver.registerContentObserver(
                        Settings.Global.getUriFor("bluetooth_on"),
                        true,
                        this.settingsObserver
                );
            } catch (Exception ignored) {}
            try {
                resolver.registerContentObserver(
                        Settings.Global.getUriFor("wifi_on"),
                        true,
                        this.settingsObserver
                );
            } catch (Exception ignored) {}
        }

        // PROVIDERS_CHANGED_ACTION is added only on API 28 and above. The receiver itself ignores
        // everything unless the context is a BoomMenuActivity.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            }
            this.context.registerReceiver(this.connectivityReceiver, intentFilter);
        } catch (Exception ignored) {}
        // These four local actions drive refreshUi, addItemFromIntent and the two close paths in
        // actionReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ADD_NEW_ACTION);
        intentFilter.addAction(ACTION_REFRESH_UI);
        intentFilter.addAction(ACTION_CLOSE_ALL_MENU);
        intentFilter.addAction(ACTION_CLOSE_ALL_MENU_NO_ANIMATION);
        LocalBroadcastHelper
                .getInstance(this.context)
                .registerReceiver(this.actionReceiver, intentFilter);

        // open reads mainGroup's measured size and screen position, which are only valid after a
        // layout pass, so it is deferred to the first global layout.
        ViewTreeObserver observer = this.mainGroup.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this.layoutListener);

        // The badge is looked up in parent, not in menuView, so the search covers the whole parent
        // hierarchy.
        if (this.centerMenu
                && BadgeInfo.isShowBadge(
                        this.context,
                        "BADGE_BOOM_MENU_SETTING")) {
            this.parent.findViewById(R.id.badge_menu_setting)
                    .setVisibility(View.VISIBLE);
        }

        VersionReportHelper.reportVersionCheck();

        // Only menus hosted outside an activity report a screen here, and destroy reports LeaveApp
        // for the same hosts.
        if (!this.inActivity) {
            if (this.centerMenu) {
                ScreenTracker.setCurrentScreen("Boom_Menu_Native_Folder");
            } else {
                ScreenTracker.setCurrentScreen("Boom_Menu_Native");
            }
        }

        // The floating icon stays hidden while the menu exists, and destroy decides whether to
        // show it again.
        FloatingShortcutService.toggleIconVisibility(this.context, false);
    }

    /**
     * Returns false if already closed. Otherwise menuView shrinks toward the anchor over 200 ms,
     * or 0 ms with QuickMenuAnimation off, and is then hidden. After that an activity finishes
     * (finishAffinity when clearTask is set), the floating service gets a local close broadcast
     * chosen by clearTask, and any other service stops itself. destroy is not called from here.
     */
    public final boolean closeAnimated(boolean clearTask) {
        if (!this.opened) { return false; }
        this.opened = false;
        // closing stays true until the animation ends and is cleared again there.
        this.closing = true;

        final SharedPrefs prefs = this.config.prefs;
        final boolean animation = prefs.getBoolean("QuickMenuAnimation", true);
        final long duration = animation ? 200 : 0;

        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillBefore(true);

        final int[] location = new int[2];
        final View target = this.menuView;
        target.getLocationOnScreen(location);
        // dx and dy move the view's centre onto the anchor. A 1080x2000 view at (0, 0) with anchor
        // (540, 2000) has its centre at (540, 1000), giving dx 0 and dy 1000.
        final float viewCenterX = location[0] + target.getMeasuredWidth() / 2F;
        final float viewCenterY = location[1] + target.getMeasuredHeight() / 2F;
        final float dx = this.centerX - viewCenterX;
        final float dy = this.centerY - viewCenterY;

        // Scaling to 1/width and 1/height shrinks the view to about one pixel around its own
        // centre while the translation carries that centre to the anchor.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1f / target.getMeasuredWidth(),
                1.0f, 1f / target.getMeasuredHeight(),
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animationSet.addAnimation(scaleAnimation);

        final TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, dx,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, dy
        );
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BoomMenuWrapper.this.closing = false;

                // INVISIBLE keeps the view in parent, so its receivers and observers stay
                // registered until destroy.
                BoomMenuWrapper.this.menuView.setVisibility(View.INVISIBLE);
                if (BoomMenuWrapper.this.context instanceof Activity) {
                    if (clearTask) {
                        ((Activity) BoomMenuWrapper.this.context).finishAffinity();
                    } else {
                        ((Activity) BoomMenuWrapper.this.context).finish();
                    }
                } else if (BoomMenuWrapper.this.context instanceof FloatingShortcutService) {
                    if (clearTask) {
                        LocalBroadcastHelper
                                .getInstance(AppUtils.appContext)
                                .sendBroadcast(new Intent(
                                        "com.welsaro.floatingbutton.FloatingShortcutService.action.CLOSE_ALL_BOOM_MENU"));
                    } else {
                        LocalBroadcastHelper
                                .getInstance(AppUtils.appContext)
                                .sendBroadcast(new Intent(
                                        "com.welsaro.floatingbutton.FloatingShortcutService.action.CURRENT_ALL_BOOM_MENU"));
                    }
                } else if (BoomMenuWrapper.this.context instanceof Service) {
                    ((Service) BoomMenuWrapper.this.context).stopSelf();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // fillAfter keeps the shrunk state after the end, so the view does not draw at full size
        // again before the host finishes.
        animationSet.setFillAfter(true);
        target.startAnimation(animationSet);

        return true;
    }

    public boolean closing = false;

    /**
     * Undoes the constructor's work. Observers and receivers are released first, then page state
     * is saved and the pages are released. Then the floating icon is shown again or left hidden,
     * menuView leaves parent and handler messages are dropped. Nulling context last makes any
     * later call return at once.
     */
    public final void destroy() {
        if (this.context == null) { return; }

        this.callback = null;

        // The observer field is cleared only when a resolver exists to unregister it from.
        if (this.settingsObserver != null) {
            final ContentResolver resolver = this.context.getContentResolver();
            if (resolver != null) {
                resolver.unregisterContentObserver(this.settingsObserver);
                this.settingsObserver = null;
            }
        }

        // Context.unregisterReceiver throws when the receiver was never registered, for example
        // when registration failed in the constructor. These try blocks absorb that so cleanup
        // continues.
        try {
            LocalBroadcastHelper
                    .getInstance(this.context)
                    .unregisterReceiver(this.actionReceiver);
        } catch (Exception ignored) {}
        try {
            this.context.unregisterReceiver(this.connectivityReceiver);
        } catch (Exception ignored) {}

        {
            // Page views are removed from pageGroup before clearPages releases them, because
            // clearPages does not detach views.
            for (final BoomMenuPage page: this.pages) {
                try {
                    this.pageGroup.removeView(page.rootView);
                } catch (Exception ignored) {}
            }
        }
        // The pager's current position is saved as lastSelectedPage before the adapter is
        // detached. putInt takes the value first and the key second here.
        if (this.pager != null) {
            final int page = this.pager.getCurrentItem();
            this.config.prefs.putInt(page, "lastSelectedPage");
            this.pager.setAdapter(null);
        }
        this.clearPages();

        // The floating button stays hidden behind these screens and services
        {
            // keepService becomes false when the foreground screen is one of the listed names,
            // when BlockScreenService runs with blockScreenMode other than 3, or when
            // ScreenCaptureService runs with no remaining days. It also becomes false when a
            // non-activity menu sits over the Floating_Action screen. Each check is tried only if
            // the ones before it failed.
            final String foregroundActName = ScreenLockApplication.getForegroundActName();
            if ("Fake_Power_Off_Clock".equalsIgnoreCase(foregroundActName)
                    || "Fake_Power_Off_Clock_L".equalsIgnoreCase(foregroundActName)
                    || "Fake_Power_Off".equalsIgnoreCase(foregroundActName)
                    || "Fake_Power_Off_L".equalsIgnoreCase(foregroundActName)
                    || "Clean_Master".equalsIgnoreCase(foregroundActName)
                    || "Boom_Menu_Folder".equalsIgnoreCase(foregroundActName)
                    || "Boom_Menu_Native".equalsIgnoreCase(foregroundActName)
                    || "Boom_Menu_Native_Folder".equalsIgnoreCase(foregroundActName)) {
                this.keepService = false;
            } else if (AppUtils.isServiceRunning(AppUtils.appContext, BlockScreenService.class)
                    && AppUtils.blockScreenMode != 3) {
                this.keepService = false;
            } else if (AppUtils.isServiceRunning(AppUtils.appContext, ScreenCaptureService.class)
                    && AppSettings.getInstance().getRemainingDays() <= 0) {
                this.keepService = false;
            } else if (!this.inActivity
                    && "Floating_Action".equalsIgnoreCase(foregroundActName)) {
                this.keepService = false;
            }
        }

        if (this.keepService) {
            FloatingShortcutService.toggleIconVisibility(this.context, true);
        }

        if (this.parent != null) {
            this.parent.removeView(this.menuView);
        }

        // Removing all messages stops a pending refreshAllPages from touching released pages, and
        // nulling the field ends the posts from connectivityReceiver through this handler.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.context = null;
        this.opened = false;

        if (!this.inActivity) {
            ScreenTracker.setCurrentScreen("LeaveApp");
        }
    }

    public SettingsObserver settingsObserver;

    /**
     * Turns the five observed settings URIs into message codes 0 to 4 on MenuHandler, and ignores
     * any other URI. It holds the handler through a WeakReference, so this reference alone does
     * not keep the handler or the menu reachable.
     */
    public static final class SettingsObserver
            extends ContentObserver {
        public final WeakReference<MenuHandler> handlerRef;

        public SettingsObserver(@NonNull MenuHandler handler) {
            // new Handler() binds to the looper of the thread running the constructor, so the
            // wrapper must be built on a thread that has a looper.
            super(new android.os.Handler());
            this.handlerRef =
                    new WeakReference<>(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            MenuHandler handler;
            if ((handler = this.handlerRef.get()) == null) {
                return;
            }

            // Each branch rebuilds the URI with getUriFor and compares it by equals, so only exact
            // matches to the registered keys send a message.
            if (Settings.System
                    .getUriFor(Settings.System.ACCELEROMETER_ROTATION)
                    .equals(uri)) {
                handler.sendEmptyMessage(0);
            } else if (Settings.Secure
                    .getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                    .equals(uri)) {
                handler.sendEmptyMessage(1);
            } else if (Settings.Global
                    .getUriFor(Settings.Global.AIRPLANE_MODE_ON)
                    .equals(uri)) {
                handler.sendEmptyMessage(2);
            } else if (Settings.Global
                    .getUriFor("bluetooth_on")
                    .equals(uri)) {
                handler.sendEmptyMessage(3);
            } else if (Settings.Global
                    .getUriFor("wifi_on")
                    .equals(uri)) {
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Runs on the main looper and holds the wrapper weakly. Messages arriving after the wrapper is
     * gone are dropped. Codes 0 to 4 all refresh every page, and other codes do nothing.
     */
    public static final class MenuHandler
            extends Handler {
        public final WeakReference<BoomMenuWrapper> menuRef;

        public MenuHandler(@NonNull BoomMenuWrapper menu) {
            super(Looper.getMainLooper());
            this.menuRef =
                    new WeakReference<>(menu);
        }

        @Override
        public void handleMessage(Message msg) {
            BoomMenuWrapper menu;
            if ((menu = this.menuRef.get()) == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                case 0:
                case 2:
                case 3:
                case 4:
                    menu.refreshAllPages();
                    break;
            }
        }
    }

    /**
     * Local broadcast actions this wrapper listens for. Senders must use these exact strings,
     * although matching ignores case.
     */
    private static final String ACTION_ADD_NEW_ACTION =
            "com.welsaro.floatingbutton.util.BoomMenuWrapper.action.ADD_NEW_ACTION";
    private static final String ACTION_REFRESH_UI =
            "com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI";
    private static final String ACTION_CLOSE_ALL_MENU =
            "com.welsaro.floatingbutton.util.BoomMenuWrapper.action.CLOSE_ALL_MENU";
    private static final String ACTION_CLOSE_ALL_MENU_NO_ANIMATION =
            "com.welsaro.floatingbutton.util.BoomMenuWrapper.action.CLOSE_ALL_MENU_NO_ANIMATION";
    /**
     * Ignores null intents and empty actions. Matching uses equalsIgnoreCase, so action strings
     * that differ only in case still match.
     */
    public final BroadcastReceiver actionReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) { return; }
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) { return; }

            if (action.equalsIgnoreCase(ACTION_REFRESH_UI)) {
                final boolean fromEdit = intent.getBooleanExtra(
                        "fromEdit",
                        false
                );
                intent.getLongExtra(
                        "boomMenuId",
                        -1
                );
                // fromEdit goes on to buildPages, where it restores lastSelectedPage even when
                // showLastSelectedPage is off.
                refreshUi(fromEdit);
            } else if (action.equalsIgnoreCase(ACTION_ADD_NEW_ACTION)) {
                addItemFromIntent(intent);
            } else if (action.equalsIgnoreCase(ACTION_CLOSE_ALL_MENU)) {
                // Center menus close with clearTask set, so an activity host runs finishAffinity
                // and the floating service gets its close-all broadcast.
                BoomMenuWrapper.this.closeAnimated(BoomMenuWrapper.this.centerMenu);
            } else if (action.equalsIgnoreCase(ACTION_CLOSE_ALL_MENU_NO_ANIMATION)
                    && BoomMenuWrapper.this.opened) {
                BoomMenuWrapper.this.opened = false;
                BoomMenuWrapper.this.closing = false;

                BoomMenuWrapper.this.menuView.setVisibility(View.INVISIBLE);
                if (BoomMenuWrapper.this.context instanceof Activity) {
                    ((Activity) BoomMenuWrapper.this.context).finish();
                } else if (BoomMenuWrapper.this.context instanceof FloatingShortcutService) {
                    LocalBroadcastHelper
                            .getInstance(AppUtils.appContext)
                            .sendBroadcast(new Intent(
                                    "com.welsaro.floatingbutton.FloatingShortcutService.action.CLOSE_ALL_BOOM_MENU"));
                } else if (BoomMenuWrapper.this.context instanceof Service) {
                    ((Service) BoomMenuWrapper.this.context).stopSelf();
                }
            }
        }
    };

    /**
     * Acts only when the receiving context is a BoomMenuActivity, so service-hosted menus ignore
     * these broadcasts. Connectivity changes refresh pages directly, while location provider
     * changes go through the handler as code 1, the same code the observer uses for the location
     * setting.
     */
    public final BroadcastReceiver connectivityReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(context instanceof BoomMenuActivity)) { return; }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                refreshAllPages();
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                BoomMenuWrapper.this.handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * The listener removes itself before calling open, so later layout passes do not reopen the
     * menu. open also returns early when already opened.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mainGroup.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(BoomMenuWrapper.this.layoutListener);
            BoomMenuWrapper.this.open(BoomMenuWrapper.this.animate);
        }
    };

    /**
     * Each page is released and the list emptied, but page views are not detached. Callers remove
     * rootView from pageGroup first.
     */
    public final void clearPages() {
        for (final BoomMenuPage page: this.pages) {
            page.release();
        }
        this.pages.clear();
    }

    public final void refreshAllPages() {
        for (final BoomMenuPage page: this.pages) {
            page.refresh();
        }
    }

    /**
     * Always false below API 24 and for non-activity hosts. There it asks the activity directly.
     */
    public final boolean isMultiWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && this.inActivity
                && this.context instanceof Activity) {
            return ((Activity) this.context)
                    .isInMultiWindowMode();
        }

        return false;
    }

    /**
     * Always false for a Service host and always true in portrait. In landscape, the page height
     * must fit within screenHeight less the status bar, dpToPx(40) and dpToPx(85), or dpToPx(250)
     * when large. For example, screenHeight 1080, a status bar of 60, dpToPx(40) of 100 and
     * dpToPx(85) of 212 leave 708, so any taller page returns false.
     */
    public final boolean fitsScreen(int orientation, boolean large) {
        if (this.context instanceof Service) { return false; }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final int mainMarginBottom = (int) AppUtils.dpToPx(large ? 250F : 85F);
            final int parentMarginBottom = (int) AppUtils.dpToPx(40F);
            final int statusBarHeight = AppUtils.getStatusBarHeight(false);
            final int maxHeight =
                    this.screenHeight - statusBarHeight - parentMarginBottom - mainMarginBottom;
            if (BoomMenuLayout.getPageHeight(
                    this.resources,
                    this.config.prefs.getInt(
                            "BoomMenuItemCount",
                            9
                    ),
                    this.menuSize(),
                    this.config.isItemNameVisible(),
                    this.config.prefs.getBoolean(
                            "ItemIconVisible",
                            true
                    ),
                    this.config.getSizeScale(),
                    this.showSettings
            ) > maxHeight) {
                return false;
            }
        }
        return true;
    }

    /**
     * Span count from BoomMenuItemCount (default 9), item name visibility and the size scale. Page
     * width and height calculations take it as their column count.
     */
    public final int menuSize() {
        return this.config.getSpanCount(
                this.resources,
                this.config.prefs.getInt(
                        "BoomMenuItemCount",
                        9
                ),
                this.config.isItemNameVisible(),
                this.config.getSizeScale()
        );
    }

    /**
     * Returns at once if already opened. With QuickMenuAnimation on and animation true, mainGroup
     * grows from about one pixel at the anchor to full size. Otherwise mainGroup, the buttons and
     * the title appear at once, coloured with the theme's primary text colour.
     */
    public final void open(boolean animation) {
        if (this.opened) { return; }

        this.opened = true;

        final boolean animated = this.config.prefs.getBoolean(
                "QuickMenuAnimation",
                true
        );
        if (animated && animation) {
            final long duration2;
            {
                // Duration is 100 ms, or the remote config value v1_menu_anim when neither
                // purchased nor on trial. layoutMode 16 always uses 250 ms.
                long duration = 100;
                if (!AppSettings.getInstance().isPurchased()
                        && !AppSettings.getInstance().isTrialActive()) {
                    duration = ConfigMgr.getInstance().getConfigLong(
                            "v1_menu_anim",
                            100L
                    );
                }
                duration2 = this.layoutMode == 16
                        ? 250
                        : duration;
            }
            final AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(duration2);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.setFillBefore(true);

            final int[] location = new int[2];
            final View target = this.mainGroup;
            // In multi-window mode the window-relative position is used and the translation is
            // skipped below, so the menu only scales in place.
            if (this.isMultiWindow()) {
                target.getLocationInWindow(location);
            } else {
                target.getLocationOnScreen(location);
            }
            final float viewCenterX = location[0] + target.getMeasuredWidth() / 2F;
            final float viewCenterY = location[1] + target.getMeasuredHeight() / 2F;
            final float dx = this.centerX - viewCenterX;
            final float dy = this.centerY - viewCenterY;

            // The reverse of closeAnimated: scale rises from 1/width and 1/height to full size
            // around the view's own centre.
            final ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1f / target.getMeasuredWidth(), 1.0f,
                    1f / target.getMeasuredHeight(), 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            animationSet.addAnimation(scaleAnimation);

            if (!this.isMultiWindow()) {
                final TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, dx,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, dy,
                        Animation.ABSOLUTE, 0
                );
                animationSet.addAnimation(translateAnimation);
            }
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // pageGroup becomes visible as the growth starts. Buttons and title wait for
                    // the end so they do not scale with the group.
                    BoomMenuWrapper.this.pageGroup.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (BoomMenuWrapper.this.editButton != null) {
                        BoomMenuWrapper.this.editButton
                                .setColorFilter(BoomMenuWrapper.this.style.getPrimaryTextColor());
                        BoomMenuWrapper.this.editButton.setVisibility(View.VISIBLE);
                    }
                    if (BoomMenuWrapper.this.backButton != null) {
                        BoomMenuWrapper.this.backButton
                                .setColorFilter(BoomMenuWrapper.this.style.getPrimaryTextColor());
                        BoomMenuWrapper.this.backButton.setVisibility(View.VISIBLE);
                    }
                    if (BoomMenuWrapper.this.titleView != null) {
                        BoomMenuWrapper.this.titleView
                                .setTextColor(BoomMenuWrapper.this.style.getPrimaryTextColor());
                        BoomMenuWrapper.this.titleView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // setAnimation only schedules the set, and it plays when the view next draws, which
            // making it visible brings about.
            target.setAnimation(animationSet);
            target.setVisibility(View.VISIBLE);
        } else {
            this.mainGroup.setVisibility(View.VISIBLE);

            if (this.editButton != null) {
                this.editButton.setColorFilter(this.style.getPrimaryTextColor());
                this.editButton.setVisibility(View.VISIBLE);
            }
            if (this.backButton != null) {
                this.backButton.setColorFilter(this.style.getPrimaryTextColor());
                this.backButton.setVisibility(View.VISIBLE);
            }
            if (this.titleView != null) {
                this.titleView.setTextColor(this.style.getPrimaryTextColor());
                this.titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears suppressed and fades menuView in over 250 ms only when it is not already visible. The
     * app-wide context loads the animation, so this works even after destroy has nulled context.
     */
    public final void showMenu() {
        this.suppressed = false;

        final Context context = AppUtils.appContext;
        if (this.menuView == null) { return; }
        if (this.menuView.getVisibility() != View.VISIBLE) {
            final Animation animation = AnimationUtils.loadAnimation(
                    context,
                    android.R.anim.fade_in
            );
            animation.setFillBefore(true);
            animation.setDuration(250);
            this.menuView.setVisibility(View.VISIBLE);
            this.menuView.startAnimation(animation);
        }
    }

    /**
     * Cancels any drag in progress on every page before hiding, so no page keeps a drag running
     * while invisible. The view stays in parent and can come back through showMenu.
     */
    public final void hideMenu() {
        for (final BoomMenuPage page: this.pages) {
            final RecyclerViewDragDropManager overlay = page.boomMenu;
            if (overlay != null) {
                overlay.cancelDrag();
            }
        }

        final View target = this.menuView;
        if (target == null) { return; }
        target.setVisibility(View.INVISIBLE);
    }

    /**
     * Paints a rectangle in the theme's primary colour. For THEME_IMAGE, Glide loads the stored
     * image into background and falls back to that rectangle on error. BackgroundOpacity then sets
     * the alpha.
     */
    public final void applyBackground() {
        if (this.background == null) { return; }

        final GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);

        @ColorInt int color;

        color = ThemeColors.primaryColorFor(
                this.style.primaryColor,
                this.style.context,
                this.style.themeName
        );
        d.setColor(color);

        if (this.style.themeName.equalsIgnoreCase("THEME_IMAGE")) {
            System.currentTimeMillis();
            final File img = new File(this.style.imagePath);
            // The signature becomes part of Glide's cache key, so a new imageSignature reloads the
            // file even when its path is unchanged.
            final String signature1 = this.style.imageSignature;
            Glide.with(this.context)
                    .load(img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey(signature1))
                    .error(d)
                    .into(this.background);
        } else {
            this.background.setImageDrawable(d);
        }

        int alpha = this.config.prefs
                .getInt("BackgroundOpacity", 100);
        // Converts a 0 to 100 percentage to 0 to 255. For example, 100 gives 255 and 50 gives 127
        // after truncation.
        alpha = (int) (alpha * 255F / 100F);
        this.background.setImageAlpha(alpha);
    }

    /**
     * Sets the maximum height and the vertical and horizontal biases on main_group's
     * ConstraintLayout params, then scales the settings buttons and title to the size scale. A
     * FloatingShortcutService host's stored orientation replaces the argument.
     */
    public final void layoutMenu(int orientation) {
        if (this.context instanceof FloatingShortcutService) {
            orientation = ((FloatingShortcutService) this.context)
                    .orientation;
        }
        // When purchased, on trial, or when the page does not fit in landscape, both bottom
        // margins are 0. Otherwise the main margin is dpToPx(65) in portrait or dpToPx(85) in
        // landscape, or dpToPx(250) when large, plus dpToPx(40) for the parent. fitsScreen is
        // asked with large false whatever this.large holds.
        final boolean allowOverflow = AppSettings.getInstance().isPurchased()
                || AppSettings.getInstance().isTrialActive()
                || !this.fitsScreen(orientation, false);
        final int mainMarginBottom;
        {
            if (allowOverflow) {
                mainMarginBottom = 0;
            } else {
                final float height;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = AppUtils.dpToPx(this.large ? 250F : 85F);
                } else {
                    height = AppUtils.dpToPx(this.large ? 250F : 65F);
                }
                mainMarginBottom = (int) height;
            }
        }
        final int parentMarginBottom;
        {
            if (allowOverflow) {
                parentMarginBottom = 0;
            } else {
                parentMarginBottom = (int) AppUtils.dpToPx(40F);
            }
        }
        final int mainMaxHeight =
                this.screenHeight - parentMarginBottom - mainMarginBottom;
        {
            float height = BoomMenuLayout.getPageHeight(
                    this.resources,
                    this.config.prefs.getInt(
                            "BoomMenuItemCount",
                            9
                    ),
                    this.config.getSpanCount(
                            this.resources,
                            this.config.prefs.getInt(
                                    "BoomMenuItemCount",
                                    9
                            ),
                            this.config.isItemNameVisible(),
                            this.config.getSizeScale()
                    ),
                    this.config.isItemNameVisible(),
                    this.config.prefs.getBoolean(
                            "ItemIconVisible",
                            true
                    ),
                    this.config.getSizeScale(),
                    this.showSettings
            );
            // A page taller than the limit is cut to mainMaxHeight less parentMarginBottom again.
            // For example, screenHeight 2000 with margins 163 and 100 gives a limit of 1737 and a
            // cut height of 1637; with both margins 0 it is just screenHeight.
            if (height > mainMaxHeight) {
                height = mainMaxHeight - parentMarginBottom;
            }
            // This looks up R.id.main_group, a different id from the one behind the mainGroup
            // field, and the local name shadows that field for the rest of the block.
            final ViewGroup mainGroup = this.menuView.findViewById(R.id.main_group);
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mainGroup.getLayoutParams();
            params.constrainedHeight = true;
            params.matchConstraintMaxHeight = (int) height;

            // For inCenter menus only the vertical bias changes, and the horizontal bias keeps
            // whatever the layout or an earlier call set.
            if (this.inCenter) {
                if (allowOverflow) {
                    // With no reserved margins there is nothing to push away from, so the group
                    // sits midway.
                    params.verticalBias = 0.5F;
                } else {
                    // The ratio compares the reserved bottom margins with the height left free.
                    // For example, a margin of 700 and free height 1000 give 0.7, which is used as
                    // params.verticalBias. A ratio above 1 gives 0.5 and exactly 1 gives 1.0. A ratio of 0.6
                    // or less leaves params.verticalBias as it was.
                    final float margin = mainMarginBottom + parentMarginBottom;
                    final float unavailableHeight = this.screenHeight - height;
                    final float ratio = margin / unavailableHeight;
                    if (ratio > 1.0f) {
                        params.verticalBias = 0.5F;
                    } else if (ratio == 1.0f) {
                        params.verticalBias = 1.0F;
                    } else if (ratio > 0.6F) {
                        params.verticalBias = ratio;
                    }
                    // In multi-window mode params.verticalBias is 0, whatever the ratio gave.
                    if (this.isMultiWindow()) {
                        params.verticalBias = 0.0F;
                    }
                }
            } else {
                // Multi-window pins the group to the top, and the anchor position is ignored
                // vertically.
                if (this.isMultiWindow()) {
                    params.verticalBias = 0.0F;
                } else {
                    final int statusBarHeight = AppUtils.getStatusBarHeight(false);
                    final int margin = this.resources.getDimensionPixelSize(
                            R.dimen.margin_medium
                    );
                    // The anchor is taken relative to the area below the status bar. top also
                    // subtracts the reserved bottom margins, so these margins count against space
                    // above the anchor.
                    final float centerY =
                            this.centerY - statusBarHeight;
                    final float top =
                            centerY - (height / 2F) - (mainMarginBottom + parentMarginBottom),
                                    bottom = centerY + (height / 2F);
                    // When the page fills the screen height, the bias formulas below would divide
                    // by zero, and 0 is used instead.
                    if (this.screenHeight == height) {
                        params.verticalBias = 0.0F;
                    } else if (top < margin) {
                        params.verticalBias = (margin + (mainMarginBottom + parentMarginBottom))
                                / (this.screenHeight - height);
                    } else if (bottom > this.screenHeight - margin) {
                        params.verticalBias = (this.screenHeight - height - margin - statusBarHeight)
                                / (this.screenHeight - height);
                    } else {
                        // This keeps the menu centred on the touch point. For example,
                        // screenHeight 2000, height 800 and centerY 1000 with no margins give
                        // bottom 1400, so params.verticalBias = (1400-800)/(2000-800) = 0.5.
                        params.verticalBias = (bottom - height) / (this.screenHeight - height);
                    }
                }

                {
                    // The same clamping is applied horizontally, using the page width for the
                    // current span count.
                    final float width = BoomMenuLayout.getPageWidth(
                            this.resources,
                            this.menuSize(),
                            this.config.isItemNameVisible(),
                            this.config.getSizeScale()
                    );
                    final int margin = this.resources.getDimensionPixelSize(
                            R.dimen.margin_medium
                    );
                    final float centerX = this.centerX;
                    final float left =
                            centerX - (width / 2F), right = centerX + (width / 2F);
                    // For example, width 600, screenWidth 1080, margin 32 and centerX 100 give
                    // left -200, so the bias is 32/480, about 0.067, and the left edge lands at
                    // 32.
                    if (left < margin) {
                        params.horizontalBias = margin / (this.screenWidth - width);
                    } else if (right > this.screenWidth - margin) {
                        params.horizontalBias = ((this.screenWidth - margin)
                                - width) / (this.screenWidth - width);
                    } else {
                        // This centres the menu horizontally on centerX. For example, width 600,
                        // screenWidth 1080 and centerX 540 give left 240, so params.horizontalBias = 240/480 =
                        // 0.5.
                        params.horizontalBias = left / (this.screenWidth - width);
                    }
                }
            }
            mainGroup.setLayoutParams(params);
        }
        // Button padding and size are scaled and truncated to int. For example, a size of 48 at
        // scale 0.9 becomes 43.
        if (this.showSettings) {
            final float scale = this.config.getSizeScale();
            int padding = this.resources.getDimensionPixelSize(
                    R.dimen.boom_menu_settings_btn_padding
            );
            padding *= scale;
            int size = this.resources.getDimensionPixelSize(
                    R.dimen.boom_menu_settings_btn_size
            );
            size *= scale;
            if (this.editButton != null) {
                final ViewGroup.LayoutParams params =
                        this.editButton.getLayoutParams();
                params.height = size;
                params.width = size;
                this.editButton.setLayoutParams(params);
                this.editButton.setPadding(padding, padding, padding, padding);
            }
            if (this.backButton != null) {
                final ViewGroup.LayoutParams params =
                        this.backButton.getLayoutParams();
                params.height = size;
                params.width = size;
                this.backButton.setLayoutParams(params);
                this.backButton.setPadding(padding, padding, padding, padding);
            }
            if (this.titleView != null) {
                {
                    // The floors keep both sizes positive after scaling. For example, a minimum of
                    // 12 at scale 0.05 truncates to 0 and becomes 1.
                    final int minTextSize = Math.max(
                            (int) (
                                    this.resources.getInteger(
                                            R.integer.boom_menu_text_size_min
                                    ) * scale
                            ),
                            1
                    );
                    final int maxTextSize = Math.max(
                            (int) (
                                    this.resources.getInteger(
                                            R.integer.boom_menu_text_size_max
                                    ) * scale
                            ),
                            2
                    );
                    // API 27 and above use TextView's own auto-size. Older versions set it only
                    // when the view implements AutoSizeableTextView and otherwise leave the text
                    // size unchanged.
                    if (Build.VERSION.SDK_INT >= 27) {
                        this.titleView.setAutoSizeTextTypeUniformWithConfiguration(
                                minTextSize, maxTextSize,
                                1, TypedValue.COMPLEX_UNIT_SP
                        );
                    } else if (this.titleView instanceof AutoSizeableTextView) {
                        ((AutoSizeableTextView) this.titleView).setAutoSizeTextTypeUniformWithConfiguration(
                                minTextSize, maxTextSize,
                                1, TypedValue.COMPLEX_UNIT_SP);
                    }

                    final ViewGroup.LayoutParams params =
                            this.titleView.getLayoutParams();
                    // The title height scales with the same factor as the buttons, so title and
                    // buttons keep their proportions.
                    params.height = (int) (
                            resources.getDimensionPixelSize(
                                    R.dimen.boom_menu_title_height
                            ) * scale
                    );
                    this.titleView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Sizes pageGroup to one page, then either puts a single page straight into pageGroup or fills
     * a reused pager with several pages. It then restores or picks the current item and configures
     * or removes the page indicator. A BoomMenuPageCount other than 1 to 4 builds five pages.
     */
    public final void buildPages(boolean fromEdit) {
        {
            final ViewGroup.LayoutParams params =
                    this.pageGroup.getLayoutParams();
            final int itemCount = this.config.prefs.getInt(
                    "BoomMenuItemCount",
                    9
            );
            params.width = (int) BoomMenuLayout.getPageWidth(
                    this.resources,
                    this.menuSize(),
                    this.config.isItemNameVisible(),
                    this.config.getSizeScale()
            );
            params.height = (int) BoomMenuLayout.getPageHeight(
                    this.resources,
                    itemCount,
                    this.menuSize(),
                    this.config.isItemNameVisible(),
                    this.config.prefs.getBoolean("ItemIconVisible", true),
                    this.config.getSizeScale(),
                    this.showSettings
            );

            this.pageGroup.setLayoutParams(params);
        }

        final int pageCount = this.config.prefs.getInt(
                "BoomMenuPageCount",
                1
        );
        // The single-page path drops any pager and old page views first, so switching from several
        // pages back to one leaves only page 1 in pageGroup.
        if (pageCount == 1) {
            if (this.pager != null) {
                this.pager.setAdapter(null);
                this.pageGroup.removeView(this.pager);
                this.pager = null;
            }
            for (final BoomMenuPage oldPage: this.pages) {
                this.pageGroup.removeView(oldPage.rootView);
            }
            this.clearPages();

            final BoomMenuPage page = new BoomMenuPage(
                    this.context,
                    this.groupId,
                    1,
                    this.style,
                    false,
                    this.layoutMode,
                    this.centerX, this.centerY,
                    this.showSettings
            );
            this.pages.add(page);
            this.pageGroup.addView(page.rootView);
        } else {
            for (final BoomMenuPage page: this.pages) {
                this.pageGroup.removeView(page.rootView);
            }
            if (this.pager != null) {
                this.pager.setAdapter(null);
            }
            this.clearPages();

            // Pages are ordered so that page 1 sits at the home position of the pager
            if (pageCount == 2) {
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                1,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                2,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
            } else if (pageCount == 3) {
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                3,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                1,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                2,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
            } else if (pageCount == 4) {
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                3,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                1,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                2,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                4,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
            } else {
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                5,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                3,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                1,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                2,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
                this.pages.add(
                        new BoomMenuPage(
                                this.context,
                                this.groupId,
                                4,
                                this.style,
                                false,
                                this.layoutMode,
                                this.centerX, this.centerY,
                                this.showSettings
                        )
                );
            }

            // The pager and its listener are created once and reused when pages are rebuilt. Each
            // selection stores the pager position under lastSelectedPage.
            if (this.pager == null) {
                this.pager = new BoomMenuPager(this.context);
                this.pager.setOnPageChangeListener(
                        new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position,
                            float positionOffset,
                            int positionOffsetPixels) {
                    }

                    // onPageSelected saves the pager's current item under lastSelectedPage.
                    @Override
                    public void onPageSelected(int position) {
                        if (BoomMenuWrapper.this.pager != null) {
                            final int page = BoomMenuWrapper.this.pager.getCurrentItem();
                            BoomMenuWrapper.this.config.prefs.putInt(
                                    page,
                                    "lastSelectedPage"
                            );
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                this.pageGroup.addView(this.pager);
            }
            final BoomMenuPagerAdapter adapter;
            {
                // A new adapter is set over the rebuilt pages list on every rebuild, so the pager
                // never shows released pages.
                adapter = new BoomMenuPagerAdapter(this.pages);

                this.pager.setAdapter(adapter);
            }
            // The saved value is a pager position, not a page number. It is used only when it is
            // not -1 and at most pageCount - 1. For example, a saved 3 with three pages is
            // rejected and position 1 (page 1) is shown instead. A restored position is set
            // without smooth scrolling.
            int lastSelectedPage = -1;
            if (fromEdit ||
                    BoomMenuWrapper.this.config.prefs
                            .getBoolean("showLastSelectedPage", false)) {
                lastSelectedPage = BoomMenuWrapper.this.config.prefs
                        .getInt(
                                "lastSelectedPage",
                                -1
                        );
            }
            if (lastSelectedPage != -1 && lastSelectedPage <= pageCount - 1) {
                this.pager.viewPager.setCurrentItem(lastSelectedPage, false);
            } else if (pageCount == 2) {
                this.pager.setCurrentItem(0);
            } else if (pageCount == 3 || pageCount == 4) {
                this.pager.setCurrentItem(1);
            } else if (pageCount == 5) {
                this.pager.setCurrentItem(2);
            }
            {
                // The home item is the position of page 1 in the order built above.
                if (pageCount == 2) {
                    this.pager.setHomeItem(0);
                } else if (pageCount == 3 || pageCount == 4) {
                    this.pager.setHomeItem(1);
                } else if (pageCount == 5) {
                    this.pager.setHomeItem(2);
                }
            }
            {
                // The limit equals the page count, so the pager keeps every page alive instead of
                // recreating pages while swiping.
                this.pager.setOffscreenPageLimit(pageCount);
            }
        }
        {
            // The indicator exists only with a pager. With PageIndicatorVisible off, any existing
            // indicator is removed and the field cleared.
            if (this.pager != null) {
                if (this.config.prefs.getBoolean(
                        "PageIndicatorVisible", true)) {
                    this.pager.ensureIndicator();
                    PageIndicator indicator = (PageIndicator) this.pager.getIndicator();
                    indicator.orientation = LinearLayout.VERTICAL;
                    {
                        @ColorInt int color;
                        color = ThemeColors.highlightColorFor(
                                this.style.primaryColor,
                                this.style.context,
                                this.style.themeName
                        );
                        // Selected dots use the theme's highlight colour at alpha 180 of 255, and
                        // unselected dots use the primary text colour at alpha 100.
                        color = ColorUtils.setAlphaComponent(
                                color,
                                180
                        );
                        indicator.selectedColor = color;
                        indicator.selectedFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

                        color = this.style.getPrimaryTextColor();
                        color = ColorUtils.setAlphaComponent(color, 100);
                        indicator.unselectedColor = color;
                        indicator.unselectedFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

                        final int pointSpacing = 3;
                        // Dot radius and spacing are both 3dp converted to pixels.
                        int pointSpacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pointSpacing, this.resources.getDisplayMetrics());
                        indicator.radius = pointSpacingPx;

                        // Each bitmap is decoded in its own try, so one failing decode leaves only
                        // that bitmap unset.
                        try {
                            indicator.selectedBitmap = BitmapFactory.decodeResource(
                                    indicator.getResources(),
                                    R.drawable.ic_indicator_focus);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            indicator.unselectedBitmap = BitmapFactory.decodeResource(
                                    indicator.getResources(),
                                    R.drawable.ic_indicator_normal);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            indicator.selectedHomeBitmap = BitmapFactory.decodeResource(
                                    indicator.getResources(),
                                    R.drawable.ic_indicator_home_focus);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            indicator.homeBitmap = BitmapFactory.decodeResource(
                                    indicator.getResources(),
                                    R.drawable.ic_indicator_home_normal);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        final int spacing = 3;
                        final int spacingPx = (int) AppUtils.dpToPx(spacing);
                        indicator.spacing = spacingPx;
                    }
                    indicator.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    final int bottomPx = (int) AppUtils.dpToPx(5F);
                    indicator.leftMargin = 0;
                    indicator.topMargin = 0;
                    indicator.rightMargin = 0;
                    indicator.bottomMargin = bottomPx;

                    // Re-attach the indicator so the new settings take effect
                    final PageIndicator.IndicatorBuildListener layoutCallback = indicator.buildListener;
                    if (layoutCallback != null) {
                        // The indicator is removed and added back, sized to match its parent, so
                        // the settings written above take effect.
                        final BoomMenuPager indicatorPager = ((IndicatorBinder) layoutCallback).carousel;
                        indicatorPager.removeView(indicatorPager.indicator);
                        indicatorPager.addView(indicatorPager.indicator, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        ));
                    }
                } else {
                    final BoomMenuPager pager = this.pager;
                    final PageIndicator indicator = pager.indicator;
                    if (indicator != null) {
                        pager.removeView(indicator);
                        pager.indicator = null;
                    }
                }
            }
        }
    }

    /**
     * Puts either the single boomMenuItem at position, or each item of boomMenuItemList into the
     * next free slot found from position, on page number page. Nothing changes when page or
     * position is missing, page is below 1, or page exceeds the number of pages.
     */
    public final void addItemFromIntent(final Intent intent) {
        if (intent == null) { return; }

        BoomMenuItem item = (BoomMenuItem)
                intent.getParcelableExtra("boomMenuItem");
        Parcelable[] items =
                intent.getParcelableArrayExtra("boomMenuItemList");

        int toPage = intent.getIntExtra("page", -1);
        int toIndex = intent.getIntExtra("position", -1);
        // toPage <= 0 already covers -1, so a missing page and a zero page are both rejected.
        if (toPage == -1 || toIndex == -1 || toPage <= 0) {
            return;
        }

        // Map the page number to its position in the pager
        int targetPage;
        final int pageCount = this.pages.size();
        // Each page number is mapped to its pager position in buildPages' order. For example, with
        // five pages page 3 maps to position 1 and page 5 to position 0. With one page the final
        // else gives position 0.
        if (toPage > pageCount) {
            return;
        } else if (pageCount == 2) {
            if (toPage == 1) {
                targetPage = 0;
            } else if (toPage == 2) {
                targetPage = 1;
            } else {
                targetPage = 0;
            }
        } else if (pageCount == 3) {
            if (toPage == 1) {
                targetPage = 1;
            } else if (toPage == 2) {
                targetPage = 2;
            } else if (toPage == 3) {
                targetPage = 0;
            } else {
                targetPage = 0;
            }
        } else if (pageCount == 4) {
            if (toPage == 1) {
                targetPage = 1;
            } else if (toPage == 2) {
                targetPage = 2;
            } else if (toPage == 3) {
                targetPage = 0;
            } else if (toPage == 4) {
                targetPage = 3;
            } else {
                targetPage = 0;
            }
        } else if (pageCount == 5) {
            if (toPage == 1) {
                targetPage = 2;
            } else if (toPage == 2) {
                targetPage = 3;
            } else if (toPage == 3) {
                targetPage = 1;
            } else if (toPage == 4) {
                targetPage = 4;
            } else if (toPage == 5) {
                targetPage = 0;
            } else {
                targetPage = 0;
            }
        } else {
            targetPage = 0;
        }

        BoomMenuPage page = this.pages.get(targetPage);
        if (page == null) {
            return;
        }
        // A single item overwrites whatever sits at toIndex. The list is used only when no single
        // item is given.
        if (item != null) {
            page.setItem(
                    toIndex, item
            );
        } else {
            for (Parcelable parcelable: items) {
                if (parcelable instanceof BoomMenuItem) {
                    BoomMenuItem item1 = (BoomMenuItem) parcelable;
                    // Each list item takes the free slot findAvailableIndex returns from toIndex.
                    // When that is negative, the rest of the list is dropped.
                    int index = page.findAvailableIndex(toIndex);
                    if (index < 0) {
                        return;
                    }
                    page.setItem(index, item1);
                }
            }
        }
    }

    /**
     * Reloads theme prefs first so layoutMenu, applyBackground and buildPages all use the new
     * colours, and passes fromEdit through to the page restore. The buttons and title are
     * recoloured at the end because buildPages does not touch them.
     */
    public final void refreshUi(final boolean fromEdit) {
        this.style.loadPrefs();
        this.layoutMenu(this.resources.getConfiguration().orientation);
        this.applyBackground();
        this.buildPages(fromEdit);

        if (this.editButton != null) {
            this.editButton.setColorFilter(this.style.getPrimaryTextColor());
        }
        if (this.backButton != null) {
            this.backButton.setColorFilter(this.style.getPrimaryTextColor());
        }
        if (this.titleView != null) {
            this.titleView.setTextColor(this.style.getPrimaryTextColor());
        }
    }
}
