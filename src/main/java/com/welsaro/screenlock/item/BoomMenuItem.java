/*
 * Models one slot of the floating boom menu (an app shortcut, a built-in action picked by a
 * numeric id, a stored shortcut, a folder or an empty slot) and moves it between JSON storage,
 * Parcels and the UI. Items come from the nested builder, either through the static factories
 * (placeholder, activity, id, JSON) or by unparcelling, and go back out through toJson or
 * writeToParcel, whose keys and field order must match their readers. Icons and labels are
 * resolved lazily by type and id from the package manager, app resources or the shortcut
 * repository, and cached in the public fields. performAction handles a tap: it checks permissions
 * and the accessibility service, runs or opens the matching system feature, and dismisses the menu
 * through closeMenu, which finishes an activity or broadcasts a close request from a service.
 */
package com.welsaro.screenlock.item;

import logging.ErrorLogger;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.activity.DebugLog;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.BlockScreenService;
import com.welsaro.screenlock.BrightnessDialogFragment;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.ProximityService;
import com.welsaro.screenlock.ScreenCaptureActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SimiWebPageActivity;
import com.welsaro.screenlock.VolumeControlDialog;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderConfig;
import com.welsaro.screenlock.util.JobMgr;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import app.camera.DelayedRowUpdate;
import app.camera.DispatchRunnable;
import app.camera.DispatchRunnable2;
import app.camera.DispatchRunnable3;
import tasks.DispatchRunnable4;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BoomMenuWrapper;
import app.util.PermissionHelper;
import app.util.QuickSettings;
import app.util.ScreenRecorderSettings;
import app.util.ScreenSettings;
import app.util.ShortcutRepository;
import app.ui.BoomMenuActivity;
import app.ui.CleanMasterActivity;
import app.ui.FlashlightActivity;
import app.ui.MediaBrowserResultActivity;
import app.ui.VersionReportHelper;
import app.weather.ConnectivityReceiver;

import db.BrightnessDismissCallback;
import db.BrightnessPositiveListener;
import db.NotSupportedPositiveListener;
import db.VolumeDismissListener;
import db.VolumePositiveListener;

import dispatch.DispatchRunnable5;

import dialog.DialogFactory;

import json.core.GsonParser;

import androidx.core.content.ContextCompat;

import androidx.core.app.NotificationManagerCompat;

import broadcast.LocalBroadcastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and callers read and write them directly. The type field decides which other
 * fields matter: app shortcuts use packageName and activityName, built-in actions use customId,
 * stored shortcuts use customId as a repository key plus iconUri, and folders and website actions
 * reuse packageName for other data, as the switches in getIcon, getDefaultLabel and performAction
 * show.
 */
public class BoomMenuItem implements Parcelable {
    private static final String TAG = "BoomMenuItem";

    /**
     * -1 means the item has no slot yet; the factories for activities and parse failures use it.
     * Set it through the builder's setPosition so the timestamp is derived from it too.
     */
    public int position = -1;
    /**
     * Comes from the builder's timeMillis, which is the creation time plus the position. clone
     * replaces it with the current time, so a copy never shares the original's timestamp and it
     * can't serve as an identity key across copies.
     */
    public long timestamp;
    public String packageName;
    public String label;
    /**
     * Cache filled by fromActivity, fromJson and getIcon. writeToParcel doesn't write it, so an
     * item rebuilt from a Parcel starts with a null icon and getIcon reloads it for app shortcuts
     * on the next call.
     */
    public Drawable icon;
    /**
     * A user-chosen name that takes priority over the resolved label in getLabel; for the
     * open-website action getClassName also returns it in place of activityName. Null means no
     * override.
     */
    public String customName = null;
    /**
     * The builder has no intent field, so every item built here starts with a null intent; only
     * the Parcel constructor and clone fill it in.
     */
    public Intent intent;
    public String activityName;
    public boolean active;
    public Uri iconUri;
    /**
     * -1 is the default when no color is stored; it is persisted with iconColorEnabled in both
     * JSON and Parcels, and the pair is read back independently, so either can be missing without
     * affecting the other.
     */
    public int iconColor = -1;
    public boolean iconColorEnabled;
    /**
     * The builder constructor sets this to 0; after that only the Parcel constructor and clone
     * change it, and toJson writes it out under "arg_integer".
     */
    public long argInteger;
    public IconInfo iconInfo;

    /**
     * Defaults to an empty slot, which isPlaceholder reports as a placeholder and performAction
     * only uses to close the menu.
     */
    public int type = TYPE_VOID;
    public int customId = DEFAULT_ICON_ID;

    /**
     * These values are written under "type" in JSON and in Parcels, so stored menus depend on the
     * numbers staying fixed; renumbering one would change the meaning of every saved item of that
     * type.
     */
    public static final int TYPE_VOID = 0;
    public static final int TYPE_APP_SHORTCUT = 1;
    public static final int TYPE_BM_ACTION = 2;
    public static final int TYPE_CONTACT = 3;
    public static final int TYPE_FOLDER = 4;

    /**
     * Default customId for items that carry no action. isPlaceholder counts a built-in action with
     * this id as empty, getIcon shows the question-mark drawable and getDefaultLabel returns an
     * empty string for it.
     */
    private static final int DEFAULT_ICON_ID = -1;
    /**
     * The action ids are saved under "custom_id", so each number must stay tied to the same
     * action. Ids above 1000 never fall in this table: fromCustomId treats them as keys into the
     * shortcut repository instead.
     */
    private static final int CUSTOM_ID_BOOST = 0;
    private static final int CUSTOM_ID_AUTO_ROTATE = 1;
    private static final int CUSTOM_ID_GPS = 2;
    private static final int CUSTOM_ID_AIRPLANE_MODE = 3;
    private static final int CUSTOM_ID_MOBILE_DATA = 4;
    private static final int CUSTOM_ID_WIFI = 5;
    private static final int CUSTOM_ID_BLUETOOTH = 6;
    private static final int CUSTOM_ID_CAPTURE = 7;
    private static final int CUSTOM_ID_VOLUME = 8;
    private static final int CUSTOM_ID_FLASHLIGHT = 9;
    private static final int CUSTOM_ID_POWER_MENU = 10;
    private static final int CUSTOM_ID_HOME = 11;
    private static final int CUSTOM_ID_BACK = 12;
    private static final int CUSTOM_ID_RECENT_APPS = 13;
    private static final int CUSTOM_ID_LOCK = 14;
    private static final int CUSTOM_ID_SCREEN_BRIGHTNESS = 15;
    private static final int CUSTOM_ID_BOOM_MENU = 16;
    /**
     * Like DEFAULT_ICON_ID, this id makes isPlaceholder return true, and getResourceKeys yields no
     * key for it.
     */
    private static final int CUSTOM_ID_NOT_SET = 17;
    private static final int CUSTOM_ID_LAST_APP = 18;
    private static final int CUSTOM_ID_NOTIFICATION = 19;
    private static final int CUSTOM_ID_HIDE_FLOATING_BUTTON = 20;
    private static final int CUSTOM_ID_NFC = 21;
    private static final int CUSTOM_ID_BLOCK_SCREEN = 22;
    private static final int CUSTOM_ID_MEDIA_PLAY_PAUSE = 23;
    private static final int CUSTOM_ID_MEDIA_NEXT_TRACK = 24;
    private static final int CUSTOM_ID_MEDIA_PREVIOUS_TRACK = 25;
    private static final int CUSTOM_ID_MEDIA_FAST_FORWARD = 26;
    private static final int CUSTOM_ID_MEDIA_REWIND = 27;
    private static final int CUSTOM_ID_MEDIA_STOP = 28;
    private static final int CUSTOM_ID_SYSTEM_VOLUME_MUTE = 29;
    private static final int CUSTOM_ID_SYSTEM_VOLUME_UP = 30;
    private static final int CUSTOM_ID_SYSTEM_VOLUME_DOWN = 31;
    private static final int CUSTOM_ID_DO_NOT_DISTURB = 32;
    private static final int CUSTOM_ID_DO_NOT_DISTURB_VIBRATE = 33;
    private static final int CUSTOM_ID_OPEN_WEBSITE = 34;
    private static final int CUSTOM_ID_MEDIA_VOLUME_MUTE = 35;
    private static final int CUSTOM_ID_MEDIA_VOLUME_UP = 36;
    private static final int CUSTOM_ID_MEDIA_VOLUME_DOWN = 37;
    private static final int CUSTOM_ID_SCREEN_RECORD = 38;
    private static final int CUSTOM_ID_SPLIT_SCREEN = 39;
    private static final int CUSTOM_ID_HIDE_FLOATING_BUTTON_TEMP = 40;
    private static final int CUSTOM_ID_KEEP_SCREEN_ON = 41;
    private static final int CUSTOM_ID_GESTURE_LOCK = 42;
    private static final int CUSTOM_ID_GESTURE_WAKE_UP = 43;
    private static final int CUSTOM_ID_FLIP_COVER = 44;
    private static final int CUSTOM_ID_SCREENSHOT_LIST = 45;
    private static final int CUSTOM_ID_RECORDED_VIDEO_LIST = 46;
    private static final int CUSTOM_ID_PHONE = 47;
    private static final int CUSTOM_ID_SYNC_ACCOUNT = 48;
    private static final int CUSTOM_ID_SHOW_FLOATING_BUTTON = 49;
    private static final int CUSTOM_ID_QR_CODE = 50;

    /**
     * Copies the builder field by field. argInteger is forced to 0 and intent is left null because
     * the builder has neither; the builder's customIcon lands in iconInfo.
     */
    public BoomMenuItem(BoomMenuItemBuilder builder) {
        this.timestamp = builder.timeMillis;
        this.position = builder.position;
        this.type = builder.type;
        this.customId = builder.customId;
        this.iconColor = builder.iconColor;
        this.iconColorEnabled = builder.iconColorEnabled;
        this.label = builder.label;
        this.customName = builder.customName;
        this.iconUri = builder.iconUri;
        this.iconInfo = builder.customIcon;
        this.icon = builder.icon;
        this.packageName = builder.packageName;
        this.activityName = builder.activityName;
        this.argInteger = 0;
        this.active = builder.active;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other or every later field is misread. activityName is written twice, so
     * both reads must stay to keep the remaining fields aligned.
     */
    public BoomMenuItem(Parcel in) {
        position = in.readInt();
        type = in.readInt();
        customId = in.readInt();
        timestamp = in.readLong();
        label = in.readString();
        packageName = in.readString();
        activityName = in.readString();
        // readParcelable needs a class loader that can find the stored class; the Uri loader is
        // passed for that lookup.
        iconUri = in.readParcelable(Uri.class.getClassLoader());
        // The two flags travel as one boolean array of length 2. readBooleanArray requires the
        // destination length to equal the written length and throws otherwise, so adding a flag
        // means changing both this array and the one in writeToParcel.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        active = boolArray[0];
        iconColorEnabled = boolArray[1];
        intent = in.readParcelable(Intent.class.getClassLoader());
        customName = in.readString();
        activityName = in.readString();
        iconInfo = in.readParcelable(IconInfo.class.getClassLoader());
        iconColor = in.readInt();
        argInteger = in.readLong();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild items and item arrays from a
     * Parcel, delegating to the Parcel constructor.
     */
    public static final Creator<BoomMenuItem> CREATOR = new Creator<BoomMenuItem>() {
        @Override
        public BoomMenuItem createFromParcel(Parcel in) {
            return new BoomMenuItem(in);
        }

        @Override
        public BoomMenuItem[] newArray(int size) {
            return new BoomMenuItem[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(type);
        dest.writeInt(customId);
        dest.writeLong(timestamp);
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeString(activityName);
        dest.writeParcelable(iconUri, flags);
        // active comes first and iconColorEnabled second, matching the indexes the Parcel
        // constructor reads.
        boolean[] boolArray = new boolean[]{
                active,
                iconColorEnabled
        };
        dest.writeBooleanArray(boolArray);
        dest.writeParcelable(this.intent, flags);
        dest.writeString(customName);
        // This repeated field is part of the stream layout; removing it would shift customName's
        // successors out of step with the reader.
        dest.writeString(activityName);
        dest.writeParcelable(iconInfo, flags);
        dest.writeInt(iconColor);
        dest.writeLong(argInteger);
    }

    /**
     * Builds an empty slot. For example createPlaceholder(2) gives type TYPE_VOID, customId -1 and
     * position 2, which isPlaceholder reports as empty and performAction treats as a plain menu
     * close.
     */
    public static BoomMenuItem createPlaceholder(int position) {
        BoomMenuItemBuilder builder = new BoomMenuItemBuilder();
        builder.setPosition(position);
        builder.type = TYPE_VOID;
        return new BoomMenuItem(builder);
    }

    /**
     * Creates an unplaced app shortcut whose icon is resolved immediately from the activity; an
     * empty activity name or any lookup failure, such as an uninstalled package, falls back to the
     * default drawable. The label is left null and filled later by getDefaultLabel.
     */
    public static BoomMenuItem fromActivity(String packageName, String activityName) {
        PackageManager pm = AppUtils.appContext.getPackageManager();
        Drawable icon = null;
        if (TextUtils.isEmpty(activityName)) {
            icon = AppUtils.getDefaultIconDrawable();
        } else {
            try {
                ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(packageName, activityName), 0);
                icon = activityInfo.loadIcon(pm);
            } catch (Exception e) {
                icon = AppUtils.getDefaultIconDrawable();
            }
        }
        BoomMenuItemBuilder builder = new BoomMenuItemBuilder();
        builder.setPosition(-1);
        builder.type = TYPE_APP_SHORTCUT;
        builder.packageName = packageName;
        builder.activityName = activityName;
        builder.icon = icon;
        return new BoomMenuItem(builder);
    }

    /**
     * Chooses the item kind by range. For example menuId 1001 is looked up in the shortcut
     * repository and becomes TYPE_CONTACT, while 1000 or any smaller value becomes a built-in
     * action whose icon and label come later from getIcon and getDefaultLabel.
     */
    public static BoomMenuItem fromCustomId(int position, int menuId) {
        if (menuId > 1000) {
            AppShortcutInfo info = ShortcutRepository.getInstance().getShortcut(menuId);
            String name;
            // A missing shortcut or one without a name still yields an item, labelled with the
            // invalid-app message, so a removed shortcut shows up as broken instead of
            // disappearing from the menu.
            if (info != null && !TextUtils.isEmpty(info.getName())) {
                name = info.getName();
            } else {
                name = AppUtils.getInvalidAppMessage();
            }
            Uri iconUri = null;
            if (info != null) {
                iconUri = info.getIconUri();
            }
            BoomMenuItemBuilder builder = new BoomMenuItemBuilder();
            builder.setPosition(position);
            builder.type = TYPE_CONTACT;
            builder.customId = menuId;
            builder.label = name;
            builder.iconUri = iconUri;
            return new BoomMenuItem(builder);
        } else {
            BoomMenuItemBuilder builder = new BoomMenuItemBuilder();
            builder.setPosition(position);
            builder.type = TYPE_BM_ACTION;
            builder.customId = menuId;
            return new BoomMenuItem(builder);
        }
    }

    /**
     * Rebuilds an item from the string toJson produced. An empty string or text that isn't a JSON
     * object yields a placeholder at -1; otherwise each field is read on its own, a missing one
     * leaves the builder default, and then the type decides what extra resolution is done.
     */
    public static BoomMenuItem fromJson(String jsonString) {
        BoomMenuItemBuilder builder = new BoomMenuItemBuilder();
        if (TextUtils.isEmpty(jsonString)) {
            return BoomMenuItem.createPlaceholder(-1);
        }
        try {
            JSONObject json = new JSONObject(jsonString);

            int type = TYPE_VOID;
            try {
                // getInt throws when the key is missing or not numeric, so the type stays
                // TYPE_VOID and the item takes the empty-slot branch in the switch below.
                type = json.getInt("type");
            } catch (JSONException e) {
                DebugLog.log(TAG, "BoomMenuItem wrong json format - no type");
            }
            builder.type = type;
            try {
                // Going through setPosition also sets the builder's timestamp. If "position" is
                // missing, setPosition is never called, so the position stays -1 and the timestamp
                // stays 0.
                builder.setPosition(json.getInt("position"));
            } catch (JSONException e) {
                DebugLog.log(TAG, "BoomMenuItem wrong json format - no position");
            }

            int customId = DEFAULT_ICON_ID;
            try {
                customId = json.getInt("custom_id");
            } catch (JSONException e) {
                DebugLog.log(TAG, "BoomMenuItem wrong json format - no customId");
            }
            builder.customId = customId;

            String customName = null;
            try {
                // getString throws on a missing key, leaving customName null so getLabel falls
                // back to the resolved label.
                customName = json.getString("custom_name");
                builder.customName = customName;
            } catch (JSONException e) {
                // customName is optional, no need log
            }

            String packageName = null;
            try {
                packageName = json.getString("package_name");
                builder.packageName = packageName;
            } catch (JSONException e) {
                // no package name
            }

            String activityName = null;
            try {
                activityName = json.getString("act_name");
                builder.activityName = activityName;
            } catch (JSONException e) {
                // no activity name
            }

            String customIconString = null;
            try {
                // The custom icon is itself a JSON string nested inside the item. The broad catch
                // covers both a missing key and a Gson parse error, and a null parse result is
                // ignored, so a damaged icon only drops the custom icon and not the item.
                customIconString = json.getString("custom_icon");
                if (!TextUtils.isEmpty(customIconString)) {
                    GsonParser parser = new GsonParser();
                    IconInfo iconInfo = parser.fromJson(customIconString, IconInfo.class);
                    if (iconInfo != null) {
                        builder.customIcon = iconInfo;
                    }
                }
            } catch (Exception e) {
                // no custom icon
            }

            int iconColor = -1;
            try {
                // Missing color keeps -1, the same default the builder and the item fields use.
                iconColor = json.getInt("icon_color");
            } catch (JSONException e) {
                DebugLog.log(TAG, "BoomMenuItem wrong json format - no icon color");
            }
            builder.iconColor = iconColor;

            boolean iconColorEnabled = false;
            try {
                iconColorEnabled = json.getBoolean("icon_color_enabled");
            } catch (JSONException e) {
                DebugLog.log(TAG, "BoomMenuItem wrong json format - no icon color enabled");
            }
            builder.iconColorEnabled = iconColorEnabled;

            // Only app shortcuts, empty slots and stored shortcuts are resolved here; built-in
            // actions and folders get their icon and label on demand from getIcon and
            // getDefaultLabel.
            switch (type) {
                case TYPE_APP_SHORTCUT: {
                    // get application info
                    String iconUriString = null;
                    try {
                        // "iconUri" is read back only for app shortcuts; stored shortcuts take
                        // their icon URI from the repository below, so a saved value for them is
                        // not used.
                        iconUriString = json.getString("iconUri");
                        builder.iconUri = Uri.parse(iconUriString);
                    } catch (Exception e) {
                        // iconUri is optional, no need log
                    }
                    PackageManager pm = AppUtils.appContext.getPackageManager();
                    // An app shortcut without an activity name is marked invalid here. The default
                    // drawable is cached in icon, so getIcon only replaces it with the application
                    // icon when called with forceReload.
                    if (TextUtils.isEmpty(activityName)) {
                        builder.icon = AppUtils.getDefaultIconDrawable();
                        builder.label = AppUtils.getInvalidAppMessage();
                    } else {
                        try {
                            ComponentName componentName = new ComponentName(packageName, activityName);
                            // getActivityInfo throws when the package or activity no longer
                            // exists; the catch below then marks the item with the default icon
                            // and the invalid-app label.
                            ActivityInfo activityInfo = pm.getActivityInfo(componentName, 0);
                            Uri resourceIconUri = null;
                            // The resource URI is only built when no icon URI was stored. It uses
                            // the activity's icon resource id and the target package's own
                            // Resources, obtained through createPackageContext, to name the
                            // resource.
                            if (iconUriString == null) {
                                int id = activityInfo.getIconResource();
                                Resources resources;
                                resources = AppUtils.appContext.createPackageContext(packageName, 0)
                                        .getResources();
                                resourceIconUri = new Uri.Builder()
                                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                                        .authority(packageName)
                                        .path(resources.getResourceTypeName(id))
                                        .path(resources.getResourceEntryName(id))
                                        .path(String.valueOf(id))
                                        .build();
                            }

                            // the icon is loaded here only when no resource uri was resolved
                            if (resourceIconUri == null) {
                                Drawable icon = null;
                                icon = activityInfo.loadIcon(pm);
                                builder.icon = icon;
                            }
                        } catch (Exception e) {
                            // Any failure during lookup, whether a missing package, missing
                            // activity or unreadable resources, ends in the same invalid-app
                            // state.
                            builder.icon = AppUtils.getDefaultIconDrawable();
                            builder.label = AppUtils.getInvalidAppMessage();
                        }
                    }
                    break;
                }
                case TYPE_VOID: {
                    Context appContext = AppUtils.appContext;
                    // An empty slot shows the plus drawable with the "add" label, which is what
                    // the user taps to fill the slot.
                    Drawable actionIcon = ContextCompat.getDrawable(appContext, R.drawable.plus_white);
                    builder.icon = actionIcon;
                    // With no application context the label becomes an empty string instead of
                    // failing.
                    builder.label = appContext == null ? "" : appContext.getString(R.string.action_add);
                    break;
                }
                case TYPE_CONTACT: {
                    ShortcutRepository repository = ShortcutRepository.getInstance();
                    // Stored shortcuts are looked up by customId on every load, so renaming or
                    // removing the repository entry changes what this item shows; a missing entry
                    // gives the invalid-app label and no icon URI.
                    AppShortcutInfo info = repository.getShortcut(customId);
                    if (info != null && !TextUtils.isEmpty(info.getName())) {
                        builder.label = info.getName();
                    } else {
                        builder.label = AppUtils.getInvalidAppMessage();
                    }
                    if (info != null) {
                        builder.iconUri = info.getIconUri();
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            // A string that isn't valid JSON discards everything parsed so far and returns an
            // empty slot at -1, the same result as an empty string.
            return BoomMenuItem.createPlaceholder(-1);
        }

        return new BoomMenuItem(builder);
    }

    /**
     * Keys mirror the ones fromJson reads. JSONObject.put with a null value removes the key, so a
     * null packageName or activityName is left out and reads back as null through fromJson's
     * missing-key handling.
     */
    public final JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("position", position);
            object.put("type", type);
            object.put("package_name", packageName);
            object.put("custom_id", customId);
            object.put("act_name", activityName);
            object.put("arg_integer", argInteger);
            object.put("icon_color", iconColor);
            object.put("icon_color_enabled", iconColorEnabled);
            // Optional fields are only written when set, so fromJson's missing-key branches keep
            // their defaults for them.
            if (customName != null) {
                object.put("custom_name", customName);
            }
            if (iconUri != null) {
                object.put("iconUri", iconUri.toString());
            }
            if (iconInfo != null) {
                // Only IconInfo fields marked with Gson's Expose annotation are serialized; the
                // result is stored as a string and fromJson parses it back with GsonParser.
                GsonBuilder builderHelper = new GsonBuilder();
                builderHelper.excludeFieldsWithoutExposeAnnotation();
                object.put("custom_icon", builderHelper.create().toJson(iconInfo));
            }
        } catch (JSONException e) {
            // no exception here
        }
        return object;
    }

    /**
     * Reports the floating button setting; the folder path in performAction uses it to decide
     * whether the service or an activity opens the folder.
     */
    public static boolean isFeatureEnabled() {
        return AppSettings.getInstance().isFloatingButtonEnabled();
    }

    /**
     * Chooses the animation from the context: from FloatingShortcutService the menus close without
     * animation, from any other context they animate.
     */
    public static void closeMenu(Context context) {
        boolean animate = !(context instanceof FloatingShortcutService);
        closeAllMenus(context, animate);
    }

    /**
     * An Activity closes itself and the activities below it in its task that share its affinity,
     * and the animate flag has no effect there. A Service asks the menu to close through a local
     * broadcast, using one action string for animated and one for instant closing. Any other
     * context, such as an application context, is ignored.
     */
    public static void closeAllMenus(Context context, boolean animate) {
        if (context instanceof Activity) {
            try {
                Activity activity = (Activity) context;
                // finishAffinity is skipped for an activity that is already finishing or
                // destroyed, and any exception from it is swallowed so closing never breaks the
                // action that triggered it.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finishAffinity();
                }
            } catch (Exception e) {
                // no-op
            }
        } else if (context instanceof Service) {
            // The receiving side must register for these exact action strings; a mismatch would
            // leave the menu open with no error.
            if (animate) {
                Intent intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.CLOSE_ALL_MENU");
                LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.CLOSE_ALL_MENU_NO_ANIMATION");
                LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    @Override
    public final BoomMenuItem clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        BoomMenuItem item = BoomMenuItem.createPlaceholder(position);
        item.type = type;
        item.customId = customId;
        item.timestamp = System.currentTimeMillis();
        item.icon = icon;
        item.customName = customName;
        item.label = label;
        item.packageName = packageName;
        item.iconUri = iconUri;
        item.iconInfo = iconInfo;
        item.active = active;
        item.intent = intent;
        item.activityName = activityName;
        item.argInteger = argInteger;
        item.iconColor = iconColor;
        item.iconColorEnabled = iconColorEnabled;
        return item;
    }

    /**
     * The class name launched for an app shortcut. For the open-website id a non-null customName
     * wins; otherwise it is activityName, and an empty result makes performAction launch the
     * package's default entry instead.
     */
    public final String getClassName() {
        if (customId == CUSTOM_ID_OPEN_WEBSITE) {
            if (customName != null) {
                return customName;
            }
        }
        return activityName;
    }

    /**
     * Returns the icon for the item's type; forceReload only matters for app shortcuts. Built-in
     * actions and folders get a fresh drawable from resources on each call and don't touch the
     * cache, while app shortcuts and stored shortcuts store what they load in the icon field.
     */
    public final Drawable getIcon(boolean forceReload) {
        switch (type) {
            case TYPE_APP_SHORTCUT:
                // A cached icon is reused unless the caller asks for a reload, which avoids a
                // package manager query per draw.
                if (icon != null && !forceReload) {
                    return icon;
                }
                PackageManager pm = AppUtils.appContext.getPackageManager();
                // With no activity name the application's icon is used. If that lookup fails the
                // error is logged and icon keeps its previous value, which can be null for an item
                // that never had one.
                if (TextUtils.isEmpty(activityName)) {
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                        icon = info.loadIcon(pm);
                    } catch (Exception e) {
                        DebugLog.log(TAG, "getIcon " + packageName + " " + e.getMessage());
                    }
                } else {
                    try {
                        ComponentName componentName = new ComponentName(packageName, activityName);
                        ActivityInfo activityInfo = pm.getActivityInfo(componentName, 0);
                        icon = activityInfo.loadIcon(pm);
                    } catch (Exception e) {
                        icon = AppUtils.getDefaultIconDrawable();
                    }
                }
                return icon;
            case TYPE_BM_ACTION:
                // Each built-in id maps to one drawable. Both the hide and hide-temporarily ids
                // have their own drawables even though they share a label.
                switch (customId) {
                    case DEFAULT_ICON_ID:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.question);
                    case CUSTOM_ID_BOOST:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_boost_86);
                    case CUSTOM_ID_AUTO_ROTATE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.auto_rotate);
                    case CUSTOM_ID_GPS:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.gps);
                    case CUSTOM_ID_AIRPLANE_MODE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.airplane_mode);
                    case CUSTOM_ID_MOBILE_DATA:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.mobile_data);
                    case CUSTOM_ID_WIFI:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.wifi);
                    case CUSTOM_ID_BLUETOOTH:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.bluetooth);
                    case CUSTOM_ID_CAPTURE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.screenshot);
                    case CUSTOM_ID_VOLUME:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.volume);
                    case CUSTOM_ID_FLASHLIGHT:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_flashlight_86);
                    case CUSTOM_ID_POWER_MENU:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.power_menu);
                    case CUSTOM_ID_HOME:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.home);
                    case CUSTOM_ID_BACK:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.back);
                    case CUSTOM_ID_RECENT_APPS:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.recent_apps);
                    case CUSTOM_ID_LOCK:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.lock);
                    case CUSTOM_ID_SCREEN_BRIGHTNESS:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_brightness_40);
                    case CUSTOM_ID_BOOM_MENU:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.boom_menu);
                    case CUSTOM_ID_NOT_SET:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.not_set);
                    case CUSTOM_ID_LAST_APP:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.last_app);
                    case CUSTOM_ID_NOTIFICATION:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.notification);
                    case CUSTOM_ID_HIDE_FLOATING_BUTTON:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.lock_hide);
                    case CUSTOM_ID_SHOW_FLOATING_BUTTON:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.lock_show);
                    case CUSTOM_ID_NFC:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.nfc);
                    case CUSTOM_ID_BLOCK_SCREEN:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_block_screen);
                    case CUSTOM_ID_MEDIA_PLAY_PAUSE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_play);
                    case CUSTOM_ID_MEDIA_NEXT_TRACK:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_next_track);
                    case CUSTOM_ID_MEDIA_PREVIOUS_TRACK:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_previous_track);
                    case CUSTOM_ID_MEDIA_FAST_FORWARD:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_fast_forward);
                    case CUSTOM_ID_MEDIA_REWIND:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_rewind);
                    case CUSTOM_ID_MEDIA_STOP:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_stop);
                    case CUSTOM_ID_SYSTEM_VOLUME_MUTE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_system_volume_mute);
                    case CUSTOM_ID_SYSTEM_VOLUME_UP:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_system_volume_up);
                    case CUSTOM_ID_SYSTEM_VOLUME_DOWN:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_system_volume_down);
                    case CUSTOM_ID_DO_NOT_DISTURB:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_do_not_disturb);
                    case CUSTOM_ID_DO_NOT_DISTURB_VIBRATE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_phone_vibrate);
                    case CUSTOM_ID_PHONE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_phone);
                    case CUSTOM_ID_OPEN_WEBSITE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_web_page);
                    case CUSTOM_ID_MEDIA_VOLUME_MUTE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_volume_mute);
                    case CUSTOM_ID_MEDIA_VOLUME_UP:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_volume_up);
                    case CUSTOM_ID_MEDIA_VOLUME_DOWN:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_media_volume_down);
                    case CUSTOM_ID_SCREEN_RECORD:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.screen_recorder);
                    case CUSTOM_ID_SPLIT_SCREEN:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.split_screen);
                    case CUSTOM_ID_HIDE_FLOATING_BUTTON_TEMP:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.lock_hide_temp);
                    case CUSTOM_ID_KEEP_SCREEN_ON:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.keep_screen_on);
                    case CUSTOM_ID_GESTURE_LOCK:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_gesture_lock);
                    case CUSTOM_ID_GESTURE_WAKE_UP:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_gesture_wake_up);
                    case CUSTOM_ID_FLIP_COVER:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_flip_cover);
                    case CUSTOM_ID_SYNC_ACCOUNT:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_sync_now);
                    case CUSTOM_ID_SCREENSHOT_LIST:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.screenshot_list);
                    case CUSTOM_ID_RECORDED_VIDEO_LIST:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.screen_recorder_list);
                    case CUSTOM_ID_QR_CODE:
                        return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_qr_code_scanner_24);
                    // An id with no entry leaves the inner switch and, through the break below,
                    // returns the cached icon field, which may be null.
                    default:
                        ;
                }
                break;
            case TYPE_CONTACT:
                // A stored shortcut's icon is decoded from its URI on every call and replaces the
                // cached one. An IOException, including a missing file, is logged and leaves the
                // previous value in place.
                if (iconUri != null) {
                    try (InputStream inputStream = AppUtils.appContext.getContentResolver().openInputStream(iconUri)) {
                        icon = Drawable.createFromStream(inputStream, iconUri.toString());
                    } catch (IOException e) {
                        DebugLog.log(TAG, "getIcon " + e.getMessage());
                    }
                }
                // Without a decodable icon the question-mark drawable is shown and cached.
                if (icon == null) {
                    icon = ContextCompat.getDrawable(AppUtils.appContext, R.drawable.question);
                }
                return icon;
            case TYPE_FOLDER: {
                return ContextCompat.getDrawable(AppUtils.appContext, R.drawable.ic_folder_24);
            }
        }
        // Empty slots and unknown types return the cached icon; for an empty slot loaded through
        // fromJson that is the plus drawable.
        return icon;
    }

    /**
     * Returns the label for the item's type without considering customName; getLabel applies the
     * override. App shortcut labels are resolved once and cached in the label field.
     */
    public final String getDefaultLabel() {
        switch (type) {
            case TYPE_APP_SHORTCUT:
                // A non-empty label is reused. Whatever is resolved below, including the
                // invalid-app message, is stored in label, so later calls skip the package manager
                // even after the app is reinstalled.
                if (!TextUtils.isEmpty(label)) {
                    return label;
                }
                try {
                    PackageManager pm = AppUtils.appContext.getPackageManager();
                    if (TextUtils.isEmpty(activityName)) {
                        label = AppUtils.getInvalidAppMessage();
                    } else {
                        label = pm.getActivityInfo(new ComponentName(packageName, activityName), 0)
                                .loadLabel(pm).toString();
                    }
                } catch (Exception e) {
                    label = AppUtils.getInvalidAppMessage();
                }
                return label;
            case TYPE_BM_ACTION:
                switch (customId) {
                    case DEFAULT_ICON_ID:
                        return "";
                    case CUSTOM_ID_BOOST:
                        return AppUtils.appContext.getString(R.string.boom_menu_boost);
                    case CUSTOM_ID_AUTO_ROTATE:
                        return AppUtils.appContext.getString(R.string.boom_menu_auto_rotate);
                    case CUSTOM_ID_GPS:
                        return AppUtils.appContext.getString(R.string.boom_menu_gps);
                    case CUSTOM_ID_AIRPLANE_MODE:
                        int resId = -1;
                        try {
                            // Looks up the platform's own airplane mode string by name so the
                            // label matches the system wording. getIdentifier returns 0 when
                            // nothing matches, and the check below then falls back to the app's
                            // string. A framework resource id resolves through the app context
                            // because framework resources are reachable from any context.
                            resId = Resources.getSystem().getIdentifier("global_actions_toggle_airplane_mode", "string", "android");
                        } catch (Exception e) {
                        }
                        if (resId <= 0) {
                            resId = R.string.boom_menu_airplane_mode;
                        }
                        return AppUtils.appContext.getString(resId);
                    case CUSTOM_ID_MOBILE_DATA:
                        return AppUtils.appContext.getString(R.string.boom_menu_mobile_data);
                    case CUSTOM_ID_WIFI:
                        return AppUtils.appContext.getString(R.string.boom_menu_wi_fi);
                    case CUSTOM_ID_BLUETOOTH:
                        return AppUtils.appContext.getString(R.string.boom_menu_bluetooth);
                    case CUSTOM_ID_CAPTURE:
                        return AppUtils.appContext.getString(R.string.boom_menu_capture);
                    case CUSTOM_ID_VOLUME:
                        return AppUtils.appContext.getString(R.string.boom_menu_volume);
                    case CUSTOM_ID_FLASHLIGHT:
                        return AppUtils.appContext.getString(R.string.boom_menu_flashlight);
                    case CUSTOM_ID_POWER_MENU:
                        return AppUtils.appContext.getString(R.string.boom_menu_power_menu);
                    case CUSTOM_ID_HOME:
                        return AppUtils.appContext.getString(R.string.boom_menu_home);
                    case CUSTOM_ID_BACK:
                        return AppUtils.appContext.getString(R.string.boom_menu_back);
                    case CUSTOM_ID_RECENT_APPS:
                        return AppUtils.appContext.getString(R.string.boom_menu_recent_apps);
                    case CUSTOM_ID_LOCK:
                        return AppUtils.appContext.getString(R.string.lock);
                    case CUSTOM_ID_SCREEN_BRIGHTNESS:
                        return AppUtils.appContext.getString(R.string.boom_menu_screen_brightness);
                    case CUSTOM_ID_BOOM_MENU:
                        return AppUtils.appContext.getString(R.string.boom_menu);
                    case CUSTOM_ID_NOT_SET:
                        return AppUtils.appContext.getString(R.string.floating_button_action_not_set);
                    case CUSTOM_ID_LAST_APP:
                        return AppUtils.appContext.getString(R.string.boom_menu_last_app);
                    case CUSTOM_ID_NOTIFICATION:
                        return AppUtils.appContext.getString(R.string.boom_menu_notification);
                    case CUSTOM_ID_HIDE_FLOATING_BUTTON:
                    // Both hide actions share one label; getIcon and getResourceKeys are what tell
                    // them apart.
                    case CUSTOM_ID_HIDE_FLOATING_BUTTON_TEMP:
                        return AppUtils.appContext.getString(R.string.boom_menu_hide_floating_button);
                    case CUSTOM_ID_SHOW_FLOATING_BUTTON:
                        return AppUtils.appContext.getString(R.string.boom_menu_show_floating_button);
                    case CUSTOM_ID_NFC:
                        return AppUtils.appContext.getString(R.string.boom_menu_nfc);
                    case CUSTOM_ID_BLOCK_SCREEN:
                        return AppUtils.appContext.getString(R.string.boom_menu_block_screen);
                    case CUSTOM_ID_MEDIA_PLAY_PAUSE:
                        return AppUtils.appContext.getString(R.string.boom_menu_play_pause);
                    case CUSTOM_ID_MEDIA_NEXT_TRACK:
                        return AppUtils.appContext.getString(R.string.boom_menu_next_track);
                    case CUSTOM_ID_MEDIA_PREVIOUS_TRACK:
                        return AppUtils.appContext.getString(R.string.boom_menu_previous_track);
                    case CUSTOM_ID_MEDIA_FAST_FORWARD:
                        return AppUtils.appContext.getString(R.string.boom_menu_fast_forward);
                    case CUSTOM_ID_MEDIA_REWIND:
                        return AppUtils.appContext.getString(R.string.boom_menu_rewind);
                    case CUSTOM_ID_MEDIA_STOP:
                        return AppUtils.appContext.getString(R.string.boom_menu_stop);
                    case CUSTOM_ID_SYSTEM_VOLUME_MUTE:
                        return AppUtils.appContext.getString(R.string.boom_menu_volume_mute);
                    case CUSTOM_ID_SYSTEM_VOLUME_UP:
                        return AppUtils.appContext.getString(R.string.boom_menu_volume_up);
                    case CUSTOM_ID_SYSTEM_VOLUME_DOWN:
                        return AppUtils.appContext.getString(R.string.boom_menu_volume_down);
                    case CUSTOM_ID_DO_NOT_DISTURB:
                        return AppUtils.appContext.getString(R.string.do_not_disturb_silent);
                    case CUSTOM_ID_DO_NOT_DISTURB_VIBRATE:
                        return AppUtils.appContext.getString(R.string.do_not_disturb_vibrate);
                    case CUSTOM_ID_PHONE:
                        return AppUtils.appContext.getString(R.string.boom_menu_phone);
                    case CUSTOM_ID_OPEN_WEBSITE:
                        return AppUtils.appContext.getString(R.string.boom_menu_open_website);
                    case CUSTOM_ID_MEDIA_VOLUME_MUTE:
                        return AppUtils.appContext.getString(R.string.boom_menu_volume_mute);
                    case CUSTOM_ID_MEDIA_VOLUME_UP:
                        return AppUtils.appContext.getString(R.string.boom_menu_volume_up);
                    case CUSTOM_ID_MEDIA_VOLUME_DOWN:
                        return AppUtils.appContext.getString(R.string.boom_menu_volume_down);
                    case CUSTOM_ID_SCREEN_RECORD:
                        return AppUtils.appContext.getString(R.string.boom_menu_screen_recorder);
                    case CUSTOM_ID_SPLIT_SCREEN:
                        return AppUtils.appContext.getString(R.string.boom_menu_split_screen);
                    case CUSTOM_ID_KEEP_SCREEN_ON:
                        return AppUtils.appContext.getString(R.string.keep_screen_on);
                    case CUSTOM_ID_GESTURE_LOCK:
                        return AppUtils.appContext.getString(R.string.air_gesture_lock);
                    case CUSTOM_ID_GESTURE_WAKE_UP:
                        return AppUtils.appContext.getString(R.string.air_gesture_wake_up);
                    case CUSTOM_ID_FLIP_COVER:
                        return AppUtils.appContext.getString(R.string.list_header_flip_cover_settings);
                    case CUSTOM_ID_SYNC_ACCOUNT:
                        return AppUtils.appContext.getString(R.string.boom_menu_sync_account);
                    case CUSTOM_ID_SCREENSHOT_LIST:
                        return AppUtils.appContext.getString(R.string.screenshot_list);
                    case CUSTOM_ID_RECORDED_VIDEO_LIST:
                        return AppUtils.appContext.getString(R.string.recorded_video_list);
                    case CUSTOM_ID_QR_CODE:
                        return AppUtils.appContext.getString(R.string.qr_code_scanner);
                    default:
                        ;
                }
                break;
            case TYPE_CONTACT:
                // A stored shortcut's label was set when the item was built, from the repository
                // or the invalid-app message, and is not looked up again here.
                return label;
            case TYPE_FOLDER: {
                return AppUtils.appContext.getString(R.string.boom_menu_folder);
            }
        }
        // Empty slots, unknown ids and unknown types return the label field as it stands, which
        // may be null.
        return label;
    }

    /**
     * A non-null customName, even an empty one, takes priority over the default label.
     */
    public final String getLabel() {
        if (customName != null) {
            return customName;
        }
        return getDefaultLabel();
    }

    /**
     * An item is empty when it is an empty slot or a built-in action with DEFAULT_ICON_ID or
     * CUSTOM_ID_NOT_SET. For example customId 5 with TYPE_BM_ACTION is not a placeholder, and any
     * app shortcut, stored shortcut or folder is never one.
     */
    public final boolean isPlaceholder() {
        if (type == TYPE_VOID) {
            return true;
        }
        if (type == TYPE_BM_ACTION) {
            if (customId == DEFAULT_ICON_ID || customId == CUSTOM_ID_NOT_SET) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public final int getCustomId() {
        return customId;
    }

    /**
     * Returns a list holding at most one key per item. It is empty for app shortcuts, stored
     * shortcuts, DEFAULT_ICON_ID, CUSTOM_ID_NOT_SET and any id missing from the switch; folders
     * always get one key.
     */
    public final ArrayList<String> getResourceKeys() {

        ArrayList<String> keys = new ArrayList<>();
        switch (type) {
            case TYPE_APP_SHORTCUT:
                break;
            case TYPE_BM_ACTION:
                switch (customId) {
                    case CUSTOM_ID_BOOST:
                        keys.add("boom_menu_boost");
                        break;
                    case CUSTOM_ID_AUTO_ROTATE:
                        keys.add("boom_menu_auto_rotate");
                        break;
                    case CUSTOM_ID_GPS:
                        keys.add("boom_menu_gps");
                        break;
                    case CUSTOM_ID_AIRPLANE_MODE:
                        keys.add("boom_menu_airplane_mode");
                        break;
                    case CUSTOM_ID_MOBILE_DATA:
                        keys.add("boom_menu_mobile_data");
                        break;
                    case CUSTOM_ID_WIFI:
                        keys.add("boom_menu_wifi");
                        break;
                    case CUSTOM_ID_BLUETOOTH:
                        keys.add("boom_menu_bluetooth");
                        break;
                    case CUSTOM_ID_CAPTURE:
                        keys.add("boom_menu_screen_capture");
                        break;
                    case CUSTOM_ID_VOLUME:
                        keys.add("boom_menu_volume");
                        break;
                    case CUSTOM_ID_FLASHLIGHT:
                        keys.add("boom_menu_flashlight");
                        break;
                    case CUSTOM_ID_POWER_MENU:
                        keys.add("boom_menu_power_menu");
                        break;
                    case CUSTOM_ID_HOME:
                        keys.add("boom_menu_home");
                        break;
                    case CUSTOM_ID_BACK:
                        keys.add("boom_menu_back");
                        break;
                    case CUSTOM_ID_RECENT_APPS:
                        keys.add("boom_menu_recent_apps");
                        break;
                    case CUSTOM_ID_LOCK:
                        keys.add("boom_menu_lock");
                        break;
                    case CUSTOM_ID_SCREEN_BRIGHTNESS:
                        keys.add("boom_menu_screen_brightness");
                        break;
                    case CUSTOM_ID_BOOM_MENU:
                        keys.add("boom_menu_menu");
                        break;

                    case CUSTOM_ID_LAST_APP:
                        keys.add("boom_menu_last_app");
                        break;
                    case CUSTOM_ID_NOTIFICATION:
                        keys.add("boom_menu_notification");
                        break;
                    case CUSTOM_ID_HIDE_FLOATING_BUTTON:
                        keys.add("boom_menu_hide_button");
                        break;
                    case CUSTOM_ID_NFC:
                        keys.add("boom_menu_nfc");
                        break;
                    case CUSTOM_ID_BLOCK_SCREEN:
                        keys.add("boom_menu_block_screen");
                        break;
                    case CUSTOM_ID_MEDIA_PLAY_PAUSE:
                        keys.add("boom_menu_media_play_pause");
                        break;
                    case CUSTOM_ID_MEDIA_NEXT_TRACK:
                        keys.add("boom_menu_media_next_track");
                        break;
                    case CUSTOM_ID_MEDIA_PREVIOUS_TRACK:
                        keys.add("boom_menu_media_previous_track");
                        break;
                    case CUSTOM_ID_MEDIA_FAST_FORWARD:
                        keys.add("boom_menu_media_fast_forward");
                        break;
                    case CUSTOM_ID_MEDIA_REWIND:
                        keys.add("boom_menu_media_rewind");
                        break;
                    case CUSTOM_ID_MEDIA_STOP:
                        keys.add("boom_menu_media_stop");
                        break;
                    case CUSTOM_ID_SYSTEM_VOLUME_MUTE:
                        keys.add("boom_menu_media_volume_mute");
                        break;
                    case CUSTOM_ID_SYSTEM_VOLUME_UP:
                        keys.add("boom_menu_system_volume_up");
                        break;
                    case CUSTOM_ID_SYSTEM_VOLUME_DOWN:
                        keys.add("boom_menu_system_volume_down");
                        break;
                    case CUSTOM_ID_DO_NOT_DISTURB:
                        keys.add("boom_menu_do_not_disturb");
                        break;
                    case CUSTOM_ID_DO_NOT_DISTURB_VIBRATE:
                        keys.add("boom_menu_do_not_disturb_vibrate");
                        break;
                    case CUSTOM_ID_OPEN_WEBSITE:
                        keys.add("boom_menu_open_website");
                        break;
                    case CUSTOM_ID_MEDIA_VOLUME_MUTE:
                        keys.add("boom_menu_media_volume_mute");
                        break;
                    case CUSTOM_ID_MEDIA_VOLUME_UP:
                        keys.add("boom_menu_media_volume_up");
                        break;
                    case CUSTOM_ID_MEDIA_VOLUME_DOWN:
                        keys.add("boom_menu_media_volume_down");
                        break;
                    case CUSTOM_ID_SCREEN_RECORD:
                        keys.add("boom_menu_screen_record");
                        break;
                    case CUSTOM_ID_SPLIT_SCREEN:
                        keys.add("boom_menu_split_screen");
                        break;
                    case CUSTOM_ID_HIDE_FLOATING_BUTTON_TEMP:
                        keys.add("boom_menu_hide_button_temp");
                        break;
                    case CUSTOM_ID_KEEP_SCREEN_ON:
                        keys.add("boom_menu_keep_screen_on");
                        break;
                    case CUSTOM_ID_GESTURE_LOCK:
                        keys.add("boom_menu_gesture_lock");
                        break;
                    case CUSTOM_ID_GESTURE_WAKE_UP:
                        keys.add("boom_menu_gesture_wake_up");
                        break;
                    case CUSTOM_ID_FLIP_COVER:
                        keys.add("boom_menu_flip_cover");
                        break;
                    case CUSTOM_ID_SYNC_ACCOUNT:
                        keys.add("boom_menu_sync_account");
                        break;
                    case CUSTOM_ID_SCREENSHOT_LIST:
                        keys.add("boom_menu_screenshot_list");
                        break;
                    case CUSTOM_ID_RECORDED_VIDEO_LIST:
                        keys.add("boom_menu_recorded_video_list");
                        break;
                    case CUSTOM_ID_PHONE:
                        keys.add("boom_menu_phone");
                        break;
                    case CUSTOM_ID_SHOW_FLOATING_BUTTON:
                        keys.add("boom_menu_show_button");
                        break;
                    case CUSTOM_ID_QR_CODE:
                        keys.add("boom_menu_qr_scanner");
                        break;
                    default:
                        ;
                }
                break;
            case TYPE_CONTACT:
                break;
            case TYPE_FOLDER: {
                keys.add("boom_menu_folder");
                break;
            }
        }
        return keys;
    }

    /**
     * Runs the item's action with the given context. It returns true only when auto-rotate is
     * toggled, when a ringer mode is toggled, or when keep-screen-on runs; every other path
     * returns false. menuId is only used for the lock tag and the nested menu; folderId and
     * folderTitle only for the nested menu; the parent and previous indexes only for folders.
     */
    public final boolean performAction(
            Context context, int menuId,
            boolean closeMenuAfterPerformAction,
            long folderId, String folderTitle,
            int parentPageIndex,
            int parentItemIndex,
            String parentTitle,
            long parentId, int previousPageIndex, int previousItemIndex) {
        // A null context returns before any side effect, including the version report.
        if (context == null) return false;

        // The version report runs on every tap, before the type is checked.
        VersionReportHelper.reportVersionCheck();
        // Built-in actions go through the switch below. Cases that break fall through to the
        // shared close at the end of this branch, while cases that return handle closing
        // themselves or deliberately leave the menu open.
        if (type == TYPE_BM_ACTION) {
            Intent intent;
            switch (customId) {
                case CUSTOM_ID_AUTO_ROTATE:
                    try {
                        // getInt without a default throws when the setting is missing, which the
                        // catch turns into the not-supported dialog. The value is flipped: 0
                        // becomes 1 and any other value becomes 0, and the toast below reports the
                        // new state.
                        int origAutoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                        int newAutoRotate = (origAutoRotate == 0) ? 1 : 0;
                        // The current value is read before the permission check; writing needs
                        // system-settings write access. When it is missing the permission screen
                        // opens, and a BoomMenuActivity is told to stay alive so the user comes
                        // back to the menu.
                        if (!RomPermissionUtils.canWriteSettingsCompat(context)) {
                            AppUtils.openPermissionSettings(context);
                            if (context instanceof BoomMenuActivity) {
                                ((BoomMenuActivity) context).keepOpenOnPause();
                            } else if (closeMenuAfterPerformAction) {
                                closeMenu(context);
                            }
                            return false;
                        }
                        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, newAutoRotate);
                        if (newAutoRotate == 1) {
                            AppUtils.showLongToast(context, context.getString(R.string.function_turn_on, getLabel()));
                        } else {
                            AppUtils.showLongToast(context, context.getString(R.string.function_turn_off, getLabel()));
                        }
                        return true;
                    } catch (Settings.SettingNotFoundException e) {
                        showNotSupported(context, closeMenuAfterPerformAction);
                        return false;
                    }
                case CUSTOM_ID_GPS:
                    try {
                        // Apps can't switch location on directly, so this only opens the location
                        // settings and reports no change.
                        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                    } catch (ActivityNotFoundException e) {
                        showNotSupported(context, closeMenuAfterPerformAction);
                    }
                    return false;
                case CUSTOM_ID_AIRPLANE_MODE:
                    try {
                        intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                    } catch (ActivityNotFoundException e) {
                        // If the device has no airplane mode screen, the general settings screen
                        // is tried; the not-supported dialog only appears when both fail.
                        try {
                            RomPermissionUtils.openSettings(context);
                            if (closeMenuAfterPerformAction) {
                                closeMenu(context);
                            }
                        } catch (ActivityNotFoundException ex) {
                            showNotSupported(context, closeMenuAfterPerformAction);
                        }
                    }
                    return false;
                case CUSTOM_ID_MOBILE_DATA:
                    try {
                        // From Android 10 the internet connectivity panel is used; older versions
                        // open the Settings app's data usage activity by explicit component.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        } else {
                            intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        try {
                            RomPermissionUtils.openSettings(context);
                        } catch (ActivityNotFoundException ex) {
                            showNotSupported(context, closeMenuAfterPerformAction);
                            return false;
                        }
                    }
                    break;
                case CUSTOM_ID_WIFI: {
                    // On Android 10 and later the Wi-Fi panel is tried first; if it opens, the
                    // toggle below is skipped. On older versions, or when the panel is missing,
                    // Wi-Fi is toggled directly.
                    boolean panelOpened = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            intent = new Intent(Settings.Panel.ACTION_WIFI);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            panelOpened = true;
                        } catch (ActivityNotFoundException e) {
                            panelOpened = false;
                        }
                    }
                    if (!panelOpened) {
                        int wifiState;
                        try {
                            // The state is read from the "wifi_on" system setting; a missing
                            // setting counts as 0, which means off.
                            wifiState = Settings.System.getInt(context.getContentResolver(), "wifi_on");
                        } catch (Settings.SettingNotFoundException e) {
                            DebugLog.log(TAG, "SettingNotFoundException " + e.getMessage());
                            wifiState = 0;
                        }
                        boolean wifiEnabled;
                        // States 0 and 3 count as off and 1 and 2 as on; any other value shows a
                        // toast with the raw number and is treated as off. For example a stored 2
                        // means Wi-Fi is on, so the call below switches it off and the toast says
                        // "turn off".
                        if (wifiState == 0 || wifiState == 3) {
                            wifiEnabled = false;
                        } else if (wifiState == 1 || wifiState == 2) {
                            wifiEnabled = true;
                        } else {
                            AppUtils.showLongToast(context, "unknown WiFi status " + wifiState);
                            wifiEnabled = false;
                        }
                        try {
                            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                                    .getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                // A null manager skips the toggle, but the toast below still
                                // reports a change.
                                wifiManager.setWifiEnabled(!wifiEnabled);
                            }
                            if (!wifiEnabled) {
                                AppUtils.showLongToast(context, context.getString(R.string.function_turn_on, getLabel()));
                            } else {
                                AppUtils.showLongToast(context, context.getString(R.string.function_turn_off, getLabel()));
                            }
                            // This break leaves the switch once the toggle has run; the Wi-Fi
                            // settings fallback below is only for the remaining failure paths.
                            break;
                        } catch (SecurityException e) {
                            // Refused access sends the user to the permission screen, keeping a
                            // BoomMenuActivity open or closing the menu when asked.
                            DebugLog.log(TAG, "SecurityException " + e.getMessage());
                            AppUtils.openPermissionSettings(context);
                            if (context instanceof BoomMenuActivity) {
                                ((BoomMenuActivity) context).keepOpenOnPause();
                            } else if (closeMenuAfterPerformAction) {
                                closeMenu(context);
                            }
                            return false;
                        } catch (NullPointerException e) {
                            // fall back to the Wi-Fi settings screen below
                        }
                    }
                    if (panelOpened) {
                        break;
                    }
                    // Reached only after a NullPointerException from the toggle.
                    try {
                        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            RomPermissionUtils.openSettings(context);
                        } catch (ActivityNotFoundException ex) {
                            showNotSupported(context, closeMenuAfterPerformAction);
                            return false;
                        }
                    }
                    break;
                }
                case CUSTOM_ID_POWER_MENU:
                    // Power menu, home, back, recents, notification, last app and split screen all
                    // run through the app's accessibility service. When it isn't enabled, the
                    // setup screen opens with the action's name, and a BoomMenuActivity is kept
                    // alive instead of finishing when it pauses.
                    if (!AppUtils.isAppAccessibilityEnabled()) {
                        AppUtils.openAccessibilitySetup(context, context.getString(R.string.boom_menu_power_menu), false);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    } else {
                        if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        // The power menu is requested by sending the accessibility service an
                        // intent with its own action string; the queued job then checks the
                        // service's state.
                        intent = new Intent(context, AppAccessibilityService.class);
                        intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.SHOW_POWER_MENU");
                        context.startService(intent);
                        JobMgr.enqueueAccessibilityCheck();
                        return false;
                    }
                case CUSTOM_ID_HOME:
                    if (!AppUtils.isAppAccessibilityEnabled()) {
                        AppUtils.openAccessibilitySetup(context, context.getString(R.string.boom_menu_home), false);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    } else {
                        if (closeMenuAfterPerformAction) {
                            // From the floating button service with the feature on, all menus
                            // close without animation before the key is sent; closeMenu from that
                            // service would choose no animation too.
                            if (context instanceof FloatingShortcutService && AppSettings.getInstance().isFloatingButtonEnabled()) {
                                closeAllMenus(context, false);
                            } else {
                                closeMenu(context);
                            }
                        }
                        AppAccessibilityService.sendHome(context);
                        return false;
                    }
                case CUSTOM_ID_BACK:
                    if (!AppUtils.isAppAccessibilityEnabled()) {
                        AppUtils.openAccessibilitySetup(context, context.getString(R.string.boom_menu_back), false);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    } else {
                        if (closeMenuAfterPerformAction) {
                            if (context instanceof FloatingShortcutService && AppSettings.getInstance().isFloatingButtonEnabled()) {
                                closeAllMenus(context, false);
                            } else {
                                closeMenu(context);
                            }
                        }
                        AppAccessibilityService.sendBack(context);
                        return false;
                    }
                case CUSTOM_ID_RECENT_APPS:
                    if (!AppUtils.isAppAccessibilityEnabled()) {
                        AppUtils.openAccessibilitySetup(context, context.getString(R.string.boom_menu_recent_apps), false);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    } else {
                        if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        AppAccessibilityService.sendRecents(context);
                        return false;
                    }
                case CUSTOM_ID_LOCK:
                    // The lock request is tagged with the menu id, for example "bm 3" for menuId
                    // 3. On success the menu closes even when the caller asked to keep it open; on
                    // failure a BoomMenuActivity stays alive, presumably for a permission prompt.
                    if (AppUtils.lockScreenInternal(context, "bm " + menuId, false)) {
                        closeMenu(context);
                    } else {
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                    }
                    return false;
                case CUSTOM_ID_VOLUME:
                    // The system volume panel is used on Android 10 and later unless the
                    // "NativeVolumeControlEnabled" preference is false (it defaults to true);
                    // otherwise, or when the panel is missing, the app's own volume dialog is
                    // shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            AppSettings.getInstance().prefs.getBoolean("NativeVolumeControlEnabled", true)) {
                        try {
                            intent = new Intent(Settings.Panel.ACTION_VOLUME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            if (closeMenuAfterPerformAction) {
                                closeMenu(context);
                            }
                        } catch (ActivityNotFoundException e) {
                            showVolumeControl(context, closeMenuAfterPerformAction);
                        }
                    } else {
                        showVolumeControl(context, closeMenuAfterPerformAction);
                    }
                    return false;
                case CUSTOM_ID_SCREEN_BRIGHTNESS:
                    showBrightnessControl(context, closeMenuAfterPerformAction);
                    return false;
                case CUSTOM_ID_CAPTURE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Android 10 and later a screenshot needs either the system-warning
                        // bypass setting or the accessibility service; without either, the
                        // accessibility setup opens instead.
                        if (!AppSettings.getInstance().isSystemWarningBypassed() && !AppUtils.isAppAccessibilityEnabled()) {
                            AppUtils.openAccessibilitySetup(context, context.getString(R.string.bypass_system_warning_message), false);
                            if (context instanceof BoomMenuActivity) {
                                ((BoomMenuActivity) context).shouldFinishOnPause = false;
                            } else if (closeMenuAfterPerformAction) {
                                closeMenu(context);
                            }
                            return false;
                        }
                    }
                    // Passes whether any capture has been taken before, taken from the capture
                    // count being above 0.
                    ScreenCaptureActivity.start(context, AppSettings.getInstance().getCaptureCount() > 0);
                    break;
                case CUSTOM_ID_FLASHLIGHT:
                    FlashlightActivity.openFlashLight(context);
                    break;
                case CUSTOM_ID_BOOST:
                    // On Android 8 and later, boosting needs usage access. When it is missing and
                    // the device offers a usage access screen, that screen opens, the app records
                    // that the user left for an external setting, and a warning toast asks for the
                    // permission.
                    if (RomPermissionUtils.hasUsageStatsPermission(context) == false &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            RomPermissionUtils.getUsageAccessIntent(context) != null) {
                        intent = RomPermissionUtils.getUsageAccessIntent(context);
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        ScreenLockApplication.setLeaveFromExternalSetting(true);
                        AppUtils.showWarningToast(context.getString(R.string.msg_request_permission));

                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    } else {
                        CleanMasterActivity.startCleanMaster(context);
                    }
                    break;
                case CUSTOM_ID_BOOM_MENU:
                    // Opens a nested menu activity for the given id and folder; the pending
                    // transition is cleared so the new menu appears without animation.
                    context.startActivity(BoomMenuActivity.createIntent(context, menuId, folderId, folderTitle));
                    if (context instanceof Activity) {
                        // no transition animation
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                    break;
                case CUSTOM_ID_BLUETOOTH: {
                    // From Android 13 this code never calls the adapter's enable or disable; it
                    // only opens system screens. When Bluetooth is on, the connected-devices
                    // screen opens; when it is off, the system enable dialog is requested. Every
                    // path in this block returns false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        boolean enabled = true;
                        try {
                            // The state comes from the "bluetooth_on" system setting; only a value
                            // of 1 counts as on, and a missing setting counts as off.
                            enabled = Settings.System.getInt(context.getContentResolver(), "bluetooth_on") == 1;
                        } catch (Settings.SettingNotFoundException e) {
                            enabled = false;
                        }
                        if (enabled) {
                            // Bluetooth is on, open the connected devices settings
                            try {
                                // The Settings app's connected-devices activity is addressed by
                                // explicit component. If it can't start, the Bluetooth settings
                                // screen is tried, then the general settings screen, and only then
                                // the not-supported dialog.
                                intent = new Intent();
                                intent.setClassName("com.android.settings", "com.android.settings.Settings$AdvancedConnectedDeviceActivity");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                try {
                                    intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                    try {
                                        RomPermissionUtils.openSettings(context);
                                    } catch (Exception exx) {
                                        showNotSupported(context, closeMenuAfterPerformAction);
                                    }
                                }
                            }
                            return false;
                        }
                        // Bluetooth is not on
                        if (PermissionHelper.isAnyDenied(new String[]{Manifest.permission.BLUETOOTH_CONNECT})) {
                            if (context instanceof BoomMenuActivity) {
                                BoomMenuActivity activity = (BoomMenuActivity) context;
                                activity.shouldFinishOnPause = false;
                                PermissionHelper permissionHelper = activity.permissionHelper;
                                // The activity's permission helper may not exist yet; in that case
                                // nothing is requested, but the menu still stays open.
                                if (permissionHelper != null) {
                                    permissionHelper.request(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, false);
                                }
                                return false;
                            }
                            if (context instanceof FloatingActionActivity) {
                                ((FloatingActionActivity) context).requestPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                                return false;
                            }
                            FloatingActionActivity.startPermissionRequest(context, new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                            closeMenu(context);
                            return false;
                        }
                        try {
                            // launch the bluetooth enable activity
                            intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            try {
                                RomPermissionUtils.openSettings(context);
                            } catch (ActivityNotFoundException ex) {
                                showNotSupported(context, closeMenuAfterPerformAction);
                                return false;
                            }
                        }
                        return false;
                    }
                    // On Android 12 and 12L the adapter can be toggled directly but needs
                    // BLUETOOTH_CONNECT first, requested the same way as above. Below Android 12
                    // no runtime permission is checked.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            PermissionHelper.isAnyDenied(new String[]{Manifest.permission.BLUETOOTH_CONNECT})) {
                        if (context instanceof BoomMenuActivity) {
                            BoomMenuActivity activity = (BoomMenuActivity) context;
                            activity.shouldFinishOnPause = false;
                            PermissionHelper permissionHelper = activity.permissionHelper;
                            if (permissionHelper != null) {
                                permissionHelper.request(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, false);
                            }
                            return false;
                        }
                        if (context instanceof FloatingActionActivity) {
                            ((FloatingActionActivity) context).requestPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                            return false;
                        }
                        FloatingActionActivity.startPermissionRequest(context, new String[]{Manifest.permission.BLUETOOTH_CONNECT});
                        closeMenu(context);
                        return false;
                    }
                    // getDefaultAdapter returns null on devices without Bluetooth hardware, which
                    // leads to the not-supported toast below.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null) {
                        // The new state is the opposite of the current one; the toast reports it,
                        // and a service context broadcasts a UI refresh so the menu shows the new
                        // state.
                        boolean enable = !bluetoothAdapter.isEnabled();
                        if (enable) {
                            bluetoothAdapter.enable();
                        } else {
                            bluetoothAdapter.disable();
                        }
                        String action = null;
                        if (enable) {
                            action = context.getString(R.string.function_turn_on, getLabel());
                        } else {
                            action = context.getString(R.string.function_turn_off, getLabel());
                        }
                        AppUtils.showLongToast(context, action);
                        if (context instanceof Service) {
                            intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI");
                            LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
                        }
                    } else {
                        AppUtils.showLongToast(context, context.getString(R.string.warning_not_support));
                    }
                    break;
                }
                case CUSTOM_ID_NOTIFICATION:
                    if (!AppUtils.isAppAccessibilityEnabled()) {
                        AppUtils.openAccessibilitySetup(context, context.getString(R.string.boom_menu_notification), false);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    } else {
                        if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        AppAccessibilityService.sendNotification(context);
                        return false;
                    }
                case CUSTOM_ID_LAST_APP:
                    if (!AppUtils.isAppAccessibilityEnabled()) {
                        AppUtils.openAccessibilitySetup(context, context.getString(R.string.boom_menu_last_app), false);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    } else {
                        if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        AppAccessibilityService.sendLastApp(context);
                        return false;
                    }
                case CUSTOM_ID_HIDE_FLOATING_BUTTON:
                    // The hide action depends on being able to post a notification on the
                    // "notification_show_floating_button" channel. If app notifications or that
                    // channel are off, the matching settings screen opens instead and the shared
                    // close at the end runs.
                    if (!AppUtils.areNotificationsEnabled()) {
                        AppUtils.openAppNotificationSettings();
                        break;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            AppUtils.isNotificationChannelBlocked("notification_show_floating_button")) {
                        AppUtils.openChannelNotificationSettings("notification_show_floating_button");
                        break;
                    }
                    // After starting the hide flow the menu closes whether or not the caller
                    // asked, and the shared close is skipped by returning.
                    FloatingActionActivity.startHideFloatingButton(context);
                    closeMenu(context);
                    return false;
                case CUSTOM_ID_SHOW_FLOATING_BUTTON:
                    FloatingShortcutService.startForceShowIcon(context);
                    break;
                case CUSTOM_ID_NFC:
                    try {
                        intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            RomPermissionUtils.openSettings(context);
                        } catch (ActivityNotFoundException ex) {
                            showNotSupported(context, closeMenuAfterPerformAction);
                            return false;
                        }
                    }
                    break;
                case CUSTOM_ID_BLOCK_SCREEN:
                    // From Android 12, when blocking hardware buttons is enabled, the screen block
                    // also needs its hardware-button accessibility service. Without it the setup
                    // opens and the block is not started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ScreenSettings settings = ScreenSettings.getInstance();
                        boolean isHardwareButtonEnabled = settings.isBlockHardwareButtons();
                        if (isHardwareButtonEnabled && !AppUtils.isHardwareButtonAccessibilityEnabled()) {
                            AppUtils.openHardwareButtonSetup(context, closeMenuAfterPerformAction,
                                    true);

                            if (context instanceof BoomMenuActivity) {
                                ((BoomMenuActivity) context).shouldFinishOnPause = false;
                            } else if (closeMenuAfterPerformAction) {
                                closeMenu(context);
                            }
                            return false;
                        }
                    }
                    BlockScreenService.startBlockScreen(context);
                    break;
                case CUSTOM_ID_MEDIA_PLAY_PAUSE:
                    // Each media item sends one key press to the current media session through
                    // sendMediaKey.
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;
                case CUSTOM_ID_MEDIA_NEXT_TRACK:
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
                case CUSTOM_ID_MEDIA_PREVIOUS_TRACK:
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case CUSTOM_ID_MEDIA_FAST_FORWARD:
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                    break;
                case CUSTOM_ID_MEDIA_REWIND:
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_REWIND);
                    break;
                case CUSTOM_ID_MEDIA_STOP:
                    // The stop key and the two mute helpers are only used on Android 6 and later;
                    // the up and down items call their helpers on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
                    }
                    break;
                case CUSTOM_ID_SYSTEM_VOLUME_MUTE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pulseRingVolume();
                    }
                    break;
                case CUSTOM_ID_MEDIA_VOLUME_MUTE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        adjustMusicVolumeFirst();
                    }
                    break;
                case CUSTOM_ID_MEDIA_VOLUME_UP:
                    adjustMusicVolumeThird();
                    break;
                case CUSTOM_ID_MEDIA_VOLUME_DOWN:
                    adjustMusicVolumeSecond();
                    break;
                case CUSTOM_ID_SYSTEM_VOLUME_DOWN:
                    pulseSystemVolume();
                    break;
                case CUSTOM_ID_SYSTEM_VOLUME_UP:
                    pulseMediaVolume();
                    break;
                case CUSTOM_ID_DO_NOT_DISTURB:
                case CUSTOM_ID_DO_NOT_DISTURB_VIBRATE: {
                    try {
                        // Both ringer items share this block, and each normal path through it
                        // returns, so it never falls into the next case. The flags passed are
                        // ignored when the ringer is fixed.
                        AudioManager am =
                                (AudioManager) AppUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
                        // Devices with a fixed volume can't change the ringer, so the
                        // not-supported toast is shown and nothing else changes.
                        if (am.isVolumeFixed()) {
                            String action = context.getString(R.string.warning_not_support);
                            AppUtils.showLongToast(context, action);
                            if (closeMenuAfterPerformAction) {
                                closeMenu(context);
                            }
                            return false;
                        }
                        // Each item toggles between its own mode and normal. For example, with the
                        // ringer on vibrate the silent item switches it to silent, while the
                        // vibrate item switches it back to normal.
                        if (customId == CUSTOM_ID_DO_NOT_DISTURB) {
                            if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                AppUtils.showLongToast(context, context.getString(R.string.function_turn_off, context.getString(R.string.do_not_disturb_silent)));
                            } else {
                                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                AppUtils.showLongToast(context, context.getString(R.string.do_not_disturb_silent_description));
                            }
                        } else if (getCustomId() == CUSTOM_ID_DO_NOT_DISTURB_VIBRATE) {
                            if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                AppUtils.showLongToast(context, context.getString(R.string.function_turn_off, context.getString(R.string.do_not_disturb_vibrate)));
                            } else {
                                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                AppUtils.showLongToast(context, context.getString(R.string.do_not_disturb_vibrate_description));
                            }
                        }
                        if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return true;

                    } catch (SecurityException e) {
                        DebugLog.log(TAG, "performAction SecurityException:" + e.getMessage());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            NotificationManager notiManager = (NotificationManager) AppUtils.appContext
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notiManager != null && !notiManager.isNotificationPolicyAccessGranted()) {
                                // request permission
                                AppUtils.openNotificationPolicySettings();
                                if (context instanceof BoomMenuActivity) {
                                    ((BoomMenuActivity) context).shouldFinishOnPause = false;
                                } else if (closeMenuAfterPerformAction) {
                                    closeMenu(context);
                                }
                            }
                        }
                        return false;
                    }
                }
                case CUSTOM_ID_OPEN_WEBSITE:
                    // The address is kept URL-encoded in packageName. An address without "://"
                    // gets the https scheme prepended, so a bare host name opens over HTTPS.
                    String website = Uri.decode(packageName);
                    try {
                        if (!website.contains("://")) {
                            website = "https://" + website;
                        }
                        String url = website;
                        // Invoke default app
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                        // If no browser can handle the intent, or building it fails, the page
                        // opens in the app's own web page activity with the fixed title
                        // "Undefined".
                        SimiWebPageActivity.launch("Undefined", "", website);
                    }
                    break;

                case CUSTOM_ID_QR_CODE:
                    // The QR scanner is started and the menu closed here; the shared close at the
                    // end of the branch runs again when the flag is set.
                    FloatingActionActivity.startQRScanner(context);
                    if (closeMenuAfterPerformAction) {
                        closeMenu(context);
                    }
                    break;

                case CUSTOM_ID_SCREEN_RECORD: {
                    ScreenRecorderSettings settings = ScreenRecorderSettings.getInstance();
                    boolean enableCountdown = settings.isCountdownEnabled();
                    // The recording is first started directly; when that reports failure, the
                    // recorder activity is launched to handle setup, with the same countdown
                    // setting.
                    boolean result = AppUtils.startScreenRecording(context, enableCountdown);
                    if (!result) {
                        ScreenRecorderActivity.launchRecorder(context, enableCountdown);
                    }
                }
                break;
                case CUSTOM_ID_SPLIT_SCREEN:
                    if (!AppUtils.isAppAccessibilityEnabled()) {
                        AppUtils.openAccessibilitySetup(context, context.getString(R.string.boom_menu_split_screen), false);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    } else {
                        if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        AppAccessibilityService.sendSplitScreen(context);
                        return false;
                    }
                case CUSTOM_ID_HIDE_FLOATING_BUTTON_TEMP:
                    FloatingShortcutService.startHideTemp(context, 5L);
                    break;
                case CUSTOM_ID_KEEP_SCREEN_ON: {
                    // The new state is the opposite of the current keep-screen-on state;
                    // performKeepScreenOn handles permission, toasts and closing, and this case
                    // then reports success.
                    performKeepScreenOn(context, !AppUtils.isKeepScreenOnEnabled(),
                            closeMenuAfterPerformAction);
                    return true;
                }

                case CUSTOM_ID_GESTURE_LOCK:
                    // When the gesture lock is on, this turns it off, stops the proximity service
                    // only if no other feature still needs it, and asks the menu to refresh. When
                    // it is off, the settings screen opens instead, because turning it on needs
                    // the user to configure it.
                    if (AppSettings.getInstance().isAirGestureLockEnabled()) {
                        AppSettings.getInstance().prefs.putBoolean("AirGestureLockEnabled", false);
                        if (!ProximityService.shouldRun()) {
                            ProximityService.disableService(AppUtils.appContext);
                        }
                        AppUtils.showLongToast(context, context.getString(R.string.function_turn_off,
                                context.getString(R.string.air_gesture_lock)));

                        intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI");
                        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
                    } else {
                        AdvancedSettingsListActivity.startGestureLockSettings(AppUtils.appContext);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    }
                    break;
                case CUSTOM_ID_GESTURE_WAKE_UP:
                    // Same pattern as the gesture lock, for the wake-up gesture and its own
                    // preference key.
                    if (AppSettings.getInstance().isAirGestureWakeUpEnabled()) {
                        AppSettings.getInstance().prefs.putBoolean("AirGestureEnabled", false);
                        if (!ProximityService.shouldRun()) {
                            ProximityService.disableService(AppUtils.appContext);
                        }
                        AppUtils.showLongToast(context, context.getString(R.string.function_turn_off,
                                context.getString(R.string.air_gesture_wake_up)));

                        intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI");
                        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
                    } else {
                        AdvancedSettingsListActivity.startGestureWakeUpSettings(AppUtils.appContext);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    }
                    break;
                case CUSTOM_ID_FLIP_COVER:
                    // Only a flip cover type of 1 is treated as on; it is reset to -1. The prefs
                    // wrapper takes the value before the key, as in performKeepScreenOn.
                    if (AppSettings.getInstance().getFlipCoverType() == 1) {
                        AppSettings.getInstance().prefs.putInt(-1, "FlipCoverType");
                        if (!ProximityService.shouldRun()) {
                            ProximityService.disableService(AppUtils.appContext);
                        }
                        AppUtils.showLongToast(context, context.getString(R.string.function_turn_off,
                                context.getString(R.string.list_header_flip_cover_settings)));

                        intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI");
                        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
                    } else {
                        AdvancedSettingsListActivity.startFlipCoverSettings(AppUtils.appContext);
                        if (context instanceof BoomMenuActivity) {
                            ((BoomMenuActivity) context).shouldFinishOnPause = false;
                        } else if (closeMenuAfterPerformAction) {
                            closeMenu(context);
                        }
                        return false;
                    }
                    break;
                case CUSTOM_ID_PHONE:
                    try {
                        // Any failure opening the dialer shows the not-supported dialog and leaves
                        // the shared close to the dialog's own handling.
                        RomPermissionUtils.openDialer(context);
                    } catch (Exception e) {
                        showNotSupported(context, closeMenuAfterPerformAction);
                        return false;
                    }
                    break;
                case CUSTOM_ID_SYNC_ACCOUNT:
                    // Without a network a warning toast is shown and no sync job is queued; the
                    // menu still closes through the shared close.
                    if (ConnectivityReceiver.isNetworkAvailable(context) == false) {
                        String warning = context.getString(R.string.no_network_weather_msg);
                        AppUtils.showWarningToast(warning);
                    } else {
                        // The sync job receives the item's packageName and activityName as its two
                        // arguments.
                        JobMgr.enqueueAccountSync(packageName, activityName);
                    }
                    break;
                case CUSTOM_ID_SCREENSHOT_LIST:
                    // Opens the media browser on the screenshot folder, and the video browser
                    // below on the recorder's save directory, with the same flags.
                    MediaBrowserResultActivity.startBrowser(context, AppUtils.getScreenCaptureFolder(), "", true, true);
                    break;
                case CUSTOM_ID_RECORDED_VIDEO_LIST:
                    MediaBrowserResultActivity.startVideoBrowser(context, ScreenRecorderConfig.saveDirectory, "", true, true);
                    break;
                default:
                    ;
            }
            // Shared close for every built-in action that broke out of the switch, including ids
            // with no case.
            if (closeMenuAfterPerformAction) {
                closeMenu(context);
            }
        } else if (isPlaceholder()) {
            if (closeMenuAfterPerformAction) {
                closeMenu(context);
            }
        } else if (type == TYPE_APP_SHORTCUT) {
            Intent launchIntent = null;
            // With no class name the package's default launcher entry is used.
            // getLaunchIntentForPackage returns null when the package has no launcher activity or
            // isn't installed, which leads to the invalid-app toast after this block.
            if (TextUtils.isEmpty(getClassName())) {
                PackageManager pm = context.getPackageManager();
                launchIntent = pm.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showShortToast(context, AppUtils.getInvalidAppMessage());
                    } catch (SecurityException e) {
                        DebugLog.log(TAG, "performAction SecurityException " + e.getMessage());
                        // A SecurityException on an ACTION_CALL intent with CALL_PHONE denied is
                        // treated as a missing permission and routed to the same three permission
                        // paths as Bluetooth. Any other SecurityException is logged and a
                        // not-supported toast is shown.
                        if (Intent.ACTION_CALL.equalsIgnoreCase(launchIntent.getAction()) &&
                                PermissionHelper.isAnyDenied(new String[]{Manifest.permission.CALL_PHONE})) {
                            if (context instanceof FloatingActionActivity) {
                                ((FloatingActionActivity) context).requestPermission(new String[]{Manifest.permission.CALL_PHONE});
                                return false;
                            } else if (context instanceof BoomMenuActivity) {
                                BoomMenuActivity activity = (BoomMenuActivity) context;
                                activity.keepOpenOnPause();
                                PermissionHelper permissionHelper = activity.permissionHelper;
                                if (permissionHelper != null) {
                                    permissionHelper.request(new String[]{Manifest.permission.CALL_PHONE}, false);
                                }
                                return false;
                            } else {
                                FloatingActionActivity.startPermissionRequest(context, new String[]{Manifest.permission.CALL_PHONE});
                                closeMenu(context);
                                return false;
                            }
                        } else {
                            app.compat.AppUtils.logException("launch app " + launchIntent.getPackage(), e);
                            String action = context.getString(R.string.msg_warning_not_support_security);
                            AppUtils.showLongToast(context, action);
                        }
                    }
                }
            } else {
                // With a class name the exact activity is launched as a launcher entry; if it no
                // longer exists, the package's default entry is tried instead.
                launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setClassName(packageName, getClassName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    PackageManager pm = context.getPackageManager();
                    launchIntent = pm.getLaunchIntentForPackage(packageName);
                    // If the package has no default entry either, launchIntent becomes null here,
                    // so the check after this block shows the invalid-app toast.
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(launchIntent);
                        } catch (ActivityNotFoundException ex) {
                            AppUtils.showShortToast(context, AppUtils.getInvalidAppMessage());
                        }
                    }
                } catch (SecurityException e) {
                    DebugLog.log(TAG, "performAction SecurityException " + e.getMessage());
                    // launchIntent is still the explicit intent here, since the fallback only runs
                    // for ActivityNotFoundException.
                    if (Intent.ACTION_CALL.equalsIgnoreCase(launchIntent.getAction()) &&
                            PermissionHelper.isAnyDenied(new String[]{Manifest.permission.CALL_PHONE})) {
                        if (context instanceof FloatingActionActivity) {
                            ((FloatingActionActivity) context).requestPermission(new String[]{Manifest.permission.CALL_PHONE});
                            return false;
                        } else if (context instanceof BoomMenuActivity) {
                            BoomMenuActivity activity = (BoomMenuActivity) context;
                            activity.keepOpenOnPause();
                            PermissionHelper permissionHelper = activity.permissionHelper;
                            if (permissionHelper != null) {
                                permissionHelper.request(new String[]{Manifest.permission.CALL_PHONE}, false);
                            }
                            return false;
                        } else {
                            FloatingActionActivity.startPermissionRequest(context, new String[]{Manifest.permission.CALL_PHONE});
                            closeMenu(context);
                            return false;
                        }
                    } else {
                        app.compat.AppUtils.logException("launch app " + launchIntent.getPackage(), e);
                        String action = context.getString(R.string.msg_warning_not_support_security);
                        AppUtils.showLongToast(context, action);
                    }
                }
            }
            // For example an app with no launcher activity and an empty class name reaches this
            // point with a null intent and shows the invalid-app toast.
            if (launchIntent == null) {
                AppUtils.showShortToast(context, AppUtils.getInvalidAppMessage());
            }
            if (closeMenuAfterPerformAction) {
                closeMenu(context);
            }
        } else if (type == TYPE_CONTACT) {
            // Stored shortcuts are looked up by customId at tap time. A missing entry or an entry
            // without a launch intent shows the invalid-app toast, and launch failures are handled
            // like app shortcuts.
            AppShortcutInfo shortcutInfo =
                    ShortcutRepository.getInstance().getShortcut(customId);
            if (shortcutInfo != null) {
                Intent launchIntent = shortcutInfo.getLaunchIntent();
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showShortToast(context, AppUtils.getInvalidAppMessage());
                    } catch (SecurityException e) {
                        DebugLog.log(TAG, "performAction SecurityException " + e.getMessage());
                        if (Intent.ACTION_CALL.equalsIgnoreCase(launchIntent.getAction()) &&
                                PermissionHelper.isAnyDenied(new String[]{Manifest.permission.CALL_PHONE})) {
                            if (context instanceof FloatingActionActivity) {
                                ((FloatingActionActivity) context).requestPermission(new String[]{Manifest.permission.CALL_PHONE});
                                return false;
                            } else if (context instanceof BoomMenuActivity) {
                                BoomMenuActivity activity = (BoomMenuActivity) context;
                                activity.keepOpenOnPause();
                                PermissionHelper permissionHelper = activity.permissionHelper;
                                if (permissionHelper != null) {
                                    permissionHelper.request(new String[]{Manifest.permission.CALL_PHONE}, false);
                                }
                                return false;
                            } else {
                                FloatingActionActivity.startPermissionRequest(context, new String[]{Manifest.permission.CALL_PHONE});
                                closeMenu(context);
                                return false;
                            }
                        } else {
                            app.compat.AppUtils.logException("start app shortcut " + launchIntent.getPackage(), e);
                            String action = context.getString(R.string.msg_warning_not_support_security);
                            AppUtils.showLongToast(context, action);
                        }
                    }
                } else {
                    AppUtils.showShortToast(context, AppUtils.getInvalidAppMessage());
                }
            } else {
                AppUtils.showShortToast(context, AppUtils.getInvalidAppMessage());
            }
            if (closeMenuAfterPerformAction) {
                closeMenu(context);
            }
        } else if (type == TYPE_FOLDER) {
            // A folder keeps its id as a decimal string in packageName; a missing or non-numeric
            // value leaves 0.
            long id = 0;
            try {
                id = Long.parseLong(packageName);
            } catch (NumberFormatException e) {
                // ignore
            }
            // An id of 0 returns without opening anything or closing the menu.
            if (id == 0) {
                return false;
            }
            // When the floating button runs as a service with the feature on, the service opens
            // the folder itself with the parent and previous positions for navigating back.
            if (context instanceof FloatingShortcutService &&
                    BoomMenuItem.isFeatureEnabled()) {
                FloatingShortcutService.startBoomMenuFolder(parentPageIndex, parentItemIndex, id, getLabel(), parentId, previousPageIndex, previousItemIndex);
            } else {
                // The current menu activity is kept alive so it remains under the folder's menu.
                if (context instanceof BoomMenuActivity) {
                    ((BoomMenuActivity) context).shouldFinishOnPause = false;
                }
                BoomMenuActivity.launch(context, 16, parentPageIndex, parentItemIndex, id, getLabel(), parentTitle, parentId, previousPageIndex, previousItemIndex);
            }
        }
        return false;
    }

    /**
     * Sends one full press, down then up, of the given key through the audio service to the
     * current media session; a down event without its up would leave the press unfinished.
     */
    public static void sendMediaKey(int keyCode) {
        Context context = AppUtils.appContext;
        AudioManager am =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        am.dispatchMediaKeyEvent(downEvent);
        am.dispatchMediaKeyEvent(upEvent);
    }

    /**
     * This and the five helpers below share one pattern: an ADJUST_SAME call shows the volume UI
     * without changing the level, then a runnable is posted to run 500 ms later. new Handler()
     * binds to the calling thread's Looper, so these must be called on a thread that has one, such
     * as the main thread. A SecurityException from the audio service is ignored, so the tap then
     * does nothing visible.
     */
    public static void pulseRingVolume() {
        Context context = AppUtils.appContext;
        try {
            AudioManager am =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Handler handler = new Handler();
            Runnable r = new DelayedRowUpdate(am, 8, context);
            handler.postDelayed(r, 500);
        } catch (SecurityException e) {

        }
    }

    /**
     * Shows the UI for the stream the system considers active, then posts its own runnable after
     * the same 500 ms delay.
     */
    public static void pulseSystemVolume() {
        Context context = AppUtils.appContext;
        try {
            AudioManager am =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Handler handler = new Handler();
            Runnable r = new DispatchRunnable(am, 12, context);
            handler.postDelayed(r, 500);
        } catch (SecurityException e) {

        }
    }

    /**
     * Unlike the suggested-stream helpers, this one targets the music stream explicitly when
     * showing the volume UI.
     */
    public static void adjustMusicVolumeThird() {
        Context context = AppUtils.appContext;
        try {
            AudioManager am =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Handler handler = new Handler();
            Runnable r = new DispatchRunnable5(am, 7, context);
            handler.postDelayed(r, 500);
        } catch (SecurityException e) {

        }
    }

    /**
     * Same music-stream pattern as the helper above, posting a different runnable after 500 ms.
     */
    public static void adjustMusicVolumeSecond() {
        Context context = AppUtils.appContext;
        try {
            AudioManager am =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Handler handler = new Handler();
            Runnable r = new DispatchRunnable4(am, 13, context);
            handler.postDelayed(r, 500);
        } catch (SecurityException e) {

        }
    }

    /**
     * Same music-stream pattern again, with its own runnable and delay.
     */
    public static void adjustMusicVolumeFirst() {
        Context context = AppUtils.appContext;
        try {
            AudioManager am =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Handler handler = new Handler();
            Runnable r = new DispatchRunnable2(am, 13, context);
            handler.postDelayed(r, 500);
        } catch (SecurityException e) {

        }
    }

    /**
     * Shows the UI for the active stream, like pulseSystemVolume, and posts its own runnable after
     * 500 ms.
     */
    public static void pulseMediaVolume() {
        Context context = AppUtils.appContext;
        try {
            AudioManager am =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Handler handler = new Handler();
            Runnable r = new DispatchRunnable3(am, 9, context);
            handler.postDelayed(r, 500);
        } catch (SecurityException e) {

        }
    }

    /**
     * A FragmentActivity shows the volume dialog itself. A Service starts FloatingActionActivity
     * with an extra that asks it to show the dialog. Any other context does nothing, and the close
     * flag is then ignored.
     */
    public static void showVolumeControl(Context context, boolean closeMenuAfterPerformAction) {

        if (context instanceof FragmentActivity) {
            // show from activity
            FragmentActivity activity = (FragmentActivity) context;

            if (activity != null) {
                if (activity instanceof BoomMenuActivity) {
                    // The boom menu is hidden first so the dialog isn't drawn under or over its
                    // buttons.
                    BoomMenuWrapper boomMenu = ((BoomMenuActivity) activity).boomMenuController;
                    if (boomMenu != null) {
                        boomMenu.hideMenu();
                    }
                }

                VolumeControlDialog dialog = new VolumeControlDialog();
                // The listeners receive the close flag, so closing the menu waits until the dialog
                // is dismissed or confirmed rather than happening here.
                dialog.dismissListener = new VolumeDismissListener(activity, closeMenuAfterPerformAction);
                dialog.positiveListener = new VolumePositiveListener(activity, closeMenuAfterPerformAction);
                dialog.positiveTextResId = R.string.dlg_nv_btn_close;
                dialog.titleResId = R.string.boom_menu_volume;

                String tag = "VolumeControlDialogFragment";
                // showSafely is given a fixed tag so the dialog can be found in the fragment
                // manager.
                dialog.showSafely(activity.getSupportFragmentManager(), tag);
            }
        } else if (context instanceof Service) {
            // run in service
            Service service = (Service) context;
            // Only the floating button service asks for the button to come back when the dialog
            // closes; other services pass false.
            boolean shouldShowFloatingButtonWhenClose =
                    (service instanceof FloatingShortcutService);
            int requestCode = FloatingActionActivity.REQUEST_CODE;
            if (service != null) {
                Intent intent = new Intent(service, FloatingActionActivity.class);
                intent.putExtra("showVolumeControlDlg", true);
                intent.putExtra("showFloatingButtonWhenClose", shouldShowFloatingButtonWhenClose);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivityCompat(service, intent, requestCode, null);
            }
            if (closeMenuAfterPerformAction) {
                closeMenu(service);
            }
        }
    }

    /**
     * Brightness needs system-settings write access before any dialog is shown. After that the
     * flow matches showVolumeControl: a FragmentActivity shows the dialog, a Service starts
     * FloatingActionActivity with an extra, and other contexts do nothing.
     */
    public static void showBrightnessControl(Context context,
                                             boolean closeMenuAfterPerformAction) {

        if (context == null) return;
        // Without write access the permission screen opens, and a BoomMenuActivity stays alive so
        // the user comes back to the menu.
        if (!RomPermissionUtils.canWriteSettingsCompat(context)) {
            AppUtils.openPermissionSettings(context);
            if (context instanceof BoomMenuActivity) {
                ((BoomMenuActivity) context).shouldFinishOnPause = false;
            } else if (closeMenuAfterPerformAction) {
                closeMenu(context);
            }
            return;
        }

        if (context instanceof FragmentActivity) {
            // show from activity
            FragmentActivity activity = (FragmentActivity) context;

            if (activity instanceof BoomMenuActivity) {
                BoomMenuWrapper boomMenu = ((BoomMenuActivity) activity).boomMenuController;
                if (boomMenu != null) {
                    boomMenu.hideMenu();
                }
            }

            BrightnessDialogFragment dialog = new BrightnessDialogFragment();
            dialog.titleResId = R.string.boom_menu_screen_brightness;
            dialog.dismissCallback = new BrightnessDismissCallback(activity, closeMenuAfterPerformAction);
            dialog.positiveListener = new BrightnessPositiveListener(activity, closeMenuAfterPerformAction);
            dialog.positiveTextResId = R.string.dlg_nv_btn_close;

            String tag = "BrightnessControlDialogFragment";
            dialog.showSafely(activity.getSupportFragmentManager(), tag);
        } else if (context instanceof Service) {
            // run in service
            Service service = (Service) context;
            boolean shouldShowFloatingButtonWhenClose =
                    (service instanceof FloatingShortcutService);
            int requestCode = FloatingActionActivity.REQUEST_CODE;
            Intent intent = new Intent(service, FloatingActionActivity.class);
            intent.putExtra("showBrightnessControlDlg", true);
            intent.putExtra("showFloatingButtonWhenClose", shouldShowFloatingButtonWhenClose);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startActivityCompat(service, intent, requestCode, null);
            if (closeMenuAfterPerformAction) {
                closeMenu(service);
            }
        }
    }

    /**
     * An activity shows a one-button dialog whose confirm listener handles the close flag; a
     * service can't host a dialog, so it shows a toast and ignores the flag. Other contexts show
     * nothing.
     */
    public static void showNotSupported(Context context,
                                        boolean closeMenuAfterPerformAction) {

        if (context instanceof FragmentActivity) {
            // show from activity
            FragmentActivity activity = (FragmentActivity) context;

            if (activity != null) {
                BaseDialogFragment dialog = DialogFactory.createDialog(false);
                dialog.messageResId = R.string.warning_not_support;
                dialog.positiveListener = new NotSupportedPositiveListener(
                        dialog, closeMenuAfterPerformAction, activity);
                dialog.positiveTextResId = android.R.string.ok;
                dialog.showSafely(activity.getSupportFragmentManager(), "not support feature");
            }
        } else if (context instanceof Service) {
            // run in service
            Service service = (Service) context;
            String action = service.getString(R.string.warning_not_support);
            AppUtils.showLongToast(service, action);
        }
    }

    /**
     * Keep-screen-on is done by rewriting the system screen-off timeout and remembering the
     * previous value in app preferences. Turning it off restores that value. Either way the menu
     * closes when asked, even if writing failed.
     */
    public static void performKeepScreenOn(Context context, boolean enable,
                                           boolean closeMenuAfterPerformAction) {
        if (context == null) return;
        // The timeout is a system setting, so write access is checked first. Without it the
        // permission screen opens and nothing changes.
        if (!RomPermissionUtils.canWriteSettingsCompat(context)) {
            AppUtils.openPermissionSettings(context);
            if (context instanceof BoomMenuActivity) {
                ((BoomMenuActivity) context).shouldFinishOnPause = false;
            } else if (closeMenuAfterPerformAction) {
                closeMenu(context);
            }
            return;
        }
        try {
            if (enable) {
                int current = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 15 * 24 * 60 * 60 * 1000);
                QuickSettings settings = QuickSettings.getInstance();
                // A saved timeout above one hour (3,600,000 ms) is replaced by 60,000. For example
                // enabling twice reads back 1,296,000,000 and saves 60,000 instead, so turning the
                // feature off never restores the 15-day value.
                if (current > 60 * 60 * 1000) {
                    current = 60000;
                }
                // The prefs wrapper takes the value before the key.
                settings.prefs.putInt(current, "DefaultScreenOffTimeout");
                AppUtils.showKeepScreenOnNotification();
                AppUtils.showLongToast(context, context.getString(R.string.function_turn_on,
                        context.getString(R.string.keep_screen_on)));
            } else {
                // -1 means nothing was saved, for example when the feature was turned on by some
                // other route; the timeout then falls back to 15,000 ms.
                int oldTimeout = QuickSettings.getInstance().prefs.getInt("DefaultScreenOffTimeout", -1);
                if (oldTimeout != -1) {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, oldTimeout);
                } else {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, 15 * 1000);
                }
                // The keep-screen-on notification is cancelled by its id, a string resource id,
                // with no tag; it must match the id used by showKeepScreenOnNotification.
                NotificationManagerCompat.from(context).cancel(null, R.string.click_to_turn_off_feature);
                AppUtils.showLongToast(context, context.getString(R.string.function_turn_off,
                        context.getString(R.string.keep_screen_on)));
            }
        } catch (Exception e) {
            // A missing setting or a refused write is logged and not shown to the user; no toast
            // appears in that case.
            ErrorLogger.log(e, new StringBuilder("performKeepScreenOn exception: "), TAG);
        }
        if (closeMenuAfterPerformAction) {
            closeMenu(context);
        }
    }

    /**
     * Mutable holder for the item constructor; its defaults match the item's own field defaults.
     * customIcon becomes iconInfo and timeMillis becomes timestamp.
     */
    public static final class BoomMenuItemBuilder {
        public long timeMillis;
        public String label;
        public String customName;
        public Uri iconUri;
        public Drawable icon;
        public String packageName;
        public String activityName;
        public boolean active;
        public IconInfo customIcon;
        public boolean iconColorEnabled;
        public int position = -1;
        public int type = TYPE_VOID;
        public int customId = DEFAULT_ICON_ID;
        public int iconColor = -1;

        // the timestamp is offset by the position
        public final void setPosition(int position) {
            this.position = position;
            timeMillis = System.currentTimeMillis() + position;
        }
    }

}
