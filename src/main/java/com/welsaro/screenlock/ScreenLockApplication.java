/*
 * Sets up each process of the app. On attach, it wraps the base context with the locale helper and
 * publishes it through AppUtils. On Android 9 and later, once the UiFirstLaunch flag is false, it
 * gives each secondary process its own WebView data directory and repairs that process's WebView
 * lock file. onCreate treats the process as the main one only if an entry with its pid and the
 * package name is found among running processes, then sets up the event module, ads (main process
 * only), config, connectivity mode and statistics singletons and records user properties. A static
 * ActivityTracker, registered only in the main process, feeds the static foreground and background
 * queries.
 */
package com.welsaro.screenlock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.activity.DebugLog;

import com.welsaro.floatingbutton.R;

import ads.AdInitializer;
import ads.AdManager;
import adsimpl.DefaultAdInitializer;
import base.BaseApplication;
import broadcast.LocalBroadcastHelper;
import config.ConfigMgr;
import config.ConfigProvider;
import configimpl.DefaultAnalyticsInitializer;
import connectivity.ConnectivityListener;
import connectivity.ConnectivityMonitor;
import debug.LogHelper;
import logging.ErrorLogger;
import logging.Logger;
import analytics.events.FirebaseEventLogger;
import modules.ModuleInitializer;
import modules.ModuleRegistry;
import com.google.android.play.core.splitcompat.SplitCompat;
import app.accessibility.ScreenUtils;
import statistics.StatisticsInitializer;
import statistics.StatisticsManager;
import crashlytics.CrashlyticsLogger;
import app.ui.AdStateListener;
import app.ui.BaseActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LocaleHelper;
import app.util.QuickSettings;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileLock;
import java.util.List;

public class ScreenLockApplication extends BaseApplication
{
	/**
	 * Last orientation read from ScreenUtils; set in onCreate and refreshed on each configuration
	 * change before being broadcast.
	 */
	public int mOrientation;

	/**
	 * Single shared tracker; in processes where it is never registered its count stays 0, so
	 * isAppInBackground returns true there.
	 */
	public static final ActivityTracker activityTracker = new ActivityTracker();

	public static final class ActivityTracker implements Application.ActivityLifecycleCallbacks
	{
		/**
		 * Screen name of the resumed activity, "unknown" for activities that aren't a
		 * BaseActivity, and empty from a pause until the next resume.
		 */
		public String foregroundActName;
		/**
		 * Local class name of the last resumed activity; because onActivityPaused clears it, every
		 * resume, even of the same activity, passes the name check in onActivityResumed.
		 */
		public String lastActivityName;
		/**
		 * Started-but-not-stopped activities: A starts (1), B starts (2), A stops (1); only 0
		 * means no activity is started.
		 */
		public int startedCount;

		@Override
		public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
		}

		@Override
		public final void onActivityStarted(Activity activity)
		{
			startedCount++;
		}

		@Override
		public final void onActivityResumed(Activity activity)
		{
			if (activity instanceof BaseActivity)
			{
				foregroundActName = ((BaseActivity) activity).getScreenName();
			}
			else
			{
				foregroundActName = "unknown";
			}

			// Before the first resume lastActivityName is null, and equalsIgnoreCase(null) returns
			// false, so the first resume always enters this block.
			if (!activity.getLocalClassName().equalsIgnoreCase(lastActivityName))
			{
				lastActivityName = activity.getLocalClassName();

				// When the resumed activity is that browser class, a local broadcast with the open
				// action goes out through the app context so registered receivers can react.
				if (lastActivityName.equalsIgnoreCase("com.mopub.common.MoPubBrowser"))
				{
					Intent fullScreenAdSpaceActivityIntent = new Intent();
					fullScreenAdSpaceActivityIntent.setAction("com.welsaro.screenlock.AdMobAdSpaceView.action.OPEN_MOPUB");

					LocalBroadcastHelper.getInstance(AppUtils.appContext).sendBroadcast(fullScreenAdSpaceActivityIntent);
				}
			}
		}

		@Override
		public final void onActivityPaused(Activity activity)
		{
			// Clearing both fields makes getForegroundActName return an empty string while nothing
			// is resumed.
			foregroundActName = "";
			lastActivityName = "";
		}

		@Override
		public final void onActivityStopped(Activity activity)
		{
			startedCount--;
		}

		@Override
		public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
		}

		@Override
		public final void onActivityDestroyed(Activity activity)
		{
		}
	}

	/**
	 * Returns null before the first resume and in processes where the tracker isn't registered.
	 */
	public static String getForegroundActName()
	{
		return activityTracker.foregroundActName;
	}

	public static boolean isAppInBackground()
	{
		return activityTracker.startedCount == 0;
	}

	/**
	 * Reads the FromExternalPage flag from the QuickSettings prefs, false if never written;
	 * setLeaveFromExternalSetting writes the same key.
	 */
	public static boolean isIsLeaveFromExternalSetting()
	{
		return QuickSettings.getInstance().prefs.getBoolean("FromExternalPage", false);
	}

	public static void setLeaveFromExternalSetting(boolean isLeaveFromExternalSetting)
	{
		QuickSettings.getInstance().prefs.putBoolean("FromExternalPage", isLeaveFromExternalSetting);
	}

	@Override
	public final void attachBaseContext(Context base)
	{
		// The locale-wrapped context goes to super and to AppUtils, so AppUtils holds wrapped
		// resources from the start of the process.
		Context appContext = LocaleHelper.wrapContext(base);

		super.attachBaseContext(appContext);

		AppUtils.setAppContext(appContext);

		// Runs only on API 28 and later, where getProcessName and setDataDirectorySuffix exist,
		// and only once the UiFirstLaunch flag has been stored as false; while it is missing it
		// defaults to true and this block is skipped.
		if (Build.VERSION.SDK_INT >= 28 && !AppSettings.getInstance().prefs.getBoolean("UiFirstLaunch", true))
		{
			String pkgName = getPackageName();
			String processName = getProcessName();
			try
			{
				// The main process, whose name equals the package name, keeps the default WebView
				// directory.
				if (!pkgName.equals(processName))
				{
					// Each secondary process gets its own WebView data directory
					if (TextUtils.isEmpty(processName))
					{
						processName = "simi";
					}

					// The suffix has to be set before any WebView is used in this process;
					// recreateWebViewLockFile builds the lock file path from the same name.
					WebView.setDataDirectorySuffix(processName);

					recreateWebViewLockFile(this, processName);
				}
			}
			catch (Exception e)
			{
				StringBuilder errorMsg = new StringBuilder("initPieWebView ");
				ErrorLogger.logException(e, errorMsg, "ScreenLockApplication");
			}
		}
		// Runs whether or not the WebView step ran or failed.
		SplitCompat.install(this);
	}

	@Override
	public String getSystemServiceName(Class<?> serviceClass)
	{
		String serviceName = super.getSystemServiceName(serviceClass);

		// From API 24, if the platform returns no name for UserManager, the user service name is
		// returned so a class-based lookup of UserManager still resolves.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && serviceName == null && UserManager.class.equals(serviceClass))
		{
			return Context.USER_SERVICE;
		}

		return serviceName;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Re-reads orientation and rewraps the context so AppUtils follows the new configuration,
		// then broadcasts the orientation under the boom_menu_orientation extra.
		mOrientation = ScreenUtils.getOrientation(ScreenLockApplication.this);

		AppUtils.setAppContext(LocaleHelper.wrapContext(this));

		Intent orientationIntent = new Intent("com.welsaro.floatingbutton.FloatingShortcutService.action.UPDATE_ORIENTATION");
		orientationIntent.putExtra("boom_menu_orientation", mOrientation);
		LocalBroadcastHelper.getInstance(AppUtils.appContext).sendBroadcast(orientationIntent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		final Context appContext = getApplicationContext();
		AppUtils.setAppContext(appContext);

		mOrientation = ScreenUtils.getOrientation(ScreenLockApplication.this);

		// Only a process found running under a different name counts as a background process
		boolean isBackgroundProcess = false;
		if (appContext != null)
		{
			ActivityManager am = ((ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE));
			if (null != am)
			{
				int pid = android.os.Process.myPid();
				try
				{
					boolean isMainProcessFound = false;
					List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
					if (runningAppProcesses != null && runningAppProcesses.size() > 0)
					{
						for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses())
						{
							String processName = appProcess.processName;
							// A match needs both this pid and the package name; a null or empty
							// list, or no match, marks the process as background, while any
							// exception leaves it false.
							if (pid == appProcess.pid && processName.equalsIgnoreCase(appContext.getPackageName()))
							{
								isMainProcessFound = true;
								break;
							}
						}
					}
					isBackgroundProcess = !isMainProcessFound;
				}
				catch (Exception ignored)
				{
				}
			}
		}

		// Version info handed to the event module when it is created.
		Bundle appInfoBundle = new Bundle();
		appInfoBundle.putString("version_name", "6.3");
		appInfoBundle.putLong("version_code", 551L);

		ModuleRegistry moduleRegistry = ModuleRegistry.getInstance();
		// The event module is created reflectively only if the registry has none; on instantiation
		// failure the error is logged and null is stored.
		if (moduleRegistry.initializer == null)
		{
			ModuleInitializer moduleInitializer = null;
			try
			{
				moduleInitializer = FirebaseEventLogger.class.newInstance();
				moduleInitializer.initialize(appContext, appInfoBundle);
			}
			catch (InstantiationException e)
			{
				Logger.getInstance().log("a", "init InstantiationException " + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				Logger.getInstance().log("a", "init IllegalAccessException " + e.getMessage());
			}
			moduleRegistry.initializer = moduleInitializer;
		}

		if (!isBackgroundProcess)
		{
			AdManager adManager = AdManager.getInstance();
			AdStateListener adStateListener = new AdStateListener();
			// Ads are set up only in the main process and only while the manager isn't
			// initialized; initialized becomes true only if the instance was created, yet the
			// listener is attached either way.
			if (appContext != null && !adManager.initialized)
			{
				AdInitializer adInitializer = null;
				try
				{
					adInitializer = DefaultAdInitializer.class.newInstance();
					adInitializer.init(appContext);
				}
				catch (InstantiationException e)
				{
					Logger.getInstance().log("a", "init InstantiationException " + e.getMessage());
				}
				catch (IllegalAccessException e)
				{
					Logger.getInstance().log("a", "init IllegalAccessException " + e.getMessage());
				}
				adManager.initializer = adInitializer;
				if (adInitializer != null)
				{
					adManager.initialized = true;
				}
				adManager.listener = adStateListener;
			}

			// Starts the initializer whenever the manager is initialized, including when it had
			// been set up before this call.
			AdManager currentAdManager = AdManager.getInstance();
			if (currentAdManager.initialized)
			{
				currentAdManager.initializer.start();
			}
		}

		ConfigMgr config = ConfigMgr.getInstance();
		// Provider and flag are written under the ConfigMgr lock; if init throws after the
		// instance exists, the instance is still stored and marked initialized, since only a null
		// provider leaves the flag false.
		synchronized (config)
		{
			ConfigProvider configProvider = null;
			try
			{
				configProvider = DefaultAnalyticsInitializer.class.newInstance();
				new Bundle().putString("channel", "Google Play");
				configProvider.init(appContext);
			}
			catch (InstantiationException e)
			{
				Logger.getInstance().log("a", "init InstantiationException " + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				Logger.getInstance().log("a", "init IllegalAccessException " + e.getMessage());
			}
			catch (Exception e)
			{
				Logger.getInstance().log("a", "init Exception " + e.getMessage());
			}
			config.provider = configProvider;
			if (configProvider != null)
			{
				config.initialized = true;
			}
		}

		ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.getInstance();
		// An existing listener is only logged; otherwise the monitor's mode is set to 1 and no
		// listener is created here.
		if (connectivityMonitor.listener != null)
		{
			LogHelper.print("c", "init location manager is initiated");
		}
		else
		{
			connectivityMonitor.mode = 1;
		}

		StatisticsManager statisticsManager = StatisticsManager.getInstance();
		// Same pattern as ads: created reflectively only while not initialized, flushed, and
		// marked initialized only when the instance exists.
		if (appContext != null && !statisticsManager.initialized)
		{
			StatisticsInitializer statisticsInitializer = null;
			try
			{
				statisticsInitializer = CrashlyticsLogger.class.newInstance();
				statisticsInitializer.flush();
			}
			catch (InstantiationException e)
			{
				Logger.getInstance().log("a", "init InstantiationException " + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				Logger.getInstance().log("a", "init IllegalAccessException " + e.getMessage());
			}
			statisticsManager.initializer = statisticsInitializer;
			if (statisticsInitializer != null)
			{
				statisticsManager.initialized = true;
			}
		}

		// These properties are set on each onCreate, even if the statistics initializer could not
		// be created.
		StatisticsManager.getInstance().setProperty("channel", "Google Play free");
		// Joins the ISO3 language and country with an underscore, e.g. eng and USA give eng_USA.
		StatisticsManager.getInstance().setProperty("language_iso3", AppUtils.getIso3Language() + "_" + AppUtils.getIso3Country());
		StatisticsManager.getInstance().setProperty("language_res", appContext.getString(R.string.resource_language));
		StatisticsManager.getInstance().setProperty("install_days", String.valueOf(AppUtils.getDaysSinceInstall()));
		StatisticsManager.getInstance().setProperty("sub_state", String.valueOf(AppSettings.getInstance().getSubState()));
		StatisticsManager.getInstance().setProperty("premium_purchase_state", String.valueOf(AppSettings.getInstance().getPremiumPurchaseState()));

		// Initialise UserManager with the application context through reflection
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
		{
			try
			{
				// On API 23 and below, looks up the static UserManager.get(Context) and calls it
				// with the application context; any failure, including a missing method, is
				// ignored.
				Method get_method = UserManager.class.getMethod("get", Context.class);
				get_method.setAccessible(true);
				get_method.invoke(null, appContext);
			}
			catch (Exception ignored)
			{
			}
		}

		if (!isBackgroundProcess)
		{
			// Registered only in the main process, so the foreground and background queries
			// reflect activities only there.
			registerActivityLifecycleCallbacks(activityTracker);
		}

		if (!isBackgroundProcess)
		{
			// The notification is shown only when the feature is enabled and a notification for
			// that string isn't already reported active.
			if (AppUtils.isKeepScreenOnEnabled() && !AppUtils.isNotificationActive(R.string.click_to_turn_off_feature))
			{
				AppUtils.showKeepScreenOnNotification();
			}
		}
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();

		ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.getInstance();
		// Stops and clears the connectivity listener under the monitor's lock so no other holder
		// of that lock sees a stopped listener still set.
		synchronized (connectivityMonitor)
		{
			ConnectivityListener listener = connectivityMonitor.listener;
			if (listener != null)
			{
				listener.stop();
				connectivityMonitor.listener = null;
			}
		}

		ConfigMgr.getInstance().release();
	}

	@TargetApi(28)
	public static void recreateWebViewLockFile(Context context, String processName)
	{
		DebugLog.log("ScreenLockApplication", "tryLockOrRecreateFile +");
		String fileName = "/webview_data.lock";

		// Example: for process name svc the file is dataDir/app_webviewsvc/webview_data.lock.
		String lockFileDir = context.getDataDir().getAbsolutePath() + "/app_webview" + processName + fileName;

		File file = new File(lockFileDir);
		// If the file doesn't exist, nothing is locked, deleted or created.
		if (file.exists())
		{
			boolean tryLockSuccess = false;
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
			{
				//Lock it up.
				// tryLock returns null while another process holds the lock. If the lock is
				// obtained, the file is left in place. Otherwise, including when locking throws,
				// the file is deleted and recreated empty.
				FileLock fileLock = raf.getChannel().tryLock();
				if (fileLock != null)
				{
					//Release it.
					fileLock.close();
					// Set only when tryLock returned a lock; closing it releases the lock before
					// the file is closed.
					tryLockSuccess = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			boolean isDeleteWebViewLockFileSuccess = false;
			try
			{
				if (!tryLockSuccess)
				{
					// Deletion runs only when the lock wasn't obtained; a failed delete leaves the
					// file in place and skips recreation.
					isDeleteWebViewLockFileSuccess = file.delete();
				}
			}
			catch (Exception ignored)
			{
			}

			try
			{
				// Recreate the lock file after deleting it
				if (isDeleteWebViewLockFileSuccess && !file.exists())
				{
					file.createNewFile();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		DebugLog.log("ScreenLockApplication", "tryLockOrRecreateFile -");
	}
}
