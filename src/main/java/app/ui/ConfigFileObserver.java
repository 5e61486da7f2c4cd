/*
 * Watches one file for a finished write or a file moved in, and on each such event with a usable
 * name opens that file. The service's pending runnable is cancelled and its screenshot watchers
 * are stopped first. The full path is then built from AppSettings.dataDir, "/" and the event's
 * name, and handed with the directory to MediaBrowserResultActivity.openImage.
 */
package app.ui;

import android.os.FileObserver;
import android.text.TextUtils;

import com.welsaro.screenlock.AppAccessibilityService;

import java.io.File;

import logging.ErrorLogger;
import app.util.AppSettings;
import app.util.AppUtils;

public final class ConfigFileObserver
        extends FileObserver
{
    public final AppAccessibilityService service;

    public ConfigFileObserver(AppAccessibilityService service, final File file) {
        // Only these two event kinds are requested, so the mask test in onEvent rejects nothing
        // the kernel delivers.
        super(file, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.service = service;
    }

    @Override
    public final void onEvent(int event, String path) {
        if (TextUtils.isEmpty(path))
            return;
        // The check matches ".pending" anywhere in the name, not only as a suffix.
        if (path.contains(".pending"))
            return;

        if ((event & (FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO)) != 0) {
            int code = AppAccessibilityService.DEFAULT_CODE;
            AppAccessibilityService app_service = service;
            app_service.removePendingRunnable();
            app_service.stopScreenshotWatchers();
            String dir = AppSettings.dataDir;
            String filePath = !TextUtils.isEmpty(path) ? ErrorLogger.concat(dir, "/", path) : "";
            MediaBrowserResultActivity.openImage(AppUtils.appContext, dir, filePath);

        }
    }
}
