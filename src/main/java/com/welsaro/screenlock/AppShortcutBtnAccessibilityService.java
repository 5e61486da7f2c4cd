/*
 * Runs as an accessibility service that exists only for the accessibility button. On connection it
 * requests the button in its service info and registers a listener on the button controller. On
 * destroy it unregisters that listener and drops both references. Accessibility events and
 * interrupts are ignored. The constructor and attachBaseContext both store the application context
 * in AppUtils.appContext when that field is still null.
 */
package com.welsaro.screenlock;

import android.accessibilityservice.AccessibilityButtonController;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import app.ui.AccessibilityButtonListener;
import app.util.AppUtils;

/**
 * Accessibility service that registers a callback for the accessibility button.
 */
@TargetApi(Build.VERSION_CODES.O)
public class AppShortcutBtnAccessibilityService extends AccessibilityService {

    public static final int STABLE = 0;
    public AccessibilityButtonController buttonController;
    public AccessibilityButtonListener buttonListener;

    public AppShortcutBtnAccessibilityService() {
        // In the constructor the base context is normally not yet attached, so this branch usually
        // does nothing; attachBaseContext repeats the check once a base exists.
        if (AppUtils.appContext == null) {
            final Context context = getBaseContext();
            if (context != null) {
                AppUtils.setAppContext(getApplicationContext());
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (AppUtils.appContext == null) {
            final Context context = getBaseContext();
            if (context != null) {
                AppUtils.setAppContext(getApplicationContext());
            }
        }
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return Service.START_STICKY;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        // The accessibility button controller exists only from API 26, so everything below is
        // skipped on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buttonController = getAccessibilityButtonController();
            AccessibilityServiceInfo info = getServiceInfo();
            // With no service info, the method returns after storing the controller but before
            // creating a listener. onDestroy copes with this by checking the listener separately.
            if (info == null) {
                return;
            }
            // The request flag is OR-ed in so the flags already present are kept, and
            // setServiceInfo must follow for the change to apply.
            info.flags = info.flags | AccessibilityServiceInfo.FLAG_REQUEST_ACCESSIBILITY_BUTTON;
            setServiceInfo(info);
            buttonListener = new AccessibilityButtonListener(this);
            buttonController.registerAccessibilityButtonCallback(buttonListener);
        }
    }

    @Override
    public final void onDestroy() {
        // The callback is unregistered before super.onDestroy, and both fields are cleared so a
        // repeated call does nothing.
        if (buttonController != null) {
            if (buttonListener != null) {
                buttonController.unregisterAccessibilityButtonCallback(buttonListener);
                buttonListener = null;
            }
            buttonController = null;
        }
        super.onDestroy();
    }
}
