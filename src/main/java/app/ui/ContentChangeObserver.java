package app.ui;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * On a content change: clears pending handler messages, unregisters the activity's
 * observer, then reloads the media list with MediaQueryTask.
 */
public final class ContentChangeObserver extends ContentObserver {
    public final MediaBrowserResultActivity owner;

    public ContentChangeObserver(MediaBrowserResultActivity owner) {
        // With a main-looper handler, onChange is called on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri, int i) {
        MediaBrowserResultActivity activity = this.owner;
        Handler handler = activity.timeoutHandler;
        if (handler != null) {
            // Queued what=0 messages are dropped before the reload starts.
            handler.removeMessages(0);
        }
        // Unregistering makes this observer fire once per registration. Clearing the field
        // prevents a second unregister, and any failure to unregister is ignored.
        if (activity.contentObserver != null) {
            try {
                activity.getContentResolver().unregisterContentObserver(activity.contentObserver);
            } catch (Exception e) {
            }
            activity.contentObserver = null;
        }
        // directLaunch is set before the query task starts, so the task takes what it finds.
        activity.directLaunch = true;

        new MediaBrowserResultActivity.MediaQueryTask(activity, activity.folderPath).execute(new Void[0]);
    }
}
