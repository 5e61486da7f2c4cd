/*
 * Receives Firebase Cloud Messaging data messages and treats each one as a remote command.
 * onMessageReceived first resets the fields of the AdStateListener reached through AdManager, then
 * fills them from the data keys, matching key names without regard to case. It then drops the
 * message unless this build's version code 551, the app locale's language and the configured
 * country pass every filter the message set. A message that gets through runs the handler named by
 * its Action value: log icon or floating-menu usage, post a notification, refetch remote config,
 * or log a stored preference or the assist service state as a custom event. onNewToken only
 * records that a token arrived.
 */
package com.welsaro.messaging.firebase;

import ads.AdManager;

import modules.ModuleInitializer;
import modules.ModuleRegistry;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.DebugLog;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ForegroundService;
import com.welsaro.screenlock.MainActivity;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.SettingVariantActivity;
import com.welsaro.screenlock.assist.SLAssistService;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import config.ConfigMgr;

import logging.Logger;

import app.accessibility.RomPermissionUtils;
import app.accessibility.SharedPrefs;

import app.ui.AdStateListener;
import app.ui.ShortcutIconHelper;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LocaleHelper;
import app.util.BoomMenuLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no fields of its own; all parsed state lives on the AdStateListener, which every message
 * overwrites.
 */
public class FCMService extends FirebaseMessagingService {

    /**
     * Parsed fields are written onto the AdStateListener held by AdManager. This method clears
     * them first, so a field that is absent from this message is unset and does not filter it.
     */
    @Override
    @SuppressWarnings("CatchMayIgnoreException")
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // An empty or null payload, or no listener on AdManager, ends the method without touching
        // any state.
        Map<String, String> data = remoteMessage.getData();

        AdManager adManager = AdManager.getInstance();
        // The listener is cast to AdStateListener, so a listener of any other type throws
        // ClassCastException here.
        if (data != null && data.size() > 0 && adManager.listener != null) {
            AdStateListener stateListener = (AdStateListener) adManager.listener;
            // -1 and null mark a filter as unset, and the checks after the loop skip such fields;
            // a sent value of -1 therefore cannot be told apart from no value.
            stateListener.versionCodeEqual = -1;
            stateListener.versionCodeGreat = -1;
            stateListener.versionCodeLess = -1;
            stateListener.latestVersionCode = -1;
            stateListener.language = null;
            stateListener.action = null;
            stateListener.message = null;
            stateListener.countryIso = null;
            stateListener.arg = null;
            stateListener.argType = null;
            stateListener.arg2 = null;
            // Several notification branches below read AppUtils.appContext, so it is filled from
            // the application context if nothing has set it yet.
            if (AppUtils.appContext == null) {
                AppUtils.setAppContext(getApplicationContext());
            }
            // Only the language part of the app locale is kept, e.g. a locale of en-GB gives "en",
            // which later matches a Language value of "EN" because that check ignores case.
            final String locale = LocaleHelper.getAppLocale(FCMService.this).getLanguage();
            // Unknown keys are ignored; if two keys differ only in case and both carry values,
            // whichever the iterator returns last sets the field.
            Iterator<String> keyIterator = data.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (key.equalsIgnoreCase("VersionCodeEqual")) {
                    // The empty statement after the test does nothing, so a missing or empty value
                    // leaves the field at its reset value.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */;
                    else {
                        // A value such as "abc" or "5.1" throws NumberFormatException and leaves
                        // the field at -1, so a malformed number acts as no filter.
                        try {
                            String value = data.getOrDefault(key, null);
                            if (!TextUtils.isEmpty(value)) {
                                stateListener.versionCodeEqual = Integer.parseInt(value);
                            }
                        } catch (NumberFormatException e) {
                            // malformed numbers are ignored
                        }
                    }
                } else if (key.equalsIgnoreCase("VersionCodeGreat")) {
                    // VersionCodeGreat is a strict lower bound: a value of 550 lets this build
                    // (551) through, while 551 stops it.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */;
                    else {
                        String value = data.getOrDefault(key, null);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                stateListener.versionCodeGreat = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                // malformed numbers are ignored
                            }
                        }
                    }
                } else if (key.equalsIgnoreCase("VersionCodeLess")) {
                    // VersionCodeLess is a strict upper bound: 552 lets this build through, while
                    // 551 stops it.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */;
                    else {
                        String value = data.getOrDefault(key, null);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                stateListener.versionCodeLess = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                // malformed numbers are ignored
                            }
                        }
                    }
                } else if (key.equalsIgnoreCase("Language")) {
                    // Stored exactly as sent; it is compared later against the locale language,
                    // ignoring case.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */;
                    else stateListener.language = data.getOrDefault(key, null);
                } else if (key.equalsIgnoreCase("Action")) {
                    // Action selects the handler once the filters pass; a message with no Action
                    // does nothing after filtering.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */;
                    else stateListener.action = data.getOrDefault(key, null);
                } else if (key.equalsIgnoreCase("LatestVersionCode")) {
                    // Read only by the two new-version notification actions, which compare it with
                    // 551 and with the last value shown.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */;
                    else {
                        String value = data.getOrDefault(key, null);
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                stateListener.latestVersionCode = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                // malformed numbers are ignored
                            }
                        }
                    }
                } else if (key.equalsIgnoreCase("Message")) {
                    // Message supplies the body text for the show_message action.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */ ;
                    else stateListener.message = data.getOrDefault(key, null);
                } else if (key.equalsIgnoreCase("CountryIso")) {
                    // CountryIso is later tested with contains, so one string can list several
                    // codes.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */ ;
                    else stateListener.countryIso = data.getOrDefault(key, null);
                } else if (key.equalsIgnoreCase("Arg")) {
                    // Arg, ArgType and Arg2 are used only together, by log_setting2, as the
                    // preference key, the value type and the preference file name.
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */ ;
                    else stateListener.arg = data.getOrDefault(key, null);
                } else if (key.equalsIgnoreCase("ArgType")) {
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */ ;
                    else stateListener.argType = data.getOrDefault(key, null);
                } else if (key.equalsIgnoreCase("Arg2")) {
                    if (TextUtils.isEmpty(data.getOrDefault(key, null))) /* continue */ ;
                    else stateListener.arg2 = data.getOrDefault(key, null);
                }
            }
            // version code of this build
            final int VERSION_CODE = 551;
            // The filters run in this order, and any failure returns silently; e.g.
            // VersionCodeEqual 551 with VersionCodeLess 600 passes this build, while
            // VersionCodeEqual 550 ends here.
            if (stateListener.versionCodeEqual != -1 && VERSION_CODE != stateListener.versionCodeEqual) {
                return;
            }
            // Passes only when 551 is strictly greater than the sent value.
            if (stateListener.versionCodeGreat != -1 && VERSION_CODE <= stateListener.versionCodeGreat) {
                return;
            }
            if (stateListener.versionCodeLess != -1 && VERSION_CODE >= stateListener.versionCodeLess) {
                return;
            }
            // Without a Language filter every locale passes.
            if (!TextUtils.isEmpty(stateListener.language) && !stateListener.language.equalsIgnoreCase(locale)) {
                return;
            }
            // When the config has no value the fallback "default" is used, and it must then appear
            // in CountryIso; e.g. CountryIso "US,CA" matches a config value of "CA".
            final String v2_country_iso = ConfigMgr.getInstance().getConfigString("v2_country_iso",
                    "default");
            if (!TextUtils.isEmpty(stateListener.countryIso) && !stateListener.countryIso.contains(v2_country_iso)) {
                return;
            }
            // This check comes after all the filters, so a message without an Action returns only
            // once every filter has passed.
            if (TextUtils.isEmpty(stateListener.action)) {
                return;
            }
            // Reports each enabled shortcut icon and each integer entry in the AppWidget
            // preferences as an IconInfo; if none of these exist, it reports a single IconInfo(0)
            // of shortcut type 1 instead.
            if (stateListener.action.equalsIgnoreCase("log_icon_usage2")) {
                DebugLog.log("q1", "ACTION_ICON_USAGE");
                // counter holds the number of integer widget entries and decides only whether the
                // fallback report at the end runs.
                int counter = 0;
                boolean isIconUsageEnabled = AppSettings.getInstance().isIconUsageEnabled();
                if (isIconUsageEnabled) {
                    IconInfo iconInfo = ShortcutIconHelper.loadShortcutIcon(3);
                    String tag = app.compat.AppUtils.lastUserId;
                    // When the initializer is null the report is skipped, but the branch goes on
                    // to the remaining checks.
                    ModuleInitializer logger = ModuleRegistry.getInstance().initializer;
                    if (logger != null) {
                        logger.logIconSource(iconInfo);
                    }
                }
                boolean ENABLED_SECOND_ICON = AppSettings.getInstance().isSecondIconEnabled();
                if (ENABLED_SECOND_ICON) {
                    IconInfo iconInfo = ShortcutIconHelper.loadShortcutIcon(2);
                    String tag = app.compat.AppUtils.lastUserId;
                    ModuleInitializer logger = ModuleRegistry.getInstance().initializer;
                    if (logger != null) {
                        logger.logIconSource(iconInfo);
                    }
                }
                final String name = "AppWidget";
                SharedPreferences prefs = getSharedPreferences(name,
                        Context.MODE_PRIVATE);
                // Only Integer values become IconInfo objects, with shortcut type 11; entries of
                // other types are neither reported nor counted.
                Map<String, ?> map = prefs.getAll();
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    final Object obj = entry.getValue();
                    if (obj instanceof Integer) {
                        IconInfo iconInfo = new IconInfo((int) obj);
                        iconInfo.mShortcutType = 11;
                        String tag = app.compat.AppUtils.lastUserId;
                        ModuleInitializer logger = ModuleRegistry.getInstance().initializer;
                        if (logger != null) {
                            logger.logIconSource(iconInfo);
                        }
                        ++counter;
                    }
                }
                // Reached when nothing was reported, e.g. both icon settings off and an empty
                // AppWidget file, which gives counter 0.
                if (!isIconUsageEnabled && !ENABLED_SECOND_ICON && counter == 0) {
                    IconInfo iconInfo = new IconInfo(0);
                    iconInfo.mShortcutType = 1;
                    String tag = app.compat.AppUtils.lastUserId;
                    ModuleInitializer logger = ModuleRegistry.getInstance().initializer;
                    if (logger != null) {
                        logger.logIconSource(iconInfo);
                    }
                }
            } else if (stateListener.action.equalsIgnoreCase("log_boom_menu2")) {
                // hasItem and id record the first gesture found whose stored item has customId 16;
                // id then selects which menu's preferences createPrefs opens.
                boolean hasItem = false;
                long id = 0L;
                SharedPreferences prefs = getSharedPreferences("FloatingButtonAction",
                        Context.MODE_PRIVATE);
                {
                    // Each gesture is stored as a JSON string; an empty or missing string means no
                    // item, and fromJson is not called.
                    String jsonString = prefs.getString("doubleTap", "");
                    BoomMenuItem menuItem = TextUtils.isEmpty(jsonString) ? null : BoomMenuItem.fromJson(jsonString);
                    if (menuItem != null) {
                        // Only customId 16 counts as a match; a gesture item with any other id is
                        // ignored.
                        if (menuItem.customId == 16) {
                            hasItem = true;
                            id = 102L;
                        }
                    }
                }
                // Later checks run only while nothing has matched, so doubleTap takes priority and
                // its id is kept.
                if (!hasItem) {
                    String jsonString = prefs.getString("singleTap", "");
                    BoomMenuItem menuItem = TextUtils.isEmpty(jsonString) ? null : BoomMenuItem.fromJson(jsonString);
                    if (menuItem != null) {
                        if (menuItem.customId == 16) {
                            hasItem = true;
                            id = 100L;
                        }
                    }
                }
                if (!hasItem) {
                    String jsonString = prefs.getString("singleTap", "");
                    BoomMenuItem menuItem = TextUtils.isEmpty(jsonString) ? null : BoomMenuItem.fromJson(jsonString);
                    if (menuItem != null) {
                        if (menuItem.customId == 16) {
                            hasItem = true;
                            id = 101L;
                        }
                    }
                }
                // Usage is logged only for a matched menu whose preferences hold menuFirstLaunch
                // as false; a missing key reads as true, so logging is skipped.
                if (hasItem && !BoomMenuLayout.createPrefs(false, id).getBoolean("menuFirstLaunch", true)) {
                    {
                        SharedPrefs menuPrefs = BoomMenuLayout.createPrefs(false, id);
                        List<BoomMenuItem> menuItemList = new LinkedList<>();
                        String jsonList = "menuItems";
                        if (!TextUtils.isEmpty(jsonList)) {
                            // menuItems holds one JSON string per item; a missing set gives an
                            // empty HashSet, which leaves every slot a placeholder.
                            Set<String> set = menuPrefs.getStringSet(jsonList, new HashSet<>());
                            menuItemList.clear();
                            // The list is prefilled with 50 placeholders so that each stored item
                            // can replace the slot at its own position with set.
                            for (int i = 0; i < 50; i++) {
                                menuItemList.add(BoomMenuItem.createPlaceholder(i));
                            }
                            final Iterator<?> iterator = set.iterator();
                            while (iterator.hasNext()) {
                                String jsonString = (String) iterator.next();
                                if (!TextUtils.isEmpty(jsonString)) {
                                    BoomMenuItem buttonItem = BoomMenuItem.fromJson(jsonString);
                                    // Positions must lie in 0..49 for set to succeed; an item with
                                    // a negative position is dropped.
                                    int index = buttonItem.position;
                                    if (index >= 0) {
                                        menuItemList.set(index, buttonItem);
                                    }
                                }
                            }
                        }
                        // Only the first 9 slots are examined, in position order.
                        for (int index = 0; index < 9; index++) {
                            if (index < 0) {
                                throw new IndexOutOfBoundsException(android.support.v4.media.LogText.concatInt("index = ", index));
                            }
                            final BoomMenuItem buttonItem;
                            if (index >= menuItemList.size()) {
                                buttonItem = BoomMenuItem.createPlaceholder(index);
                            } else {
                                buttonItem = menuItemList.get(index);
                            }
                            // Only items of type 2 are reported, with their customId, and customId
                            // 17 is excluded; items of other types are skipped.
                            if (buttonItem.type == 2) {
                                int customId = buttonItem.customId;
                                if (customId != 17) {
                                    String tag = app.compat.AppUtils.lastUserId;
                                    ModuleInitializer logger = ModuleRegistry.getInstance().initializer;
                                    if (logger != null) {
                                        logger.logMenuUsage(customId);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (stateListener.action.equalsIgnoreCase("show_new_version_notify")) {
                // The whole branch is skipped when isFeatureLocked or isPaidVersion returns true.
                if (!AppSettings.getInstance().isFeatureLocked() &&
                        !AppSettings.getInstance().isPaidVersion()) {
                    // check state
                    if (stateListener.latestVersionCode == -1 ||
                            AppSettings.getInstance().prefs.getLong(
                                    "LastCheckVersionCode", 0L) == stateListener.latestVersionCode) {
                        return;
                    }
                    final int VERSION_CODE2 = 551;
                    // Example: LatestVersionCode 560 differs from the stored LastCheckVersionCode
                    // and exceeds 551, so the notification is posted and 560 is stored; a second
                    // message carrying 560 then returns at the check above.
                    if (stateListener.latestVersionCode <= VERSION_CODE2) {
                        return;
                    }
                    // step 1
                    Context appContext = AppUtils.appContext;
                    if (appContext != null) {
                        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // Notification channels exist only from API 26; an existing channel is
                            // left as is, so it is created only the first time.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (notificationManager.getNotificationChannel("notification_new_version") == null) {
                                    NotificationChannel channel = AppUtils.buildNotificationChannel("notification_new_version");
                                    notificationManager.createNotificationChannel(channel);
                                }
                            }
                            // step 2
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "notification_new_version");
                            // The title is the shortcut name from AppUtils and the body is a fixed
                            // string resource, so the message text plays no part here.
                            builder.setContentTitle(AppUtils.getShortcutName());
                            builder.setContentText(appContext.getString(R.string.msg_new_app_version));
                            // Records that this notification was built; each notification branch
                            // passes its own tag.
                            app.compat.AppUtils.logServiceAction(2, "n_12");
                            builder.setSmallIcon(R.drawable.ic_notification);
                            builder.setShowWhen(false);
                            builder.setAutoCancel(true);
                            // step 3
                            int requestCode = R.string.msg_new_app_version;
                            // The resource id above serves as both the PendingIntent request code
                            // and the notification id, so posting again replaces the earlier
                            // notification. The tap starts ForegroundService with the
                            // LAUNCH_PLAY_STORE action rather than an activity.
                            Intent intent = new Intent(appContext, ForegroundService.class);
                            intent.setAction("com.welsaro.screenlock.action.LAUNCH_PLAY_STORE");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pendingIntent;
                            // On API 26 and later getForegroundService builds the PendingIntent.
                            // Older versions use getService directly, and FLAG_CANCEL_CURRENT replaces
                            // any earlier PendingIntent with the same request code.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                pendingIntent = PendingIntent.getForegroundService(appContext, requestCode, intent,
                                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntent = PendingIntent.getService(appContext, requestCode,
                                        intent,
                                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            }
                            builder.setContentIntent(pendingIntent);
                            Notification notification = builder.build();
                            // setMiNotificationIcon receives the notification after build and
                            // before notify, so anything it changes is part of what gets posted.
                            RomPermissionUtils.setMiNotificationIcon(appContext, notification);
                            // step 4
                            notificationManager.notify(requestCode, notification);
                        }
                    }
                    // Stored even when no context or NotificationManager was available, so a later
                    // message with the same version does not try again.
                    AppSettings.getInstance().prefs.putLong("LastCheckVersionCode", stateListener.latestVersionCode);
                }
            } else if (stateListener.action.equalsIgnoreCase("show_new_icons_notify")) {
                // Uses the same guards and the same LastCheckVersionCode key as the new-version
                // branch, so once either notification is shown for a LatestVersionCode, the other
                // is suppressed for that value.
                if (!AppSettings.getInstance().isFeatureLocked() &&
                        !AppSettings.getInstance().isPaidVersion()) {
                    // check state
                    if (stateListener.latestVersionCode == -1 ||
                            AppSettings.getInstance().prefs.getLong(
                                    "LastCheckVersionCode", 0L) == stateListener.latestVersionCode) {
                        return;
                    }
                    final int VERSION_CODE2 = 551;
                    if (stateListener.latestVersionCode <= VERSION_CODE2) {
                        return;
                    }
                    // step 1
                    Context appContext = AppUtils.appContext;
                    if (appContext != null) {
                        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (notificationManager.getNotificationChannel("notification_new_version") == null) {
                                    NotificationChannel channel = AppUtils.buildNotificationChannel("notification_new_version");
                                    notificationManager.createNotificationChannel(channel);
                                }
                            }
                            // step 2
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "notification_new_version");
                            builder.setContentTitle(AppUtils.getShortcutName());
                            // Differs from the new-version notification only in its text, log tag
                            // and request code; both use the notification_new_version channel.
                            builder.setContentText(appContext.getString(R.string.msg_new_icons));
                            app.compat.AppUtils.logServiceAction(2, "n_8");
                            builder.setSmallIcon(R.drawable.ic_notification);
                            builder.setShowWhen(false);
                            builder.setAutoCancel(true);
                            // step 3
                            int requestCode = R.string.msg_new_icons;
                            Intent intent = new Intent(appContext, ForegroundService.class);
                            intent.setAction("com.welsaro.screenlock.action.LAUNCH_PLAY_STORE");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                pendingIntent = PendingIntent.getForegroundService(appContext, requestCode, intent,
                                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntent = PendingIntent.getService(appContext, requestCode,
                                        intent,
                                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            }
                            builder.setContentIntent(pendingIntent);
                            Notification notification = builder.build();
                            RomPermissionUtils.setMiNotificationIcon(appContext, notification);
                            // step 4
                            notificationManager.notify(requestCode, notification);
                        }
                    }
                    AppSettings.getInstance().prefs.putLong("LastCheckVersionCode", stateListener.latestVersionCode);
                }
            } else if (stateListener.action.equalsIgnoreCase("show_message")) {
                // The sent Message text becomes the notification body; without it nothing is
                // posted.
                String message = stateListener.message;
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                final Context appContext = AppUtils.appContext;
                if (appContext != null && !TextUtils.isEmpty(message)) {
                    NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    if (notificationManager == null) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationManager.getNotificationChannel("notification_information") == null) {
                            NotificationChannel channel = AppUtils.buildNotificationChannel("notification_information");
                            notificationManager.createNotificationChannel(channel);
                        }
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "notification_information");
                    builder.setContentTitle(AppUtils.getShortcutName());
                    builder.setContentText(message);
                    app.compat.AppUtils.logServiceAction(2, "n_11");
                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setShowWhen(false);
                    builder.setAutoCancel(true);
                    int requestCode = R.string.important_information_notify;
                    // A tap opens MainActivity, and the fixed important_information_notify id
                    // means each new message replaces the one shown before.
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCode, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pendingIntent);
                    Notification notification = builder.build();
                    RomPermissionUtils.setMiNotificationIcon(appContext, notification);
                    notificationManager.notify(requestCode, notification);
                }
            } else if (stateListener.action.equalsIgnoreCase("update_remote_config")) {
                // Passes null to fetchRemoteConfig and uses no parsed field other than Action.
                RemoteConfigMgr.fetchRemoteConfig(null);
            } else if (stateListener.action.equalsIgnoreCase("show_promote_paid_version")) {
                // Unlike the version branches, this one has no LastCheckVersionCode guard, so
                // every such message posts again and replaces the previous notification through
                // its fixed id.
                if (!AppSettings.getInstance().isFeatureLocked() &&
                        !AppSettings.getInstance().isPaidVersion()) {
                    // step 1
                    final Context appContext = AppUtils.appContext;
                    {
                        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        if (notificationManager == null) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (notificationManager.getNotificationChannel("notification_information") == null) {
                                NotificationChannel channel = AppUtils.buildNotificationChannel("notification_information");
                                notificationManager.createNotificationChannel(channel);
                            }
                        }
                        // step 2
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "notification_information");
                        builder.setContentTitle(appContext.getString(R.string.msg_promote_paid_version_title));
                        builder.setContentText(appContext.getString(R.string.click_to_check_detail_information));
                        app.compat.AppUtils.logServiceAction(2, "n_10");
                        builder.setSmallIcon(R.drawable.ic_notification);
                        // The launcher bitmap is decoded from resources on each post and used as
                        // the large icon.
                        builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                                R.drawable.ic_launcher));
                        builder.setShowWhen(false);
                        builder.setAutoCancel(true);
                        // step 3
                        int requestCode = R.string.msg_promote_paid_version_title;
                        int mode = SettingsActivity.CLASS_INIT;
                        Intent intent;
                        {
                            intent = new Intent(appContext, SettingVariantActivity.class);
                            intent.putExtra("show_paid_version_promote", true);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCode, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        builder.setContentIntent(pendingIntent);
                        Notification notification = builder.build();
                        RomPermissionUtils.setMiNotificationIcon(appContext, notification);
                        // step 4
                        notificationManager.notify(requestCode, notification);
                    }
                }
            } else if (stateListener.action.equalsIgnoreCase("log_setting2")) {
                // Reads one value under key Arg from the preference file named by Arg2 and logs it
                // as a custom event named after the key; all three fields must be non-empty.
                if ((!TextUtils.isEmpty(stateListener.arg)) && !TextUtils.isEmpty(stateListener.arg2) &&
                        !TextUtils.isEmpty(stateListener.argType)) {
                    SharedPreferences prefs = getSharedPreferences(stateListener.arg2,
                            Context.MODE_PRIVATE);
                    // A stored value of a different type makes the getter throw
                    // ClassCastException, which the catch swallows so nothing is logged; an
                    // unknown ArgType logs nothing either. A missing key logs its default: false,
                    // "empty" or -1.
                    try {
                        if ("BOOLEAN".equalsIgnoreCase(stateListener.argType)) {
                            boolean value = prefs.getBoolean(stateListener.arg,
                                    false);
                            app.compat.AppUtils.logCustomEvent(stateListener.arg, String.valueOf(value));
                        } else if ("STRING".equalsIgnoreCase(stateListener.argType)) {
                            String value = prefs.getString(stateListener.arg, "empty");
                            app.compat.AppUtils.logCustomEvent(stateListener.arg, value);
                        } else if ("LONG".equalsIgnoreCase(stateListener.argType)) {
                            long value = prefs.getLong(stateListener.arg, -1);
                            app.compat.AppUtils.logCustomEvent(stateListener.arg, String.valueOf(value));
                        } else if ("INT".equalsIgnoreCase(stateListener.argType)) {
                            int value = prefs.getInt(stateListener.arg, -1);
                            app.compat.AppUtils.logCustomEvent(stateListener.arg, String.valueOf(value));
                        } else if ("FLOAT".equalsIgnoreCase(stateListener.argType)) {
                            float value = prefs.getFloat(stateListener.arg, -1);
                            app.compat.AppUtils.logCustomEvent(stateListener.arg, String.valueOf(value));
                        }
                    } catch (Exception ignore) {
                    }
                }
            } else if (stateListener.action.equalsIgnoreCase("log_assistant")) {
                // Always logs one event named log_assistant whose value is the result of
                // isServiceEnabled.
                if (SLAssistService.isServiceEnabled()) {
                    app.compat.AppUtils.logCustomEvent("log_assistant", String.valueOf(true));
                } else {
                    app.compat.AppUtils.logCustomEvent("log_assistant", String.valueOf(false));
                }
            }
        }
    }

    /**
     * Firebase calls this when the registration token changes; here only the event is logged, and
     * the token is neither stored nor passed on.
     */
    @Override
    public final void onNewToken(String s) {
        // the token itself is not written to the log
        Logger.getInstance().log("FCMService", "onNewToken()");
    }
}
