/*
 * Shows a full-screen black window, optionally with a clock fragment, and sets window brightness
 * to 0 and the system screen-off timeout to 1 so the display looks off and soon turns off.
 * onCreate registers a screen on/off receiver and a local finish receiver, starts fingerprint
 * authentication when enabled and enrolled, and adds the chosen clock. onStart saves the user's
 * timeout into savedScreenOffTimeout before replacing it. Fingerprint success, volume keys, double
 * tap, the two receivers and a restart after onStop each hide the fake root, write the saved
 * timeout back, clear the decor view listener and finish. onPause does the same steps without
 * finishing.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.FingerprintFakePowerOffVariantActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import app.accessibility.RomPermissionUtils;
import app.base.AnalogClockFragmentOne;
import app.base.AnalogClockFragmentTwo;
import app.base.ClockEightFragment;
import app.base.ClockFragment;
import app.base.ClockNineFragment;
import app.base.ClockOneFragment;
import app.base.ClockSevenFragment;
import app.base.VectorClockFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.GestureHandler;

import java.lang.ref.WeakReference;
import java.util.Locale;

import broadcast.LocalBroadcastHelper;
import dialog.DialogFactory;
import logging.ErrorLogger;

@SuppressLint("Registered")
public class FakePowerOffActivity extends BaseActivity {
    /**
     * Identifies this class when launch hands its intent to AppUtils.startActivityOrSend.
     */
    public static final int CLASS_ID = FakePowerOffActivity.class.hashCode();

    /**
     * Posted by updateWindowState(false) and turned back into updateWindowState(true) by
     * RefreshHandler.
     */
    private static final int MSG_REFRESH_VIEW = 1001;
    /**
     * The user's timeout in milliseconds, captured in onStart. -1 means nothing to restore, and
     * restoreScreenOffTime sets it back to -1 after writing, so repeated exit paths restore only
     * once.
     */
    public int savedScreenOffTimeout = -1;

    /**
     * Decided once in onCreate; it controls whether a clock, tips and fade-in are set up, and
     * which name getScreenName returns.
     */
    public boolean clockMode = false;
    /**
     * Exists only while a fingerprint authentication is running; cancelFingerprint cancels it and
     * sets it to null.
     */
    public CancellationSignal cancelSignal;
    /**
     * Created only when DoubleTapUnlockWhenLocking is on, together with the touch listener on
     * root_view.
     */
    public GestureHandler gestureDetector;
    public RefreshHandler refreshHandler;
    /**
     * Set in onStop. onStart reads it, so a return from the background ends the activity instead
     * of dimming the screen again.
     */
    public boolean stopped = false;

    /**
     * Posted by onCreate with a 20 000 ms delay, but only in portrait during the first three
     * clock-mode views.
     */
    public final Runnable hideRunnable = new androidx.activity.k_2(15, this);

    /**
     * Only onDoubleTap2 acts: it runs the shared exit steps and finishes. The other callbacks
     * either do nothing or return true, so the events count as consumed.
     */
    public final GestureHandler.GestureListener doubleTapCallback = new GestureHandler.GestureListener() {
        @Override
        public void onShowPress2() {
        }

        @Override
        public void onSwipeDown() {
        }

        @Override
        public void onSwipeLeft() {
        }

        @Override
        public void onSwipeRight() {
        }

        @Override
        public void onSwipeUp() {
        }

        @Override
        public boolean onDoubleTap2() {
            // Hiding the content first and then restoring the timeout leaves the device with the
            // user's timeout once the screen is released.
            hideFakeRoot();
            restoreScreenOffTime();
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            finish();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent2() {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFlingComplete() {
            return true;
        }

        @Override
        public void onLongPress2() {
        }

        @Override
        public boolean onScroll2(MotionEvent e2) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed2() {
            return true;
        }

        @Override
        public boolean shouldHandleSingleTapUp() {
            return true;
        }

        @Override
        public void onTouch(MotionEvent event) {
        }

    };

    /**
     * Registered through LocalBroadcastHelper in onCreate. It reacts only to the FINISH_ACTIVITY
     * action, and it also cancels the fingerprint session, which the double-tap path does not.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.welsaro.screenlock.FingerprintFakePowerOffActivity.action.FINISH_ACTIVITY".equals(action)) {
                hideFakeRoot();
                restoreScreenOffTime();
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                cancelFingerprint();
                finish();
            }
        }
    };

    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Tracks whether this receiver has seen SCREEN_OFF. A SCREEN_ON that arrives without an
        // earlier SCREEN_OFF is ignored, so the initial state does not close the activity.
        private boolean screenOff = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (!screenOff) {
                    return;
                } else {
                    screenOff = false;
                }

                hideFakeRoot();
                restoreScreenOffTime();
                // On API 30 and above onStart installed an insets listener, so that one is
                // cleared; below API 30 the system UI visibility listener is cleared instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                } else {
                    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                }
                cancelFingerprint();
                finish();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // A real screen-off ends the fake screen at once, releasing the timeout and the
                // fingerprint sensor.
                screenOff = true;

                hideFakeRoot();
                restoreScreenOffTime();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                } else {
                    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                }
                cancelFingerprint();
                finish();
            }
        }
    };

    /**
     * Installed on the decor view in onStart only below API 30; API 30 and above use
     * InsetsVisibilityListener.
     */
    public final SystemUiVisibilityListener uiVisibilityListener = new SystemUiVisibilityListener(this, 0);

    /**
     * Starts FingerprintFakePowerOffVariantActivity, not this class, and does nothing for a null
     * context. On API 29 and above, with accessibility launch enabled and the service running, the
     * intent goes through AppAccessibilityService. Otherwise AppUtils starts it, and an Activity
     * caller fades out.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FingerprintFakePowerOffVariantActivity.class);
        // NEW_TASK lets a non-Activity context, such as a service, start the activity. CLEAR_TOP
        // brings back an existing instance instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && AppSettings.getInstance().isAccessibilityLaunchEnabled()
                && AppAccessibilityService.isServiceRunning()) {
            AppAccessibilityService.sendLaunchActivity(context, intent);
        } else {
            AppUtils.startActivityOrSend(context, intent, CLASS_ID, null);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, android.R.anim.fade_out);
            }
        }
    }

    /**
     * Swaps the unlock tips for a warning and a settings button, choosing the warning string for
     * API 24 and above.
     */
    public void showWarningText() {
        findViewById(R.id.unlock_tips).setVisibility(View.GONE);
        findViewById(R.id.warning_txt).setVisibility(View.VISIBLE);
        findViewById(R.id.setting_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.setting_btn).setOnClickListener(new MultiActionClickListener4(0, this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.warning_txt)).setText(R.string.fake_power_off_warning_n);
        } else {
            ((TextView) findViewById(R.id.warning_txt)).setText(R.string.fake_power_off_warning);
        }
    }

    /**
     * Drops the exit animation so the fake screen disappears without a transition.
     */
    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Picks one of four names from clockMode and orientation, e.g. clock mode in landscape gives
     * Fake_Power_Off_Clock_L.
     */
    @Override
    public final String getScreenName() {
        if (clockMode) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return "Fake_Power_Off_Clock_L";
            } else {
                return "Fake_Power_Off_Clock";
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return "Fake_Power_Off_L";
            } else {
                return "Fake_Power_Off";
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    @TargetApi(23)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clock mode is on when the preference is true (its default) or when RemoteConfigMgr
        // reports feature five unlocked.
        clockMode = AppSettings.getInstance().prefs.getBoolean("FakePowerOffClock", true)
                || RemoteConfigMgr.isFeatureFiveUnlocked();

        setContentView(R.layout.activity_fake_power_off);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);

        // The fingerprint preference defaults to false only on API 28 and above on a restricted
        // ROM. The non-short-circuit & means isRestrictedRom is always called.
        boolean fingerprintUnlockDefault = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                & RomPermissionUtils.isRestrictedRom(AppUtils.appContext));
        boolean needFingerprint = false;
        if (AppSettings.getInstance().prefs.getBoolean("FingerprintUnlockWhenLocking", fingerprintUnlockDefault)) {
            if (AppUtils.isFingerprintEnrolled(this)) {
                needFingerprint = true;
            }
        }

        boolean needVolumeKey = AppSettings.getInstance().prefs.getBoolean("VolumeKeyUnlockWhenLocking", true);

        // If the fingerprint manager is missing or authenticate throws, needFingerprint drops to
        // false, so the tips below never offer fingerprint unlock.
        if (needFingerprint) {
            FingerprintManager fingerprintManager = (FingerprintManager) getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                cancelSignal = new CancellationSignal();
                try {
                    // No crypto object, flags 0 and a null handler. The callback holds the
                    // activity only weakly.
                    fingerprintManager.authenticate(null, cancelSignal, 0, new FingerprintCallback(this), null);
                } catch (Exception ex) {
                    ErrorLogger.logError(ex, new StringBuilder("onCreate authenticate "), "y1");
                    needFingerprint = false;
                }
            } else {
                needFingerprint = false;
            }
        }

        if (clockMode) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // Values 0 to 3 and 5 to 9 each add one fragment to time_group; 1 and 2 share the
            // factory. Any other value, e.g. 4, adds nothing and leaves the clock area empty.
            long clockType = AppSettings.getInstance().prefs.getLong("FakePowerOffClockType", 0L);
            if (clockType == 0L) {
                ft.add(R.id.time_group,
                        new ClockOneFragment());
            } else if (clockType == 1L || clockType == 2L) {
                ft.add(R.id.time_group,
                        ClockFragment.ClockFragmentFactory.newInstance(clockType));
            } else if (clockType == 3L) {
                ft.add(R.id.time_group,
                        new VectorClockFragment());
            } else if (clockType == 5L) {
                ft.add(R.id.time_group,
                        new AnalogClockFragmentOne());
            } else if (clockType == 6L) {
                ft.add(R.id.time_group,
                        new AnalogClockFragmentTwo());
            } else if (clockType == 7L) {
                ft.add(R.id.time_group,
                        new ClockSevenFragment());
            } else if (clockType == 8L) {
                ft.add(R.id.time_group,
                        new ClockEightFragment());
            } else if (clockType == 9L) {
                ft.add(R.id.time_group,
                        new ClockNineFragment());
            }
            // Committed only on a fresh start. After recreation the fragment manager brings back
            // the earlier clock, so committing again would add a second one.
            if (savedInstanceState == null) {
                ft.commit();
            }

            String unlockTips = "";

            // Counts clock-mode launches. Tips and the hide timer run only while the count is 0, 1
            // or 2, e.g. the fourth launch reads 3 and skips them.
            long views = AppSettings.getInstance().prefs.getLong("FakePowerOffViews", 0L);
            if (views < 3) {
                if (needFingerprint) {
                    unlockTips = String.format(Locale.getDefault(), "* %s", getString(R.string.fake_power_off_fingerprint_unlock));
                }

                if (needVolumeKey) {
                    // A newline is added only when the fingerprint line is already there, so with
                    // both options on the text is two bulleted lines.
                    if (!TextUtils.isEmpty(unlockTips)) {
                        unlockTips = ErrorLogger.concat(unlockTips, "\n");
                    }
                    unlockTips = DialogFactory
                            .newBuilder(unlockTips)
                            .append(String.format(Locale.getDefault(), "* %s", getString(R.string.fake_power_off_volume_key_unlock)))
                            .toString();
                }

                if (TextUtils.isEmpty(unlockTips)) {
                    findViewById(R.id.unlock_tips).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.unlock_tips).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.unlock_tips)).setText(unlockTips);
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait only, and skipped when the inherited handler is null.
                    if (handler != null) {
                        handler.postDelayed(hideRunnable, 20000L);
                    }
                }
            }

            // Incremented on every clock-mode launch, even after tips stop showing.
            AppSettings.getInstance().prefs.putLong("FakePowerOffViews", views + 1);

            // Both the root and the locking text fade in over 1000 ms.
            AppUtils.fadeInView(findViewById(R.id.fake_power_off_root), 1000L, null);
            AppUtils.fadeInView(findViewById(R.id.locking_txt), 1000L, null);
        }

        boolean needDoubleTap = AppSettings.getInstance().prefs.getBoolean("DoubleTapUnlockWhenLocking", false);
        if (needDoubleTap) {
            gestureDetector = new GestureHandler(this, doubleTapCallback, true);
            findViewById(R.id.root_view).setOnTouchListener(new TouchForwardListener(this));
        }

        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.welsaro.screenlock.FingerprintFakePowerOffActivity.action.FINISH_ACTIVITY");
        LocalBroadcastHelper.getInstance(this).registerReceiver(finishReceiver, finishFilter);

        // Created once per instance; onDestroy clears pending messages and drops it.
        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes pending refresh messages so none arrive after the activity is gone.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
        } else {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }

        // unregisterReceiver throws if the receiver is not registered, so that failure is ignored.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception ignore) {
        }

        // Pairs with the local registration at the end of onCreate.
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up or down ends the fake screen and is consumed only while
        // VolumeKeyUnlockWhenLocking is on (default true); other keys fall through to the default
        // handling.
        if (AppSettings.getInstance().prefs.getBoolean("VolumeKeyUnlockWhenLocking", true)) {
            if (KeyEvent.KEYCODE_VOLUME_UP == keyCode
                    || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                hideFakeRoot();
                restoreScreenOffTime();
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);

                finish();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause restores the timeout, so leaving the activity never keeps the 1 ms timeout.
        // The floating icon is shown again only when the activity is actually finishing.
        hideFakeRoot();
        restoreScreenOffTime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
        }
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);

        if (isFinishing()) {
            FloatingShortcutService.toggleIconVisibility(this, true);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // After onStop, coming back finishes the activity instead of dimming again.
        if (stopped) {
            hideFakeRoot();
            restoreScreenOffTime();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
            }
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);

            cancelFingerprint();

            finish();
            return;
        }

        Window window = getWindow();

        // Remember the user's screen timeout and shorten it so the display turns off quickly
        try {
            // Example: a user value of 30000 is kept in memory and in prefs, then replaced with 1.
            // If the setting already reads 1, the prefs copy from an earlier run is used, so the
            // restore still writes the real value. A missing setting or denied write access is
            // only logged.
            int screenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            if (screenOffTimeout != 1) {
                savedScreenOffTimeout = screenOffTimeout;
                AppSettings.getInstance().prefs.putInt(screenOffTimeout, "FakePowerScreenOffTimeout");
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1);
            } else {
                int recorded = AppSettings.getInstance().prefs.getInt("FakePowerScreenOffTimeout", -1);
                if (recorded != -1) {
                    savedScreenOffTimeout = recorded;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("lockScreen - "), "y1");
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        // 0 is the lowest window brightness, making the lit screen look dark.
        lp.screenBrightness = 0;
        window.setAttributes(lp);

        // Hides the system bars right away. Below API 31 it also asks open system dialogs to
        // close.
        updateWindowState(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new InsetsVisibilityListener(this, 1));
        } else {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
        }

        // Hides the floating shortcut icon while the fake screen is up; onPause shows it again on
        // finish.
        FloatingShortcutService.toggleIconVisibility(this, false);
    }

    @Override
    public final void onStop() {
        super.onStop();

        stopped = true;
        cancelFingerprint();
    }

    /**
     * Cancels only a session that is still active, then drops it. Exceptions from cancel are
     * ignored, so callers can call this from any exit path more than once.
     */
    public final void cancelFingerprint() {
        try {
            if (cancelSignal != null) {
                if (!cancelSignal.isCanceled()) {
                    cancelSignal.cancel();
                    cancelSignal = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes the content invisible at once, both by visibility and by alpha.
     */
    public final void hideFakeRoot() {
        findViewById(R.id.fake_power_off_root).setVisibility(View.INVISIBLE);
        findViewById(R.id.fake_power_off_root).setAlpha(0);
    }

    /**
     * true applies bar hiding now. false debounces: any pending refresh is removed and a new one
     * is posted 200 ms later, so three calls within 200 ms cause one refresh. false needs
     * refreshHandler, which exists between onCreate and onDestroy.
     */
    public final void updateWindowState(boolean refresh) {
        if (refresh) {
            AppUtils.hideSystemBars(this);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        } else {
            refreshHandler.removeMessages(MSG_REFRESH_VIEW);
            refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_VIEW, 200L);
        }
    }

    public final void restoreScreenOffTime() {
        // Nothing happens unless onStart saved a value. A failed write is logged, and the value is
        // still cleared so it is not retried.
        if (savedScreenOffTimeout != -1) {
            try {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, savedScreenOffTimeout);
            } catch (Exception ex) {
                ErrorLogger.logError(ex, new StringBuilder("recoverScreenOffTime "), "y1");
            }
            savedScreenOffTimeout = -1;
        }
    }

    /**
     * Only onAuthenticationSucceeded acts. The weak reference lets a destroyed activity be
     * collected while the system still holds this callback.
     */
    public static final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
        public final WeakReference<FakePowerOffActivity> activityRef;

        public FingerprintCallback(FakePowerOffActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            // Errors, including the one caused by cancelling, are only logged, and the fake screen
            // stays.
            androidx.activity.DebugLog.log("y1", "onAuthenticationError " + errorCode + " " + errString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            // The activity may already be gone when the sensor reports, and then the result is
            // dropped.
            FakePowerOffActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.hideFakeRoot();
            activity.restoreScreenOffTime();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
            }
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);

            activity.finish();
        }
    }

    /**
     * Runs on the main looper so updateWindowState touches views on the UI thread. The weak
     * reference keeps queued messages from holding the activity.
     */
    public static final class RefreshHandler extends Handler {
        public final WeakReference<FakePowerOffActivity> activityRef;

        public RefreshHandler(FakePowerOffActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_VIEW: {
                    FakePowerOffActivity activity = activityRef.get();
                    if (activity == null) {
                        return;
                    }

                    activity.updateWindowState(true);
                    break;
                }
            }
        }
    }

}
