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

import app.eventloop.c0_2;
import app.eventloop.o_2;
import app.eventloop.t_2;
import app.eventloop.x0_2;

import kotlin.NoWhenBranchMatchedException;

import app.camera.b0_2;

import app.compat.b1_2;

import app.util.AppUtils;
import app.util.LocaleHelper;

import v0.u_2;

import database.cursor.p_2;

import zb.m_2;
import zb.n_2;

/**
 * Notification listener that snoozes matching notifications. It only acts on API 26 and above; on
 * older releases every callback returns right after the super call.
 */
public final class SimiNLService extends NotificationListenerService {
    public static final int NONE;

    static {
        NONE = 0;
    }

    public final String tag = n_2.a(SimiNLService.class).b();
    public boolean isConnected;

    /**
     * Snoozes the notification in two cases: it comes from this app's own process and carries
     * "hide_notification" set to true, or it comes from another app and fc.d_2.Z accepts its title
     * against the app name.
     */
    public final void checkAndHideNotification(final StatusBarNotification statusBarNotification) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final String appName = AppUtils.getAppName();
        zb.h_2.d(appName, "getAppName()");
        final Bundle bundle = statusBarNotification.getNotification().extras;
        zb.h_2.d(bundle, "statusBarNotification.notification.extras");
        // The posting app's info comes from the "android.appInfo" extra. The typed overload is
        // used from TIRAMISU on. If the extra is absent, nothing is snoozed.
        final ApplicationInfo applicationInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? bundle.getParcelable("android.appInfo", ApplicationInfo.class)
                : (ApplicationInfo) bundle.getParcelable("android.appInfo");
        // getString returns the "" default when the title is stored as a non-String CharSequence,
        // so an empty result falls back to getCharSequence.
        String str = bundle.getString(Notification.EXTRA_TITLE, "");
        zb.h_2.d(str, "bundle.getString(\"android.title\", \"\")");

        if (TextUtils.isEmpty(str)) {
            str = bundle.getCharSequence(Notification.EXTRA_TITLE, "").toString();
        }
        boolean z = false;
        if (applicationInfo != null) {
            // The app's own notifications are decided by their explicit flag, never by title.
            if (!zb.h_2.a("com.welsaro.floatingbutton", applicationInfo.processName)) {
                boolean matchesAppName = fc.d_2.Z(str, appName, true);
                if (matchesAppName) {
                    z = true;
                }
            } else {
                z = bundle.getBoolean("hide_notification", false);
            }
            if (z) {
                // 999999999999 ms is about 11574 days (roughly 31.7 years), so the snooze is
                // effectively permanent.
                snoozeNotification(statusBarNotification.getKey(), 999999999999L);
            }
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The locale wrapper must be applied before the super call so the service's resources
        // follow the app locale.
        super.attachBaseContext(LocaleHelper.wrapContext(base));

        // The shared application context is filled here if still unset, and onCreate repeats the
        // check. The static helpers below need it to be non-null.
        if (AppUtils.appContext == null) {
            if (getBaseContext() != null) {
                AppUtils.setAppContext(getApplicationContext());
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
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
        // The snapshot task reads this flag once before hiding anything.
        this.isConnected = true;
        // Launches the check of the active notifications as a coroutine on the dispatcher
        kotlinx.coroutines.scheduling.b_2 dispatcher = c0_2.b;
        sb.f_2 launchContext = dispatcher;
        ListenerConnectedTask task = new ListenerConnectedTask(null);
        sb.g_2 emptyContext = sb.g_2.p;
        Boolean initial = Boolean.FALSE;
        gc.p_2 copyableCheck = gc.p_2.p;
        emptyContext.P(initial, copyableCheck);
        boolean hasCopyableElements = (Boolean) dispatcher.P(initial, copyableCheck);
        if (hasCopyableElements) {
            m_2 contextRef = new m_2<>();
            contextRef.p = launchContext;
            new o_2(contextRef);
            if (hasCopyableElements) {
                contextRef.p = ((sb.f_2) contextRef.p).P(emptyContext, gc.n_2.p);
            }
            launchContext = (sb.f_2) contextRef.p;
            emptyContext.V(launchContext);
        }
        kotlinx.coroutines.scheduling.c_2 defaultDispatcher = c0_2.a;
        sb.f_2 coroutineContext = launchContext != defaultDispatcher && launchContext.a(sb.e_2.a_2.p) == null
                ? launchContext.V(defaultDispatcher) : launchContext;
        gc.a_2 coroutine = new x0_2(coroutineContext, true);
        int startMode = b0_2.b(1);
        pb.f_2 unit = pb.f_2.a;
        // Any start mode outside 0 to 3 throws, and mode 1 starts nothing here.
        if (startMode != 0) {
            if (startMode != 1) {
                if (startMode != 2) {
                    if (startMode != 3) {
                        throw new NoWhenBranchMatchedException();
                    }
                    // Mode 3 runs the task directly on this thread under the coroutine's context
                    // and always restores the previous state. A failure completes the coroutine
                    // with the error and is swallowed.
                    try {
                        sb.f_2 context = coroutine.q;
                        Object oldState = kotlinx.coroutines.internal.p_2.b(context, null);
                        try {
                            zb.p_2.a(task);
                            task.b(coroutine, coroutine);
                        } finally {
                            kotlinx.coroutines.internal.p_2.a(context, oldState);
                        }
                    } catch (Throwable e) {
                        coroutine.e(androidx.activity.q_2.k(e));
                        return;
                    }
                    // A suspended result leaves completion to whoever resumes the coroutine.
                    if ((Object) unit != tb.a_2.COROUTINE_SUSPENDED) {
                        coroutine.e(unit);
                    }
                } else {
                    b1_2.p(task.g(coroutine, coroutine)).e(unit);
                }
            }
        } else {
            try {
                androidx.activity.q_2.p(b1_2.p(task.g(coroutine, coroutine)), unit, null);
            } catch (Throwable e) {
                coroutine.e(androidx.activity.q_2.k(e));
                throw e;
            }
        }
    }

    @Override
    public final void onListenerDisconnected() {
        super.onListenerDisconnected();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // A snapshot task already past its flag check keeps hiding notifications after this.
        this.isConnected = false;
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification statusBarNotification) {
        // The version is read first, but the super call still runs on every release.
        final boolean z = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        super.onNotificationPosted(statusBarNotification);
        if (z) {
            return;
        }

        // Errors are logged and not rethrown, so one bad notification cannot stop the listener.
        if (statusBarNotification != null) {
            try {
                checkAndHideNotification(statusBarNotification);
            } catch (Exception e) {
                String TAG = tag;
                final StringBuilder sb = new StringBuilder();
                sb.append("onNotificationPosted ");
                sb.append(e.getLocalizedMessage());
                androidx.activity.p_2.t(TAG, sb.toString());
            }
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        super.onNotificationRemoved(statusBarNotification);
    }

    /**
     * Requires AppUtils.appContext to be set. Returns true when this package name appears in
     * u_2.b's result.
     */
    public static final boolean isNotificationListenerEnabled() {
        return u_2.b(AppUtils.appContext).contains(AppUtils.appContext.getPackageName());
    }

    /**
     * The flag is set before launching the settings screen. NEW_TASK is required because the
     * application context is not an activity. Devices without this screen get a toast instead.
     */
    public static final void openListenerSettings() {
        final Context context = AppUtils.appContext;
        ScreenLockApplication.setLeaveFromExternalSetting(true);

        try {
            final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

            intent.setFlags(flags);
            context.startActivity(intent);
        } catch (final ActivityNotFoundException unused) {
            AppUtils.showLongToast(context, context.getString(R.string.warning_not_support));
        }
    }

    /**
     * On connect, scans the active notifications once and applies the same hide rules. It always
     * returns unit. Each failing notification is logged and skipped, and a SecurityException from
     * fetching the list is logged too.
     */
    @ub.e_2(c = "com.welsaro.screenlock.SimiNLService$onListenerConnected$1", f = "SimiNLService.kt", l = {}, m = "invokeSuspend")
    final class ListenerConnectedTask extends ub.g_2 implements p_2 {
        ListenerConnectedTask(final sb.d_2<? super ListenerConnectedTask> continuation) {
            super(continuation);
        }

        @Override
        public final Object c(final Object obj) {
            androidx.activity.q_2.s(obj);
            try {
                final StatusBarNotification[] activeNotifications = SimiNLService.this.getActiveNotifications();
                if (SimiNLService.this.isConnected && activeNotifications != null && activeNotifications.length != 0) {
                    for (final StatusBarNotification statusBarNotification : activeNotifications) {
                        try {
                            zb.h_2.d(statusBarNotification, "statusBarNotification");
                            SimiNLService.this.checkAndHideNotification(statusBarNotification);
                        } catch (Exception e) {
                            androidx.activity.p_2.t(SimiNLService.this.tag, "onListenerConnected checkAndHideNotification fail " + e.getMessage());
                        }
                    }
                }
                pb.f_2 anObject = pb.f_2.a;
                return anObject;
            } catch (final SecurityException e2) {
                androidx.activity.p_2.t(SimiNLService.this.tag, "onListenerConnected checkAndHideNotification fail " + e2.getMessage());
            }
            return pb.f_2.a;
        }

        @Override
        public final Object b(final Object receiver, final Object continuation) {
            // Builds a fresh task through g and runs it synchronously with unit as its input.
            ListenerConnectedTask task = (ListenerConnectedTask) (Object) g((t_2) receiver, (sb.d_2) continuation);
            pb.f_2 unit = pb.f_2.a;
            task.c(unit);
            return unit;
        }

        // The receiver is ignored, and each call returns a new task bound to the continuation.
        public final sb.d_2<pb.f_2> g(final Object receiver, final sb.d_2<?> continuation) {
            return (sb.d_2<pb.f_2>) (sb.d_2) new ListenerConnectedTask((sb.d_2) continuation);
        }
    }
}
