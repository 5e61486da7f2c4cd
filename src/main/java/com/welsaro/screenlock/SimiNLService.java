/*
 * Listens to the system notification stream and snoozes selected notifications on Android O and
 * later. When the listener connects, a coroutine on the IO dispatcher scans the notifications
 * already showing, and after that each newly posted notification goes through the same check. A
 * notification is snoozed if this app's own process posted it with the hide_notification extra
 * set, or if another app posted it with a title containing the app name. The isConnected flag is
 * set on connect and cleared on disconnect, and the background scan skips its work when the flag
 * is false. The static helpers report whether listener access is granted and open the system
 * screen that grants it.
 */
package com.welsaro.screenlock;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.welsaro.floatingbutton.R;

import androidx.core.app.NotificationManagerCompat;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import app.util.AppUtils;
import app.util.LocaleHelper;

public final class SimiNLService extends NotificationListenerService {
    public static final int NONE;

    static {
        NONE = 0;
    }

    /**
     * Log tag built from the Kotlin class's simple name, so log lines carry SimiNLService.
     */
    public final String tag = Reflection.getOrCreateKotlinClass(SimiNLService.class).getSimpleName();
    /**
     * Written by the connect and disconnect callbacks and read by the background scan, which does
     * nothing while it is false.
     */
    public boolean isConnected;

    /**
     * Snoozes the notification in two cases: it comes from this app's own process and carries
     * "hide_notification" set to true, or it comes from another app and its title contains the app name (ignoring case)
     * against the app name.
     */
    public final void checkAndHideNotification(final StatusBarNotification statusBarNotification) {
        // snoozeNotification needs API 26, so older releases return without checking anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final String appName = AppUtils.getAppName();
        Intrinsics.checkNotNullExpressionValue(appName, "getAppName()");
        final Bundle bundle = statusBarNotification.getNotification().extras;
        Intrinsics.checkNotNullExpressionValue(bundle, "statusBarNotification.notification.extras");
        // The posting app's ApplicationInfo is read from the extras, with the typed getParcelable
        // on API 33 and the cast form before it. When the entry is missing the value is null and
        // the notification is never snoozed.
        final ApplicationInfo applicationInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? bundle.getParcelable("android.appInfo", ApplicationInfo.class)
                : (ApplicationInfo) bundle.getParcelable("android.appInfo");
        String str = bundle.getString(Notification.EXTRA_TITLE, "");
        Intrinsics.checkNotNullExpressionValue(str, "bundle.getString(\"android.title\", \"\")");

        // getString returns the empty default when the title is stored as a styled CharSequence
        // rather than a String, so the title is read a second time as a CharSequence.
        if (TextUtils.isEmpty(str)) {
            str = bundle.getCharSequence(Notification.EXTRA_TITLE, "").toString();
        }
        boolean z = false;
        if (applicationInfo != null) {
            // Notifications from this app's own process are judged only by the hide_notification
            // extra, never by their title.
            if (!Intrinsics.areEqual("com.welsaro.floatingbutton", applicationInfo.processName)) {
                // This is a case-insensitive substring test. With an app name of "Lock", a title
                // of "Screen LOCK active" matches.
                boolean matchesAppName = StringsKt.contains(str, appName, true);
                if (matchesAppName) {
                    z = true;
                }
            } else {
                z = bundle.getBoolean("hide_notification", false);
            }
            if (z) {
                // The key identifies the notification to the system, and the long literal is the
                // snooze duration in milliseconds.
                snoozeNotification(statusBarNotification.getKey(), 999999999999L);
            }
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The context that LocaleHelper returns becomes the base, so resource lookups through this
        // service go through it.
        super.attachBaseContext(LocaleHelper.wrapContext(base));

        // Fills the shared application context when nothing has set it yet, because the static
        // helpers below dereference AppUtils.appContext.
        if (AppUtils.appContext == null) {
            if (getBaseContext() != null) {
                AppUtils.setAppContext(getApplicationContext());
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Same fallback as in attachBaseContext, so the shared context is in place once the
        // service is created.
        if (AppUtils.appContext == null) {
            if (getBaseContext() != null) {
                AppUtils.setAppContext(getApplicationContext());
            }
        }
    }

    @Override
    public final void onListenerConnected() {
        super.onListenerConnected();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Set before the scan is launched, because the coroutine checks this flag before looping.
        this.isConnected = true;
        // Launches the check of the active notifications as a coroutine on the IO dispatcher
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new ListenerConnectedTask(null));
    }

    @Override
    public final void onListenerDisconnected() {
        super.onListenerDisconnected();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // A scan that has not yet checked the flag will then skip its loop.
        this.isConnected = false;
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification statusBarNotification) {
        final boolean z = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        super.onNotificationPosted(statusBarNotification);
        if (z) {
            return;
        }

        // Each posted notification is checked on its own. Any exception is logged with an
        // onNotificationPosted prefix instead of escaping the system callback.
        if (statusBarNotification != null) {
            try {
                checkAndHideNotification(statusBarNotification);
            } catch (Exception e) {
                String TAG = tag;
                final StringBuilder sb = new StringBuilder();
                sb.append("onNotificationPosted ");
                sb.append(e.getLocalizedMessage());
                androidx.activity.DebugLog.log(TAG, sb.toString());
            }
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        super.onNotificationRemoved(statusBarNotification);
    }

    /**
     * Requires AppUtils.appContext to be set. Returns true when this package name appears in
     * the enabled notification listener packages.
     */
    public static final boolean isNotificationListenerEnabled() {
        return NotificationManagerCompat.getEnabledListenerPackages(AppUtils.appContext).contains(AppUtils.appContext.getPackageName());
    }

    public static final void openListenerSettings() {
        final Context context = AppUtils.appContext;
        // The flag is set before the settings screen is started, so it stays set even if the
        // launch then fails.
        ScreenLockApplication.setLeaveFromExternalSetting(true);

        try {
            final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

            intent.setFlags(flags);
            context.startActivity(intent);
        } catch (final ActivityNotFoundException unused) {
            // Devices without a listener settings screen get a warning toast instead.
            AppUtils.showLongToast(context, context.getString(R.string.warning_not_support));
        }
    }

    /**
     * Coroutine body for the startup scan, written as a suspend lambda. It is an inner class, so
     * it reaches the service's fields and methods through SimiNLService.this.
     */
    @DebugMetadata(c = "com.welsaro.screenlock.SimiNLService$onListenerConnected$1", f = "SimiNLService.kt", l = {}, m = "invokeSuspend")
    final class ListenerConnectedTask extends SuspendLambda implements Function2<Object, Object, Object> {
        ListenerConnectedTask(final Continuation<? super ListenerConnectedTask> continuation) {
            super(2, (Continuation) continuation);
        }

        @Override
        public final Object invokeSuspend(final Object obj) {
            // Rethrows if the coroutine was resumed with a failure, before any work is done.
            kotlin.ResultKt.throwOnFailure(obj);
            try {
                final StatusBarNotification[] activeNotifications = SimiNLService.this.getActiveNotifications();
                // The flag is checked again here because the listener may have disconnected
                // between the launch and this run.
                if (SimiNLService.this.isConnected && activeNotifications != null && activeNotifications.length != 0) {
                    for (final StatusBarNotification statusBarNotification : activeNotifications) {
                        // Each notification has its own try block, so one failure does not stop
                        // the rest of the scan.
                        try {
                            Intrinsics.checkNotNullExpressionValue(statusBarNotification, "statusBarNotification");
                            SimiNLService.this.checkAndHideNotification(statusBarNotification);
                        } catch (Exception e) {
                            androidx.activity.DebugLog.log(SimiNLService.this.tag, "onListenerConnected checkAndHideNotification fail " + e.getMessage());
                        }
                    }
                }
                Unit anObject = Unit.INSTANCE;
                return anObject;
            } catch (final SecurityException e2) {
                androidx.activity.DebugLog.log(SimiNLService.this.tag, "onListenerConnected checkAndHideNotification fail " + e2.getMessage());
            }
            return Unit.INSTANCE;
        }

        @Override
        public final Object invoke(final Object receiver, final Object continuation) {
            // Builds a fresh task through create and runs it synchronously with unit as its input.
            ListenerConnectedTask task = (ListenerConnectedTask) (Object) create(receiver, (Continuation) continuation);
            Unit unit = Unit.INSTANCE;
            task.invokeSuspend(unit);
            return unit;
        }

        @Override
        public final Continuation<Unit> create(final Object receiver, final Continuation<?> continuation) {
            // Each call to create yields a new task, and the receiver is not kept.
            return (Continuation<Unit>) (Continuation) new ListenerConnectedTask((Continuation) continuation);
        }
    }
}
