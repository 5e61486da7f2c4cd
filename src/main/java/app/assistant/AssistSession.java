/*
 * Runs the user's chosen action when the system assistant is invoked, then closes the session.
 * onShow reads a saved menu item from shared preferences and handles a few item ids directly: a
 * back press, a screen block, screen capture and screen recording. Any other item, or a direct
 * action that reports failure, is handed to FloatingActionActivity.performMenuAction. The other
 * lifecycle overrides only call the superclass, apart from finishing the session on API 26 and
 * later.
 */
package app.assistant;

import android.app.assist.AssistContent;
import android.app.assist.AssistStructure;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.text.TextUtils;
import android.view.View;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.BlockScreenService;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.item.BoomMenuItem;

import app.util.AppUtils;
import app.util.ScreenRecorderSettings;
import app.util.ScreenSettings;

public final class AssistSession extends VoiceInteractionSession {

    public AssistSession(Context context) {
        super(context);
        // On API 26 and later the session is given no UI of its own, so showing it only triggers
        // the action in onShow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setUiEnabled(false);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final View onCreateContentView() {
        return super.onCreateContentView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // On API 26 and later, finish ends the session whenever it is destroyed or hidden, rather
        // than leaving it alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            finish();
        }
    }

    @Override
    public final void onHandleAssist(Bundle state, AssistStructure s, AssistContent content) {
        super.onHandleAssist(state, s, content);
    }

    @Override
    public final void onHide() {
        super.onHide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            finish();
        }
    }

    @Override
    public final void onShow(Bundle args, int flags) {
        super.onShow(args, flags);

        // This flag starts true, and each direct-action branch clears it only when its action goes
        // through. A failed capture or recording therefore still falls back to performMenuAction
        // at the end.
        boolean launchActivity = true;
        BoomMenuItem button = null;
        SharedPreferences sp =
                AppUtils.appContext.getSharedPreferences("FloatingButtonAction",
                        Context.MODE_PRIVATE);
        String json = sp.getString("assistant", "");
        // A missing or empty stored value gives the default item built by fromCustomId(-1, 14)
        // instead of parsing JSON.
        if (TextUtils.isEmpty(json)) {
            button = BoomMenuItem.fromCustomId(-1, 14);
        } else {
            button = BoomMenuItem.fromJson(json);
        }

        // Back action, performed through the accessibility service
        if (button.customId == 12) {
            boolean success = false;
            // Below API 23 the application context is used instead of the session's own context.
            Context context = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? getContext() : AppUtils.appContext;
            if (context != null) {
                if (AppUtils.isAppAccessibilityEnabled()) {
                    AppAccessibilityService.sendBack(context);
                } else {
                    AppUtils.openAccessibilitySetup(
                            context, context.getString(R.string.boom_menu_back), false);
                }
                // Success is set whenever a context exists, even if only the setup screen was
                // opened, so the fallback activity is skipped.
                success = true;
            }
            if (success) {
                launchActivity = false;
            }
        }

        // Lock screen action
        if (button.customId == 22) {
            // On API 31 and later, if hardware-button blocking is on but its accessibility service
            // is off, the setup screen opens instead of the block. The fallback is skipped in both
            // cases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ScreenSettings.getInstance().isBlockHardwareButtons()
                    && !AppUtils.isHardwareButtonAccessibilityEnabled()) {
                AppUtils.openHardwareButtonSetup(AppUtils.appContext, false, true);
            } else {
                BlockScreenService.startBlockScreen(AppUtils.appContext);
            }
            launchActivity = false;
        } else if (button.customId == 7) {
            boolean success = AppUtils.startScreenCaptureIfPermitted(AppUtils.appContext);
            if (success) {
                launchActivity = false;
            }
        } else if (button.customId == 38) {
            boolean success = AppUtils.startScreenRecording(AppUtils.appContext,
                    ScreenRecorderSettings.getInstance().isCountdownEnabled());
            if (success) {
                launchActivity = false;
            }
        }

        if (launchActivity) {
            FloatingActionActivity.performMenuAction(AppUtils.appContext,
                    2007,
                    107L,
                    AppUtils.appContext.getString(R.string.long_press_home_button),
                    button);
        }

        // The API 26+ and API 23+ branches both hide the session. Only older versions finish it
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hide();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hide();
        } else {
            finish();
        }
    }
}
