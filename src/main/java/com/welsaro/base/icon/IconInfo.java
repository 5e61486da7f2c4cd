/*
 * Holds one icon entry: where its image comes from (a drawable id, an animation frame list, a
 * remote path or a file path), how a floating shortcut is drawn (scale, alpha, auto-hide flags),
 * weather readings, a target package and activity, and a tag. Each public constructor fills every
 * field with the same defaults, then overwrites only what its arguments cover. clone rebuilds a
 * copy through the key-only constructor. The private Parcel constructor must read exactly the
 * fields, types and order that writeToParcel writes. Five fields carry Gson's @Expose marker.
 */
package com.welsaro.base.icon;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsaro.floatingbutton.R;

import com.google.gson.annotations.Expose;

/**
 * State lives in public mutable fields that callers read and write directly; only mIconResId, mKey
 * and mIsNew have accessors. Adding a field means touching every constructor, clone, toString if
 * it should be printed, and both parcel methods at matching positions.
 */
public class IconInfo implements Parcelable {

    /**
     * Candidate values for mTag. Every constructor starts mTag at TAG_EMPTY, and any other value
     * arrives from callers or from a parcel.
     */
    public static final String TAG_ANIMATION = "animation";
    public static final String TAG_ANDROID = "android";
    public static final String TAG_CHINESE = "chinese";
    public static final String TAG_JAPAN = "japan";
    public static final String TAG_ANIMAL = "animal";
    public static final String TAG_FOOD = "food";
    public static final String TAG_CHRISTMAS = "christmas";
    public static final String TAG_HALLOWEEN = "halloween";
    public static final String TAG_CIRCLE = "circle";
    public static final String TAG_SCREEN_LOCK = "screenlock";
    public static final String TAG_CUSTOM = "custom";
    public static final String TAG_EMPTY = "empty";
    /**
     * Constant names and their string values don't always match word for word. For example,
     * TAG_BOOM_MENU_WI_FI holds "boom_menu_wifi" and TAG_BOOM_MENU_BOOM_MENU holds
     * "boom_menu_menu", so search by the string when tracing a stored tag. New values need to stay
     * unique, because a tag is only a plain string.
     */
    public static final String TAG_BOOM_MENU_HOME = "boom_menu_home";
    public static final String TAG_BOOM_MENU_LOCK = "boom_menu_lock";
    public static final String TAG_BOOM_MENU_MEDIA_VOLUME_MUTE = "boom_menu_media_volume_mute";
    public static final String TAG_BOOM_MENU_MEDIA_VOLUME_UP = "boom_menu_media_volume_up";
    public static final String TAG_BOOM_MENU_MEDIA_VOLUME_DOWN = "boom_menu_media_volume_down";
    public static final String TAG_BOOM_MENU_VOLUME_MUTE = "boom_menu_volume_mute";
    public static final String TAG_BOOM_MENU_SYSTEM_VOLUME_UP = "boom_menu_system_volume_up";
    public static final String TAG_BOOM_MENU_SYSTEM_VOLUME_DOWN = "boom_menu_system_volume_down";
    public static final String TAG_BOOM_MENU_MEDIA_PREVIOUS_TRACK = "boom_menu_media_previous_track";
    public static final String TAG_BOOM_MENU_MEDIA_NEXT_TRACK = "boom_menu_media_next_track";
    public static final String TAG_BOOM_MENU_MEDIA_PLAY_PAUSE = "boom_menu_media_play_pause";
    public static final String TAG_BOOM_MENU_MEDIA_STOP = "boom_menu_media_stop";
    public static final String TAG_BOOM_MENU_MEDIA_REWIND = "boom_menu_media_rewind";
    public static final String TAG_BOOM_MENU_MEDIA_FAST_FORWARD = "boom_menu_media_fast_forward";
    public static final String TAG_BOOM_MENU_LAST_APP = "boom_menu_last_app";
    public static final String TAG_BOOM_MENU_RECENT_APPS = "boom_menu_recent_apps";
    public static final String TAG_BOOM_MENU_POWER_MENU = "boom_menu_power_menu";
    public static final String TAG_BOOM_MENU_BACK = "boom_menu_back";
    public static final String TAG_BOOM_MENU_NOTIFICATION = "boom_menu_notification";
    public static final String TAG_BOOM_MENU_GESTURE_LOCK = "boom_menu_gesture_lock";
    public static final String TAG_BOOM_MENU_GESTURE_WAKE_UP = "boom_menu_gesture_wake_up";
    public static final String TAG_BOOM_MENU_WI_FI = "boom_menu_wifi";
    public static final String TAG_BOOM_MENU_BLUETOOTH = "boom_menu_bluetooth";
    public static final String TAG_BOOM_MENU_MOBILE_DATA = "boom_menu_mobile_data";
    public static final String TAG_BOOM_MENU_DO_NOT_DISTURB = "boom_menu_do_not_disturb";
    public static final String TAG_BOOM_MENU_DO_NOT_DISTURB_VIBRATE = "boom_menu_do_not_disturb_vibrate";
    public static final String TAG_BOOM_MENU_GPS = "boom_menu_gps";
    public static final String TAG_BOOM_MENU_AIRPLANE_MODE = "boom_menu_airplane_mode";
    public static final String TAG_BOOM_MENU_AUTO_ROTATE = "boom_menu_auto_rotate";
    public static final String TAG_BOOM_MENU_SCREEN_CAPTURE = "boom_menu_screen_capture";
    public static final String TAG_BOOM_MENU_SCREEN_RECORD = "boom_menu_screen_record";
    public static final String TAG_BOOM_MENU_FLASHLIGHT = "boom_menu_flashlight";
    public static final String TAG_BOOM_MENU_HIDE_BUTTON = "boom_menu_hide_button";
    public static final String TAG_BOOM_MENU_HIDE_BUTTON_TEMP = "boom_menu_hide_button_temp";
    public static final String TAG_BOOM_MENU_SHOW_BUTTON = "boom_menu_show_button";
    public static final String TAG_BOOM_MENU_BOOST = "boom_menu_boost";
    public static final String TAG_BOOM_MENU_NFC = "boom_menu_nfc";
    public static final String TAG_BOOM_MENU_KEEP_SCREEN_ON = "boom_menu_keep_screen_on";
    public static final String TAG_BOOM_MENU_EMOJI = "boom_menu_emoji";
    public static final String TAG_BOOM_MENU_SCREEN_BRIGHTNESS = "boom_menu_screen_brightness";
    public static final String TAG_BOOM_MENU_PHONE = "boom_menu_phone";
    public static final String TAG_BOOM_MENU_FLIP_COVER = "boom_menu_flip_cover";
    public static final String TAG_BOOM_MENU_FOLDER = "boom_menu_folder";
    public static final String TAG_BOOM_MENU_OPEN_WEBSITE = "boom_menu_open_website";
    public static final String TAG_BOOM_MENU_VOLUME = "boom_menu_volume";
    public static final String TAG_BOOM_MENU_BOOM_MENU = "boom_menu_menu";
    public static final String TAG_BOOM_MENU_SYNC_ACCOUNT = "boom_menu_sync_account";
    public static final String TAG_BOOM_MENU_SPLIT_SCREEN = "boom_menu_split_screen";
    public static final String TAG_BOOM_MENU_RECORDED_VIDEO_LIST = "boom_menu_recorded_video_list";
    public static final String TAG_BOOM_MENU_SCREENSHOT_LIST = "boom_menu_screenshot_list";
    public static final String TAG_BOOM_MENU_BLOCK_SCREEN = "boom_menu_block_screen";
    public static final String TAG_BOOM_MENU_QR_SCANNER = "boom_menu_qr_scanner";

    public static final int FLOATING_SHORTCUT_DEFAULT_ALPHA = 152; // 60%
    /**
     * Every constructor copies this into the float mScale, so a fresh object holds 100.0f.
     */
    public static final int FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE = 100;

    /**
     * The Parcel constructor uses this only as mKey's placeholder before the parcel value replaces
     * it; the public constructors all take the key as an argument instead.
     */
    public static final int KEY_EMPTY = -1;

    public static final int SHAPE_TYPE_RECTANGLE = 1;
    public static final int SHAPE_TYPE_CIRCLE = 2;
    public static final int SHAPE_TYPE_LOVE = 3;

    /**
     * Codes for mSourceType. The constructors here set only SOURCE_TYPE_NONE (key-only),
     * SOURCE_TYPE_RESOURCE_IMG (drawable and animation overloads) and SOURCE_TYPE_FIREBASE
     * (remote-path overloads). Any other code is assigned by callers or read from a parcel.
     */
    public static final int SOURCE_TYPE_NONE = 0;
    public static final int SOURCE_TYPE_RESOURCE_IMG = 1;
    public static final int SOURCE_TYPE_PICKER = 2;
    public static final int SOURCE_TYPE_WEATHER = 3;
    public static final int SOURCE_TYPE_USER_ICON = 4;
    public static final int SOURCE_TYPE_FIREBASE = 5;
    public static final int SOURCE_TYPE_BAR = 6;
    public static final int SOURCE_TYPE_CREATE_CIRCLE = 7;
    public static final int SOURCE_TYPE_CLOCK = 8;
    public static final int SOURCE_TYPE_MULTIPLE_ICONS = 9;
    public static final int SOURCE_TYPE_BAR_V = 10;
    public static final int SOURCE_TYPE_BATTERY = 11;
    
    /**
     * Codes for mShortcutType. The numbering skips from 3 to 11, and the values travel as plain
     * ints through the parcel, so the writing and reading sides must use the same table.
     */
    public static final int SHORTCUT_TYPE_HOME = 1;
    public static final int SHORTCUT_TYPE_FLOATING = 2;
    public static final int SHORTCUT_TYPE_NOTIFICATION = 3;
    public static final int SHORTCUT_TYPE_WIDGET = 11;
    public static final int SHORTCUT_TYPE_ASSISTANT = 12;
    public static final int SHORTCUT_TYPE_SHAKE_PHONE = 13;
    public static final int SHORTCUT_TYPE_MULTIPLE_ICON_PICKER = 14;
    public static final int SHORTCUT_TYPE_ACC_BTN = 15;
    public static final int SHORTCUT_TYPE_FOLDER = 16;
    public static final int SHORTCUT_TYPE_BOOM_MENU_ITEM = 17;

    /**
     * Fallback drawable id. It is placed in mIconResId by the key-only, key-and-order and
     * remote-path constructors, and used as the placeholder in the Parcel constructor.
     */
    public static final int UNKNOWN_ICON_ID = R.drawable.unknown_icon;

    public static final String PF_KEY_USER_ICON_SET = "IconSet";

    public static final String PF_SETTINGS = "Settings";

    /**
     * Action string formed from this class's qualified name plus a suffix; it is only declared
     * here.
     */
    public static final String ACTION_USER_ICON_REMOVED = "com.welsaro.base.icon.IconInfo.action.NOTIFY_USER_ICON_REMOVED";

    public static final String ARG_ICON_KEY = "icon_key";

    @Expose
    public int mSourceType;
    /**
     * The only field with an initializer. No constructor sets it, so every new object starts at
     * SHORTCUT_TYPE_HOME until a caller, clone or the parcel changes it.
     */
    public int mShortcutType = IconInfo.SHORTCUT_TYPE_HOME;
    @Expose
    public int mKey;
    @Expose
    public int mIconResId;
    /**
     * Stays null unless a remote-path constructor or a parcel sets it; writeString and readString
     * carry a null through unchanged.
     */
    @Expose
    public String mFirebasePath;
    /**
     * Position value: 0 from the key-only constructor, otherwise the order argument.
     */
    public int mOrder;
    @Expose
    public String mIconPath;
    public boolean mIsNew;
    /**
     * Every constructor sets this to false, and it is neither parcelled nor copied by clone, so a
     * parcelled or cloned copy holds false.
     */
    public boolean mIsFixedOnTop;
    public boolean mIsAnimatable;
    public boolean mIsReward;
    /**
     * Kept as a float while mAlpha is an int; the parcel writes alpha first, then scale.
     */
    public float mScale;
    public int mAlpha;
    public boolean mAutoHideInFullscreenMode;
    public boolean mBoomMenuMode;
    public boolean mAutoHideInApps;
    public boolean mAutoShowInApps;
    /**
     * Unlike the other behaviour flags, this one defaults to true in every constructor.
     */
    public boolean mIsAutoReturnDisabled;
    public boolean mForegroundService;
    /**
     * Frames and their durations for animated icons. The two arrays are parcelled separately, and
     * nothing here checks that their lengths match. Only the animation constructors fill them;
     * elsewhere they stay null.
     */
    public int[] mIconResIdList;
    public int[] mIconDurationList;
    public boolean mIsCelsius;
    /**
     * Temperatures and the weather code are kept as strings, each "0" by default, so any numeric
     * use means parsing them first.
     */
    public String mCurrentTemp_C;
    public String mMinTemp_C;
    public String mMaxTemp_C;
    public String mWeatherCode;
    public String mArea;
    public String mConditionDescription;
    /**
     * Null by default in every constructor, unlike the other strings, which start as "" or "0".
     */
    public String mShortcutName;
    public int mLockMethod;
    /**
     * mCustomId and mCustomType both default to -1.
     */
    public int mCustomId;
    public int mCustomType;
    public String mPkgName;
    public String mActName;
    public String mTag;

    /**
     * Entry point used to rebuild instances: createFromParcel hands the parcel to the private
     * constructor, and newArray allocates a typed array of the requested size with null slots.
     */
    public static final Parcelable.Creator<IconInfo> CREATOR = new Parcelable.Creator() {

        public IconInfo createFromParcel(Parcel parcel) {
            return new IconInfo(parcel);
        }

        public IconInfo[] newArray(int size) {
            return new IconInfo[size];
        }
    };

    /**
     * Rebuilds an object written by writeToParcel. The defaults assigned first are all overwritten
     * by the reads below, except mIsFixedOnTop, which keeps false. Parcel stores no field names,
     * so one misplaced read shifts every later value.
     */
    private IconInfo(Parcel parcel) {
        mSourceType = SOURCE_TYPE_NONE;
        mKey = KEY_EMPTY;
        mIconResId = UNKNOWN_ICON_ID;
        mOrder = 0;
        mIconPath = "";
        mIsNew = false;
        mIsFixedOnTop = false;
        mIsAnimatable = false;
        mIsReward = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;

        // Same order as writeToParcel: source type, shortcut type, key, resource id, remote path,
        // order, alpha, scale, icon path.
        mSourceType = parcel.readInt();
        mShortcutType = parcel.readInt();
        mKey = parcel.readInt();
        mIconResId = parcel.readInt();
        mFirebasePath = parcel.readString();
        mOrder = parcel.readInt();
        mAlpha = parcel.readInt();
        mScale = parcel.readFloat();
        mIconPath = parcel.readString();

        // readBooleanArray compares the stored length with this array's length and throws on a
        // mismatch, so writer and reader must both use 10 slots. Each index maps to the same field
        // on both sides.
        boolean[] boolArr = new boolean[10];
        parcel.readBooleanArray(boolArr);
        mAutoHideInFullscreenMode = boolArr[0];
        mIsNew = boolArr[1];
        mIsCelsius = boolArr[2];
        mIsAutoReturnDisabled = boolArr[3];
        mAutoHideInApps = boolArr[4];
        mForegroundService = boolArr[5];
        mIsAnimatable = boolArr[6];
        mIsReward = boolArr[7];
        mAutoShowInApps = boolArr[8];
        mBoomMenuMode = boolArr[9];

        // The writer stores 0 for both a null and an empty array, so either comes back as null
        // here; for example, an int[0] written out is read back as null. For a positive count, the
        // array is allocated at that size and readIntArray fills it, checking against the length
        // that writeIntArray stored with the data.
        int size = parcel.readInt();
        if (size <= 0) {
            mIconResIdList = null;
        } else {
            mIconResIdList = new int[size];
            parcel.readIntArray(mIconResIdList);
        }

        // Same count-then-data pattern, applied to the durations.
        size = parcel.readInt();
        if (size <= 0) {
            mIconDurationList = null;
        } else {
            mIconDurationList = new int[size];
            parcel.readIntArray(mIconDurationList);
        }

        // readString returns null wherever the writer stored null, for example mShortcutName from
        // any public constructor.
        mCurrentTemp_C = parcel.readString();
        mMinTemp_C = parcel.readString();
        mMaxTemp_C = parcel.readString();
        mWeatherCode = parcel.readString();
        mArea = parcel.readString();
        mConditionDescription = parcel.readString();
        mShortcutName = parcel.readString();
        mLockMethod = parcel.readInt();
        mCustomId = parcel.readInt();
        mCustomType = parcel.readInt();
        mPkgName = parcel.readString();
        mActName = parcel.readString();
        mTag = parcel.readString();

    }

    /**
     * Key-only form: SOURCE_TYPE_NONE, order 0, the fallback drawable and a null remote path.
     * clone relies on this constructor as its starting point.
     */
    public IconInfo(int key) {
        mSourceType = SOURCE_TYPE_NONE;
        mIconResId = UNKNOWN_ICON_ID;
        mOrder = 0;
        mIconPath = "";
        mIsNew = false;
        mIsFixedOnTop = false;
        mIsAnimatable = false;
        mIsReward = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;
        mKey = key;
    }

    /**
     * Marks the source as SOURCE_TYPE_RESOURCE_IMG but keeps UNKNOWN_ICON_ID as the drawable until
     * setIconResId or a direct field write supplies one.
     */
    public IconInfo(int key, int order) {
        mIconResId = UNKNOWN_ICON_ID;
        mIconPath = "";
        mIsNew = false;
        mIsFixedOnTop = false;
        mIsAnimatable = false;
        mIsReward = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;
        mKey = key;
        mSourceType = SOURCE_TYPE_RESOURCE_IMG;
        mOrder = order;
    }

    /**
     * Static drawable icon: source SOURCE_TYPE_RESOURCE_IMG with the given resId; not animated,
     * not new and not a reward.
     */
    public IconInfo(int key, int order, int resId) {
        mIconPath = "";
        mIsNew = false;
        mIsFixedOnTop = false;
        mIsAnimatable = false;
        mIsReward = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;
        mKey = key;
        mSourceType = SOURCE_TYPE_RESOURCE_IMG;
        mOrder = order;
        mIconResId = resId;
    }

    /**
     * Same as the resId form, but the new and reward flags come from the arguments.
     */
    public IconInfo(int key, int order, int resId, boolean isNew, boolean isReward) {
        mIconPath = "";
        mIsFixedOnTop = false;
        mIsAnimatable = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;
        mKey = key;
        mSourceType = SOURCE_TYPE_RESOURCE_IMG;
        mOrder = order;
        mIconResId = resId;
        mIsNew = isNew;
        mIsReward = isReward;
    }

    /**
     * Animated drawable icon. mIsAnimatable is forced to true and isReward to false. The frame and
     * duration arrays are stored by reference, so later writes to the caller's arrays show
     * through. resId fills mIconResId alongside the frame list.
     */
    public IconInfo(int key, int order, int resId, int[] iconResIdList, int[] iconDurationList) {
        mIconPath = "";
        mIsNew = false;
        mIsFixedOnTop = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;
        mKey = key;
        mSourceType = SOURCE_TYPE_RESOURCE_IMG;
        mOrder = order;
        mIconResId = resId;
        mIsAnimatable = true;
        mIsReward = false;
        mIconResIdList = iconResIdList;
        mIconDurationList = iconDurationList;
    }

    /**
     * Animated form that also takes the new and reward flags; otherwise it matches the
     * five-argument animation constructor.
     */
    public IconInfo(int key, int order, int resId, int[] iconResIdList, int[] iconDurationList, boolean isNew, boolean isReward) {
        mIconPath = "";
        mIsFixedOnTop = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;
        mKey = key;
        mSourceType = SOURCE_TYPE_RESOURCE_IMG;
        mOrder = order;
        mIconResId = resId;
        mIsNew = isNew;
        mIsAnimatable = true;
        mIconResIdList = iconResIdList;
        mIconDurationList = iconDurationList;
        mIsReward = isReward;
    }

    /**
     * Remote-image icon: source SOURCE_TYPE_FIREBASE with the given path, and the fallback
     * drawable in mIconResId.
     */
    public IconInfo(int key, int order, String firebasePath) {
        mIconResId = UNKNOWN_ICON_ID;
        mIconPath = "";
        mIsNew = false;
        mIsFixedOnTop = false;
        mIsAnimatable = false;
        mIsReward = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;
        mKey = key;
        mSourceType = SOURCE_TYPE_FIREBASE;
        mOrder = order;
        mFirebasePath = firebasePath;
    }

    /**
     * Remote-image form whose new and reward flags come from the arguments.
     */
    public IconInfo(int key, int order, String firebasePath, boolean isNew, boolean isReward) {
        mIconResId = UNKNOWN_ICON_ID;
        mIconPath = "";
        mIsFixedOnTop = false;
        mIsAnimatable = false;
        mScale = IconInfo.FLOATING_SHORTCUT_DEFAULT_SCALE_SIZE;
        mAlpha = IconInfo.FLOATING_SHORTCUT_DEFAULT_ALPHA;
        mAutoHideInFullscreenMode = false;
        mBoomMenuMode = false;
        mAutoHideInApps = false;
        mAutoShowInApps = false;
        mIsAutoReturnDisabled = true;
        mForegroundService = false;
        mIsCelsius = true;
        mCurrentTemp_C = "0";
        mMinTemp_C = "0";
        mMaxTemp_C = "0";
        mWeatherCode = "0";
        mArea = "";
        mConditionDescription = "";
        mLockMethod = 0;
        mShortcutName = null;
        mCustomId = -1;
        mCustomType = -1;
        mPkgName = "";
        mActName = "";
        mTag = TAG_EMPTY;
        mKey = key;
        mSourceType = SOURCE_TYPE_FIREBASE;
        mOrder = order;
        mFirebasePath = firebasePath;
        mIsNew = isNew;
        mIsReward = isReward;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getKey() {
        return mKey;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }
    
    /**
     * The returned object is the one built by IconInfo(mKey) below, not the value of
     * super.clone(). Each remaining field is then assigned from this instance.
     */
    public IconInfo clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException localCloneNotSupportedException) {
        }

        // The key-only constructor resets everything to defaults, including SOURCE_TYPE_NONE and
        // order 0, which the assignments below replace. mIsFixedOnTop has no assignment and stays
        // false.
        IconInfo info = new IconInfo(mKey);
        info.mShortcutType = mShortcutType;
        info.mSourceType = mSourceType;
        info.mOrder = mOrder;
        info.mScale = mScale;
        info.mAlpha = mAlpha;
        info.mIconResId = mIconResId;
        info.mFirebasePath = mFirebasePath;
        info.mAutoHideInFullscreenMode = mAutoHideInFullscreenMode;
        info.mBoomMenuMode = mBoomMenuMode;
        info.mAutoHideInApps = mAutoHideInApps;
        info.mAutoShowInApps = mAutoShowInApps;
        info.mIsAutoReturnDisabled = mIsAutoReturnDisabled;
        info.mForegroundService = mForegroundService;
        info.mIconPath = mIconPath;
        info.mIsNew = mIsNew;
        info.mIsAnimatable = mIsAnimatable;
        info.mIsReward = mIsReward;
        // The arrays are shared, not duplicated: the copy and the original point at the same int
        // arrays, so writing an element through one is visible through the other.
        info.mIconResIdList = mIconResIdList;
        info.mIconDurationList = mIconDurationList;
        info.mIsCelsius = mIsCelsius;
        info.mCurrentTemp_C = mCurrentTemp_C;
        info.mMinTemp_C = mMinTemp_C;
        info.mMaxTemp_C = mMaxTemp_C;
        info.mWeatherCode = mWeatherCode;
        info.mArea = mArea;
        info.mConditionDescription = mConditionDescription;
        info.mShortcutName = mShortcutName;
        info.mLockMethod = mLockMethod;
        info.mCustomId = mCustomId;
        info.mCustomType = mCustomType;
        info.mPkgName = mPkgName;
        info.mActName = mActName;
        info.mTag = mTag;
        return info;
    }

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Debug dump, one "name: value" line per field. mIsFixedOnTop, mBoomMenuMode, mAutoShowInApps,
     * mIconResIdList and mIconDurationList are not printed.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mSourceType: ").append(mSourceType).append("\n");
        sb.append("mShortcutType: ").append(mShortcutType).append("\n");
        sb.append("mKey: ").append(mKey).append("\n");
        sb.append("mIconResId: ").append(mIconResId).append("\n");
        sb.append("mFirebasePath: ").append(mFirebasePath).append("\n");
        sb.append("mOrder: ").append(mOrder).append("\n");
        sb.append("mAlpha: ").append(mAlpha).append("\n");
        sb.append("mScale: ").append(mScale).append("\n");
        sb.append("mAutoHideInFullscreenMode: ").append(mAutoHideInFullscreenMode).append("\n");
        sb.append("mAutoHideInApps: ").append(mAutoHideInApps).append("\n");
        sb.append("mIconPath: ").append(mIconPath).append("\n");
        sb.append("mIsNew: ").append(mIsNew).append("\n");
        sb.append("mIsAnimatable: ").append(mIsAnimatable).append("\n");
        sb.append("mIsReward: ").append(mIsReward).append("\n");
        sb.append("mIsAutoReturnDisabled: ").append(mIsAutoReturnDisabled).append("\n");
        sb.append("mForegroundService: ").append(mForegroundService).append("\n");
        // mIsCelsius is printed under the label mIsCentigrade, so search log output for that
        // label.
        sb.append("mIsCentigrade: ").append(mIsCelsius).append("\n");
        sb.append("mCurrentTemp_C: ").append(mCurrentTemp_C).append("\n");
        sb.append("mMinTemp_C: ").append(mMinTemp_C).append("\n");
        sb.append("mMaxTemp_C: ").append(mMaxTemp_C).append("\n");
        sb.append("mWeatherCode: ").append(mWeatherCode).append("\n");
        sb.append("mArea: ").append(mArea).append("\n");
        sb.append("mConditionDescription: ").append(mConditionDescription).append("\n");
        sb.append("mShortcutName: ").append(mShortcutName).append("\n");
        sb.append("mLockMethod: ").append(mLockMethod).append("\n");
        sb.append("mCustomId: ").append(mCustomId).append("\n");
        sb.append("mCustomType: ").append(mCustomType).append("\n");
        sb.append("mPkgName: ").append(mPkgName).append("\n");
        sb.append("mActName: ").append(mActName).append("\n");
        sb.append("mTag: ").append(mTag).append("\n");

        return sb.toString();
    }

    /**
     * Writes fields in a fixed order that the private Parcel constructor reads back. Any field
     * added here needs a matching read at the same position there. flags is not consulted.
     */
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(mSourceType);
        parcel.writeInt(mShortcutType);
        parcel.writeInt(mKey);
        parcel.writeInt(mIconResId);
        parcel.writeString(mFirebasePath);
        parcel.writeInt(mOrder);
        parcel.writeInt(mAlpha);
        parcel.writeFloat(mScale);
        parcel.writeString(mIconPath);

        // Ten flags packed into one boolean array. Each flag's slot must match the index used on
        // the read side; for example, slot 9 is mBoomMenuMode in both places.
        boolean[] boolArr = new boolean[10];
        boolArr[0] = mAutoHideInFullscreenMode;
        boolArr[1] = mIsNew;
        boolArr[2] = mIsCelsius;
        boolArr[3] = mIsAutoReturnDisabled;
        boolArr[4] = mAutoHideInApps;
        boolArr[5] = mForegroundService;
        boolArr[6] = mIsAnimatable;
        boolArr[7] = mIsReward;
        boolArr[8] = mAutoShowInApps;
        boolArr[9] = mBoomMenuMode;
        parcel.writeBooleanArray(boolArr);

        // A count precedes each array so the reader can allocate before calling readIntArray; null
        // and empty both write a count of 0 and no data. For example, a three-frame list writes 3,
        // then writeIntArray's own length 3, then the three ids.
        if (mIconResIdList != null) {
            int size = mIconResIdList.length;
            if (size <= 0) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(size);
                parcel.writeIntArray(mIconResIdList);
            }
        } else {
            parcel.writeInt(0);
        }

        if (this.mIconDurationList != null) {
            int size = mIconDurationList.length;
            if (size <= 0) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(size);
                parcel.writeIntArray(mIconDurationList);
            }
        } else {
            parcel.writeInt(0);
        }

        // Trailing strings and ints, ending with mTag. writeString accepts null, so mShortcutName
        // and the other strings may be null here and come back as null.
        parcel.writeString(mCurrentTemp_C);
        parcel.writeString(mMinTemp_C);
        parcel.writeString(mMaxTemp_C);
        parcel.writeString(mWeatherCode);
        parcel.writeString(mArea);
        parcel.writeString(mConditionDescription);
        parcel.writeString(mShortcutName);
        parcel.writeInt(mLockMethod);
        parcel.writeInt(mCustomId);
        parcel.writeInt(mCustomType);
        parcel.writeString(mPkgName);
        parcel.writeString(mActName);
        parcel.writeString(mTag);
    }

}
