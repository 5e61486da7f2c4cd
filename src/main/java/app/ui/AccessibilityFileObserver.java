/*
 * Watches one directory for files that were closed after writing or moved in, and opens each such
 * file as an image. On a matching event it first cancels the service's pending runnable and stops
 * its screenshot watchers. It then builds the file's path from the screenshot folder setting and
 * hands it to MediaBrowserResultActivity.
 */
package app.ui;

import android.os.FileObserver;
import android.text.TextUtils;

import com.welsaro.screenlock.AppAccessibilityService;

import logging.ErrorLogger;
import app.util.AppSettings;
import app.util.AppUtils;

import java.io.File;

public final class AccessibilityFileObserver extends FileObserver {

    public final AppAccessibilityService service;

    public AccessibilityFileObserver(AppAccessibilityService service, File directory) {
        // Only CLOSE_WRITE and MOVED_TO are delivered, so a file is reported once it is complete,
        // not while bytes are still being written.
        super(directory, CLOSE_WRITE | MOVED_TO);
        this.service = service;
    }

    @Override
    public void onEvent(int event, String path) {
        if (TextUtils.isEmpty(path))
            return;

        // Names containing ".pending" are skipped, as they mark entries still being written.
        if (path.contains(".pending"))
            return;

        if ((event & (CLOSE_WRITE | MOVED_TO)) != 0) {
            service.removePendingRunnable();
            service.stopScreenshotWatchers();

            // The path joins AppSettings.screenshotFolder, not the watched directory, with the
            // event name, so both must refer to the same folder for the opened file to exist.
            final String folder = AppSettings.screenshotFolder;
            final String filePath = !TextUtils.isEmpty(path) ? ErrorLogger.concat(folder, "/", path) : "";
            MediaBrowserResultActivity.openImage(AppUtils.appContext, folder, filePath);
        }
    }
}
