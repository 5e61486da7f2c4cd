package app.util;

import android.os.Environment;

import app.accessibility.SharedPrefs;

/**
 * Process-wide holder of the app's main settings, kept in the "Settings" preferences file
 * (IconInfo.PF_SETTINGS). Callers read and write keys through {@link #prefs}; the other field
 * names are the same store under the names older callers use. The getters below read stored
 * state only: purchase and subscription state is whatever the billing callbacks saved, and with
 * nothing saved every paid check answers false.
 */
public final class AppSettings {

    public static final Object lock = new Object();
    public static volatile AppSettings instance;

    /**
     * Folders offered as capture save folders. The DIR_ names hold the same paths as the
     * lower-case ones.
     */
    public static final String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/ScreenCapture";
    public static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/ScreenCapture";
    public static final String rootPath = Environment.getExternalStorageDirectory().toString() + "/ScreenCapture";
    public static final String DIR_PICTURES = picturesPath;
    public static final String DIR_DCIM = dcimPath;
    public static final String DIR_ROOT = rootPath;

    /**
     * The two folders the system screenshot action writes to, watched after a screenshot is
     * requested. dataDir is the first and screenshotFolder the second, for the observers that
     * rebuild full paths from names relative to them.
     */
    public static final String pathCapture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Screenshots";
    public static final String pathDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Screenshots";
    public static final String dataDir = pathCapture;
    public static final String screenshotFolder = pathDownload;

    public SharedPrefs prefs;
    public SharedPrefs sharedPrefs;
    public SharedPrefs store;
    public SharedPrefs preferences;

    /**
     * Fixed when the settings are first created, so every call in one process gets the same id.
     */
    private final long sessionId = System.currentTimeMillis();

    public AppSettings() {
        bindPrefs();
    }

    /**
     * Double-checked locking. The volatile field makes the unlocked read see a fully built
     * instance.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    public static AppSettings get() {
        return getInstance();
    }

    private void bindPrefs() {
        SharedPrefs settings = new SharedPrefs(AppUtils.appContext, "Settings");
        this.prefs = settings;
        this.sharedPrefs = settings;
        this.store = settings;
        this.preferences = settings;
    }

    /**
     * Binds the store again to the current application context.
     */
    public final void refresh() {
        bindPrefs();
    }

    public final void refreshSettings() {
        refresh();
    }

    /**
     * Marks the settings as changed; a change is reported to the backup service.
     */
    public final void setDirty(boolean dirty) {
        if (dirty) {
            new android.app.backup.BackupManager(AppUtils.appContext).dataChanged();
        }
    }

    // Purchase state, written only from what billing reports.

    public final boolean isSubscribed() {
        return getSubState() == 1;
    }

    public final boolean isPurchased() {
        return getPremiumPurchaseState() == 1;
    }

    public static boolean isPremium() {
        AppSettings settings = getInstance();
        return settings.isSubscribed() || settings.isPurchased();
    }

    public final boolean isPaidVersion() {
        return isPurchased();
    }

    public final boolean isPremiumVersion() {
        return isPurchased();
    }

    public final boolean isAdsRemoved() {
        return isPurchased();
    }

    public final int getSubState() {
        return prefs.getInt("SubState", 0);
    }

    public final int getPremiumPurchaseState() {
        return prefs.getInt("PremiumPurchaseState", 0);
    }

    public final void setSubState(int state) {
        prefs.putInt(state, "SubState");
    }

    public final void setSubscriptionState(int state) {
        setSubState(state);
    }

    /**
     * Also records when the state was last refreshed from billing.
     */
    public final void setPremiumState(int state) {
        prefs.putInt(state, "PremiumPurchaseState");
        prefs.putLong("PremiumPurchaseLastUpdateTime", System.currentTimeMillis());
    }

    /**
     * Set when the installer is on the remote black list; such installs get no update notices.
     */
    public final boolean isFeatureLocked() {
        return prefs.getBoolean("IsBlackInstaller", false);
    }

    // Ad-free time earned by watching ads.

    public final boolean isAdFreePeriod() {
        return System.currentTimeMillis() < prefs.getLong("AdFreeExpiredTime", 0L);
    }

    public static boolean isAdFree() {
        return getInstance().isAdFreePeriod();
    }

    public final boolean isTrialActive() {
        return isAdFreePeriod();
    }

    public final boolean isTrialStarted() {
        return isAdFreePeriod();
    }

    /**
     * Whole days left in the ad-free period, rounded up; 0 once it has ended.
     */
    public final int getRemainingDays() {
        long left = prefs.getLong("AdFreeExpiredTime", 0L) - System.currentTimeMillis();
        if (left <= 0L) {
            return 0;
        }
        return (int) ((left + 86400000L - 1L) / 86400000L);
    }

    /**
     * The click time lives in QuickSettings, where the ad-click checks read it.
     */
    public static void recordAdClick() {
        QuickSettings.getInstance().prefs.putLong("AdClickTime", System.currentTimeMillis());
    }

    public final void saveDisplayCount() {
        prefs.putLong("AdDisplayCount", prefs.getLong("AdDisplayCount", 0L) + 1L);
    }

    // Floating button and notification icon.

    public final boolean isFloatingShortcutEnabled() {
        return prefs.getBoolean("FloatingShortcutEnabled", false);
    }

    public final void setShortcutEnabled(boolean enabled) {
        prefs.putBoolean("FloatingShortcutEnabled", enabled);
    }

    public final boolean isShortcutEnabled() {
        return isFloatingShortcutEnabled();
    }

    public final boolean isFloatingButtonEnabled() {
        return isFloatingShortcutEnabled();
    }

    public final boolean isFloatingEnabled() {
        return isFloatingShortcutEnabled();
    }

    public final boolean isFloatingIconEnabled() {
        return isFloatingShortcutEnabled();
    }

    public final boolean isSecondIconEnabled() {
        return isFloatingShortcutEnabled();
    }

    public final boolean isEnabled() {
        return isFloatingShortcutEnabled();
    }

    /**
     * The notification button's on/off state. Its icon stays saved while it is off.
     */
    public final boolean isNotificationEnabled() {
        return prefs.getBoolean("NotificationShortcutEnabled", false);
    }

    public final void setNotificationEnabled(boolean enabled) {
        prefs.putBoolean("NotificationShortcutEnabled", enabled);
    }

    public final boolean isNotificationIconEnabled() {
        return isNotificationEnabled();
    }

    public final boolean isShakeNotifyEnabled() {
        return isNotificationEnabled();
    }

    public final boolean isIconUsageEnabled() {
        return isNotificationEnabled();
    }

    public final boolean useNotificationIcon() {
        return isNotificationEnabled();
    }

    /**
     * -1 in either ratio means no position has been saved yet.
     */
    public final float getIconXRatio() {
        return prefs.getFloat("FloatingShortcutIconX3", -1.0F);
    }

    public final float getIconYRatio() {
        return prefs.getFloat("FloatingShortcutIconY3", -1.0F);
    }

    /**
     * The position saved as an absolute offset before ratios were stored, or the given default.
     */
    public final float toIconXOffset(float defaultX) {
        return prefs.getFloat("FloatingShortcutIconX", defaultX);
    }

    public final float toIconYOffset(float defaultY) {
        return prefs.getFloat("FloatingShortcutIconY", defaultY);
    }

    public final int getInteractionMode() {
        return prefs.getInt("FloatingShortcutInteractionMode", 1);
    }

    public final int getFloatingButtonMode() {
        return getInteractionMode();
    }

    public final int getLockDelay() {
        return prefs.getInt("LockDelay", 0);
    }

    public final boolean useNativeBoomMenu() {
        return prefs.getBoolean("NativeBoomMenu", true);
    }

    public final boolean isAnimationForced() {
        return prefs.getBoolean("TooltipFloatingButtonLongPress2", true);
    }

    /**
     * A new boom-menu id for one process run; repeated calls give the same id.
     */
    public final long getBoomMenuId() {
        return sessionId;
    }

    public final long getSessionId() {
        return sessionId;
    }

    /**
     * A new id for each call, used for new folder menus.
     */
    public final long getIntentId() {
        return System.currentTimeMillis();
    }

    // Air gesture and flip cover.

    public final boolean isAirGestureLockEnabled() {
        return prefs.getBoolean("AirGestureLockEnabled", false);
    }

    public final boolean isAirGestureActive() {
        return isAirGestureLockEnabled();
    }

    public final boolean isAirLockEnabled() {
        return isAirGestureLockEnabled();
    }

    public final boolean isProximityLockEnabled() {
        return isAirGestureLockEnabled();
    }

    public final boolean isFlashOn() {
        return isAirGestureLockEnabled();
    }

    public final boolean isSwitchOne() {
        return isAirGestureLockEnabled();
    }

    public final boolean isAirGestureWakeUpEnabled() {
        return prefs.getBoolean("AirGestureEnabled", false);
    }

    public final boolean isAirGestureEnabled() {
        return isAirGestureWakeUpEnabled();
    }

    public final boolean isProximityWakeUpEnabled() {
        return isAirGestureWakeUpEnabled();
    }

    public final boolean isProximityUnlockEnabled() {
        return isAirGestureWakeUpEnabled();
    }

    public final boolean isFlipped() {
        return isAirGestureWakeUpEnabled();
    }

    public final boolean isSwitchTwo() {
        return isAirGestureWakeUpEnabled();
    }

    public final boolean isProximityEnabled() {
        return isAirGestureLockEnabled() || isAirGestureWakeUpEnabled();
    }

    /**
     * 1 means the flip cover feature is on; -1 is stored when it is turned off.
     */
    public final int getFlipCoverType() {
        return prefs.getInt("FlipCoverType", -1);
    }

    public final int getFlipCoverMode() {
        return getFlipCoverType();
    }

    public final int getGestureSensorType() {
        return getFlipCoverType();
    }

    public final int getQuickRotationMode() {
        return getFlipCoverType();
    }

    public final int getLayoutMode() {
        return getFlipCoverType();
    }

    // Lock methods.

    public final boolean isAdminLockEnabled() {
        return prefs.getBoolean("AdminLockEnabled", false);
    }

    public final boolean isDeviceAdminMode() {
        return isAdminLockEnabled();
    }

    public final boolean useDeviceAdmin() {
        return isAdminLockEnabled();
    }

    public final boolean isFingerprintFakePowerOff() {
        return prefs.getBoolean("FakePowerOffEnabled", false);
    }

    public final boolean isProModeEnabled() {
        return isFingerprintFakePowerOff();
    }

    public final boolean getFingerprintSuffix() {
        return prefs.getBoolean("FingerprintUnlockWhenLocking", false);
    }

    public final boolean isFingerprintTipsShown() {
        return prefs.getBoolean("IsFingerprintTipsShown", false);
    }

    /**
     * The clock chooser's saved clock type, shared by all three names.
     */
    public final void setClockTheme(long theme) {
        prefs.putLong("FakePowerOffClockType", theme);
    }

    public final void setTheme(long theme) {
        setClockTheme(theme);
    }

    public final void setThemeId(long theme) {
        setClockTheme(theme);
    }

    public final boolean isAccessibilityLaunchEnabled() {
        return prefs.getBoolean("AppAccServiceUserAgree", false);
    }

    public final boolean isAccessibilityEnabled() {
        return isAccessibilityLaunchEnabled();
    }

    public final boolean getSupportState() {
        return isAccessibilityLaunchEnabled();
    }

    // Shake.

    public final boolean isShakePhoneEnabled() {
        return prefs.getBoolean("ShakePhoneEnabled", false);
    }

    public final boolean isShakeEnabled() {
        return isShakePhoneEnabled();
    }

    // Screen capture.

    /**
     * On: captures use media projection (the system shows its recording warning), in the folder
     * and format chosen here. Off: the system's warning is bypassed through the accessibility
     * service's screenshot.
     */
    public final boolean isCustomCaptureEnabled() {
        return prefs.getBoolean("ScreenCaptureWarning", false);
    }

    public final boolean isScreenCaptureEnabled() {
        return isCustomCaptureEnabled();
    }

    public final boolean isCustomFolderEnabled() {
        return isCustomCaptureEnabled();
    }

    public final boolean useMediaProjection() {
        return isCustomCaptureEnabled();
    }

    public final boolean hasMediaProjectionPermission() {
        return useMediaProjection();
    }

    public final boolean isSystemWarningBypassed() {
        return useMediaProjection();
    }

    public final boolean isShowResult() {
        return prefs.getBoolean("ScreenCaptureResult", true);
    }

    public final boolean isScreenshotEnabled() {
        return isShowResult();
    }

    public final boolean isOpenAfterCapture() {
        return isShowResult();
    }

    public final boolean isLockSupported() {
        return isShowResult();
    }

    public final boolean isCaptureAllowed() {
        return prefs.getBoolean("ScreenCaptureCountdownInCenter", true);
    }

    /**
     * 1 means PNG, anything else JPEG.
     */
    public final int getFileFormat() {
        return prefs.getInt("ScreenshotExtension", 0);
    }

    public final int isPreferJpegFormat() {
        return getFileFormat();
    }

    /**
     * Capture countdown in milliseconds; 0 or less means none.
     */
    public final int getCountdownMillis() {
        return prefs.getInt("ScreenCaptureCountdown", 3000);
    }

    public final int getDelay() {
        return getCountdownMillis();
    }

    public final int getCaptureCountDown() {
        return getCountdownMillis();
    }

    public final int getCaptureCount() {
        return getCountdownMillis();
    }

    public final int getCountDownSeconds() {
        return getCountdownMillis() / 1000;
    }

    /**
     * The floating button and the notification icon can start a capture again, so the
     * projection grant is kept while either is on.
     */
    public final boolean isFileCrop() {
        return isFloatingShortcutEnabled();
    }

    public final boolean isFileScrollshot() {
        return isNotificationEnabled();
    }

    public final boolean shouldFinishFloatingCapture() {
        return isFloatingShortcutEnabled();
    }

    public final boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public final boolean shouldDelayStop() {
        return prefs.getBoolean("ScreenRecorderDelayStop", false);
    }

    public final String getLanguage() {
        return prefs.getString("Language", "");
    }
}
