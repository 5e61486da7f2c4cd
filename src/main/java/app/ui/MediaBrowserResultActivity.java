/*
 * Shows screenshots or screen recordings from MediaStore, newest first, in a horizontal gallery
 * with edit, share and delete buttons, starting from a placeholder image of the file the gallery
 * was opened for. The static start methods launch MediaBrowserVariantActivity with extras;
 * onCreate sizes the item views from the screen and either starts MediaQueryTask or first requests
 * media read permissions. The query result, the 5-second ResultHandler timeout armed by
 * startContentObserver, and the placeholder's first layout each set one of timedOut, layoutReady
 * or noImage, then check the others before calling showContent or loadThumbnail, so they can
 * arrive in any order. playEntryAnimation scales the placeholder down to item size and ends by
 * calling showItems, which builds a new BoomMenuPager around ResultPagerAdapter. performDelete
 * removes a file and its MediaStore row; when the system asks the user to confirm,
 * onActivityResult moves the pager off the removed page.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.MediaBrowserVariantActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderConfig;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.accessibility.ScreenUtils;
import app.ui.input.ClockSevenClickListener;
import app.ui.input.SettingsClickListener;
import carousel.BoomMenuPager;
import support.DelayedShowRunnable;
import logging.ErrorLogger;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity behind both the screenshot and the recording gallery; isVideo, read from the "video"
 * extra, picks the MediaStore collection, the query filter, the edit handler, the permissions, the
 * icons and the titles throughout.
 */
@SuppressLint("Registered")
public class MediaBrowserResultActivity extends BaseActivity {

    /**
     * Page chosen when currentPath is not found in the list; instantiateItem also uses it to spot
     * the first page, whose creation fades out the placeholder image.
     */
    public static final int DEFAULT_INDEX = 0;
    private static final String TAG = "s3";

    /**
     * Path from the "filePath" extra, kept unchanged while currentPath moves with the pager;
     * onPostExecute checks that the query result contains it before accepting the list.
     */
    public String originalPath;
    /**
     * Path of the page in focus. It starts as the "filePath" extra, is what loadThumbnail loads
     * into the placeholder, and is updated by showItems and by every scroll state change.
     */
    public String currentPath;
    /**
     * Folder from the "folderPath" extra; onCreate finishes at once when it is empty, and the
     * image query matches any row whose _data contains it.
     */
    public String folderPath;
    /**
     * Position of the page in focus; -1 until showItems picks one, which it rechecks against
     * currentPath before using.
     */
    public int currentIndex = -1;
    /**
     * Guards playEntryAnimation so the entry animation and the showItems call at its end run at
     * most once per activity instance.
     */
    public boolean animationStarted = false;
    /**
     * Set by layoutListener after the placeholder's first layout pass; together with noImage and
     * timedOut it is one of the three conditions for showContent without a thumbnail.
     */
    public boolean layoutReady = false;
    /**
     * Set by loadThumbnail when currentPath is empty, so content is shown without a thumbnail once
     * layout and timeout are also done.
     */
    public boolean noImage = false;
    /**
     * Makes loadThumbnail act only on its first call, since the query result and the timeout can
     * both reach it.
     */
    public boolean thumbnailRequested = false;
    /**
     * Set when the query result is accepted or the 5-second timeout fires, so it marks either an
     * accepted list or the end of waiting.
     */
    public boolean timedOut = false;
    /**
     * True when the "launched" extra was set, which onCreate writes back as true into its own
     * intent; playEntryAnimation then uses zero durations.
     */
    public boolean launched = false;
    /**
     * openedDirectly keeps the "directLaunch" extra for getScreenName; directLaunch starts with
     * the same value and makes onPostExecute accept the query result without looking for
     * originalPath.
     */
    public boolean openedDirectly = false;
    public boolean directLaunch;
    public boolean isVideo = false;
    /**
     * Screen size in pixels from ScreenUtils.getScreenSize, used to size items and as the start
     * scale of the entry animation.
     */
    public float screenWidth;
    public float screenHeight;
    /**
     * Screen size with width and height swapped when AppUtils.getScreenCategory() returns 2;
     * besides logging, only the fallback item sizing in onCreate reads them.
     */
    public float portraitWidth;
    public float portraitHeight;
    /**
     * Size of one gallery item as computed in onCreate; applied to the placeholder, focus border,
     * play button and gallery height, while itemWidth / screenWidth sets the pager's multi-screen
     * fraction.
     */
    public float itemWidth;
    public float itemHeight;
    /**
     * Placeholder that shows the thumbnail of currentPath before the gallery exists; the first
     * gallery page fades it out.
     */
    public ImageView imageView;
    public View focusBorder;
    public View playVideoButton;
    /**
     * Rebuilt by each showItems call and added to the gallery_root view; onDestroy detaches it.
     */
    public BoomMenuPager galleryPager;
    public ResultPagerAdapter pagerAdapter;
    public View buttonGroup;
    public View editButton;
    public View shareButton;
    public View deleteButton;
    public boolean reserved = false;
    public boolean showSettings = true;
    /**
     * permissions are the media read permissions chosen in onCreate for the platform level and
     * media kind; awaitingPermission marks an outstanding request, so onRequestPermissionsResult
     * acts only on its first result.
     */
    public PermissionHelper permissionHelper;
    public String[] permissions = null;
    public boolean awaitingPermission;
    /**
     * Kept so onRequestPermissionsResult doesn't start a second query when one has already been
     * created.
     */
    public MediaQueryTask queryTask;
    /**
     * Created on first use by startContentObserver on the main looper; message 0 is the 5-second
     * timeout, removed in onDestroy.
     */
    public ResultHandler timeoutHandler;
    /**
     * Registered on the MediaStore collection when the query result is not accepted at once;
     * onDestroy unregisters it.
     */
    public ContentChangeObserver contentObserver;
    /**
     * Query result; set by onPostExecute only in the branches that keep it, passed to showItems at
     * the end of the entry animation, and emptied in onDestroy.
     */
    public ArrayList<MediaItem> items;

    /**
     * Runs on the placeholder's first global layout only, because it unregisters itself first; it
     * records layoutReady and calls showContent only if no thumbnail is to be loaded and the
     * result or timeout has already arrived.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutReady = true;
            // Returns unless both noImage and timedOut are set; the other arrival orders reach
            // showContent through onPostExecute, ResultHandler or loadThumbnail.
            if (!noImage || !timedOut) {
                return;
            }
            showContent();
        }
    };

    /**
     * Gives the gallery's pages and their listeners the activity they belong to.
     */
    public static final class PageHolder {
        /**
         * Back-reference handed to AnimationEndListener when the first page fades out the
         * placeholder.
         */
        public final MediaBrowserResultActivity activity;

        public PageHolder(MediaBrowserResultActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * One holder shared by every page, built when the activity object is constructed.
     */
    public final PageHolder pagerHolder = new PageHolder(this);

    /**
     * Only scroll state changes matter here: the focus-dependent controls hide while the pager
     * moves and fade back in when it settles.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int position) {
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            // Nothing to track before a non-empty list has been shown.
            if (items == null || items.size() <= 0) {
                return;
            }
            // Reads the pager's current item at every state change, so currentPath and
            // currentIndex follow both swipes and programmatic moves such as the one after a
            // delete.
            currentPath = items.get(galleryPager.getCurrentItem()).path;
            currentIndex = galleryPager.getCurrentItem();
            // State 0 is ViewPager.SCROLL_STATE_IDLE: the pager has settled, so the controls fade
            // in; fadeInView skips views that are already visible.
            if (state == 0) {
                fadeInView(buttonGroup);
                fadeInView(focusBorder);
                if (isVideo) {
                    fadeInView(playVideoButton);
                }
                return;
            }
            // Any other state means a drag or settle is under way; each running animation is
            // cleared so a fade-in still in progress stops before the view is hidden.
            buttonGroup.clearAnimation();
            buttonGroup.setVisibility(View.INVISIBLE);
            focusBorder.clearAnimation();
            focusBorder.setVisibility(View.INVISIBLE);
            if (isVideo) {
                playVideoButton.clearAnimation();
                playVideoButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * One gallery entry. Only the video query fills uri and duration; image entries carry just the
     * path, and ResultPagerAdapter chooses how to load by whether uri is set.
     */
    public static final class MediaItem {
        public String path;
        public Uri uri;
        public String duration;
    }

    /**
     * Opens the screenshot gallery. A null context does nothing; when the floating shortcut is
     * enabled its service is told to finish screen capture first. With CLEAR_TOP an instance
     * already in the task has the activities above it closed, and a calling activity leaves with a
     * fade-out and no enter animation.
     */
    public static void startBrowser(Context ctx, String folderPath, String currentFilePath, boolean directLaunch, boolean showSettings) {
        if (ctx == null) {
            return;
        }
        if (AppSettings.getInstance().isFloatingShortcutEnabled()) {
            FloatingShortcutService.finishScreenCapture(ctx);
        }
        // The intent targets MediaBrowserVariantActivity rather than this class itself.
        Intent intent = new Intent(ctx, MediaBrowserVariantActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("filePath", currentFilePath);
        intent.putExtra("folderPath", folderPath);
        intent.putExtra("settings", showSettings);
        // launched starts false so the new activity plays its full entry animation; onCreate later
        // sets it to true in the activity's own intent.
        intent.putExtra("launched", false);
        intent.putExtra("video", false);
        intent.putExtra("directLaunch", directLaunch);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Same as startBrowser except that "video" is true, so the activity lists recordings, and the
     * floating shortcut service is told to finish screen recording instead.
     */
    public static void startVideoBrowser(Context ctx, String folderPath, String currentFilePath, boolean directLaunch, boolean showSettings) {
        if (ctx == null) {
            return;
        }
        if (AppSettings.getInstance().isFloatingShortcutEnabled()) {
            FloatingShortcutService.finishScreenRecord(ctx);
        }
        Intent intent = new Intent(ctx, MediaBrowserVariantActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("filePath", currentFilePath);
        intent.putExtra("folderPath", folderPath);
        intent.putExtra("settings", showSettings);
        intent.putExtra("launched", false);
        intent.putExtra("video", true);
        intent.putExtra("directLaunch", directLaunch);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Opens the screenshot gallery with the settings menu item shown and not as a direct launch.
     */
    public static void openImage(Context ctx, String folderPath, String currentFilePath) {
        startBrowser(ctx, folderPath, currentFilePath, false, true);
    }

    /**
     * Loads the media list off the main thread and decides, back on it, whether the list is ready
     * to show or the activity should wait for MediaStore changes.
     */
    public static final class MediaQueryTask extends AsyncTask<Void, Void, ArrayList<MediaItem>> {

        public final String folderPath;
        /**
         * Held weakly so a running query doesn't keep a closed activity reachable; both phases
         * return early once it has been collected.
         */
        public final WeakReference<MediaBrowserResultActivity> activityRef;

        public MediaQueryTask(MediaBrowserResultActivity activity, String folderPath) {
            activityRef = new WeakReference<>(activity);
            this.folderPath = folderPath;
        }

        @Override
        protected ArrayList<MediaItem> doInBackground(Void[] voids) {
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            // isVideo is read on the background thread; onCreate sets it before the task is
            // started.
            MediaBrowserResultActivity activity = activityRef.get();
            if (activity == null) {
                return mediaItems;
            }
            // Recordings are found by the recorder's save directory from ScreenRecorderConfig, not
            // by folderPath, which only the image branch uses.
            if (activity.isVideo) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    String[] projection = {MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DATE_ADDED};
                    // A LIKE match with % on both sides, so any row whose file path contains the
                    // directory text is included, subfolders too; rows come back newest first by
                    // date added.
                    String selection = "_data like ?";
                    String[] selectionArgs = {"%" + ScreenRecorderConfig.saveDirectory + "%"};
                    String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
                    Cursor cursor = AppUtils.appContext.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                    // A null cursor leaves the list empty instead of failing.
                    if (cursor != null && !cursor.isClosed()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(columnIndex);
                            String duration = null;
                            // Duration in milliseconds from the file's metadata, formatted by
                            // AppUtils.formatDuration. A missing value makes parseLong throw; the
                            // error is logged and the item is still added without a duration, so
                            // its page shows no duration label.
                            try {
                                retriever.setDataSource(path);
                                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                duration = AppUtils.formatDuration(Long.parseLong(durationStr));
                            } catch (Exception e) {
                                androidx.activity.DebugLog.log(TAG, "fail to extract " + path);
                            }
                            MediaItem item = new MediaItem();
                            item.path = path;
                            // A file Uri is set only for videos; ResultPagerAdapter loads these
                            // through Glide with a frame target of 0 to show the first frame.
                            item.uri = Uri.fromFile(new File(path));
                            if (!TextUtils.isEmpty(duration)) {
                                item.duration = duration;
                            }
                            mediaItems.add(item);
                        }
                        cursor.close();
                    }
                    // One retriever serves every row and is released after the cursor has been
                    // read.
                    retriever.release();
                } catch (Exception e) {
                    // A failed query is logged and whatever was collected so far, possibly
                    // nothing, is returned.
                    ErrorLogger.log(e, new StringBuilder("queryVideos "), TAG);
                }
            } else {
                try {
                    String[] projection = {MediaStore.Images.Media.DATA,
                            MediaStore.Video.Media.DATE_ADDED};
                    String selection = "_data like ?";
                    // Same containment match as for videos, here on folderPath.
                    String[] selectionArgs = {"%" + folderPath + "%"};
                    String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
                    Cursor cursor = AppUtils.appContext.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                    if (cursor != null && !cursor.isClosed()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(columnIndex);
                            MediaItem item = new MediaItem();
                            item.path = path;
                            mediaItems.add(item);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder("queryImages "), TAG);
                }
            }
            return mediaItems;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItem> mediaItems) {
            MediaBrowserResultActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.directLaunch) {
                activity.items = mediaItems;
                activity.timedOut = true;
                // With noImage and layout both done nothing is pending, so content shows now; with
                // noImage set but layout pending, layoutListener calls showContent later.
                if (activity.noImage && activity.layoutReady) {
                    activity.showContent();
                    return;
                } else if (!activity.noImage) {
                    loadThumbnail(activity);
                    return;
                } else {
                    return;
                }
            } else if (TextUtils.isEmpty(activity.originalPath)) {
                activity.items = mediaItems;
                startContentObserver(activity);
                return;
            } else if (mediaItems != null && mediaItems.size() > 0) {
                // Case-insensitive check that the file the gallery was opened for is already in
                // the query result.
                boolean contained = false;
                for (MediaItem item : mediaItems) {
                    if (activity.originalPath.equalsIgnoreCase(item.path)) {
                        contained = true;
                        break;
                    }
                }
                if (contained) {
                    activity.items = mediaItems;
                    activity.timedOut = true;
                    if (activity.noImage && activity.layoutReady) {
                        activity.showContent();
                        return;
                    } else if (!activity.noImage) {
                        loadThumbnail(activity);
                        return;
                    } else {
                        return;
                    }
                } else {
                    // The file is not in the result: the list is dropped and the activity waits
                    // for a MediaStore change or the timeout.
                    startContentObserver(activity);
                    return;
                }
            } else {
                // An empty or null result is handled the same way, by waiting.
                startContentObserver(activity);
                return;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Pages for the gallery, one inflated view per MediaItem; the list is the same object
     * showItems stores in the activity's items field.
     */
    public static final class ResultPagerAdapter extends PagerAdapter {

        public final WeakReference<MediaBrowserResultActivity> activityRef;
        public final ArrayList<MediaItem> items;

        public ResultPagerAdapter(MediaBrowserResultActivity activity, ArrayList<MediaItem> items) {
            activityRef = new WeakReference<>(activity);
            this.items = items;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            MediaBrowserResultActivity activity = activityRef.get();
            if (activity == null) {
                return container;
            }
            View item = LayoutInflater.from(activity).inflate(R.layout.pager_item_screenshot, null, false);
            container.addView(item);
            item.setOnClickListener(new ScreenCaptureClickListener(activity, position));
            MediaItem media = items.get(position);
            // Video entries load the frame at time 0 from their Uri; image entries load straight
            // from the file path.
            if (media.uri != null) {
                IconRequestOptions options = new IconRequestOptions()
                        .set(VideoDecoder.TARGET_FRAME, 0L);
                Glide.with(activity).load(media.uri)
                        .apply(options)
                        .into((ImageView) item.findViewById(R.id.image));
            } else {
                Glide.with(activity).load(media.path)
                        .into((ImageView) item.findViewById(R.id.image));
            }
            PageHolder holder = activity.pagerHolder;
            // The first page replaces the placeholder image with a fade-out
            if (position == DEFAULT_INDEX) {
                // Only a placeholder that is not INVISIBLE is faded; setFillBefore applies the
                // animation's start state before it begins.
                if (activity.imageView.getVisibility() != View.INVISIBLE) {
                    Animation fadeOut = AnimationUtils.loadAnimation(AppUtils.appContext, android.R.anim.fade_out);
                    fadeOut.setFillBefore(true);
                    fadeOut.setAnimationListener(new AnimationEndListener(holder));
                    activity.imageView.startAnimation(fadeOut);
                }
            }
            // Only recordings whose duration could be read show the label.
            if (!TextUtils.isEmpty(media.duration)) {
                TextView textView = item.findViewById(R.id.video_duration);
                textView.setVisibility(View.VISIBLE);
                textView.setText(media.duration);
            }
            return item;
        }

        @Override
        public final boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            // Count follows the shared list, so it changes when that list does.
            return items.size();
        }
    }

    /**
     * Delivers the 5-second timeout armed by startContentObserver on the main looper; the weak
     * reference lets a closed activity be collected while the message is pending, and onDestroy
     * also removes it.
     */
    public static final class ResultHandler extends Handler {

        public final WeakReference<MediaBrowserResultActivity> activityRef;

        public ResultHandler(Looper looper, MediaBrowserResultActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            // On timeout the activity stops waiting for the original file: content shows when
            // there is no thumbnail and layout is done, otherwise loadThumbnail runs if a
            // thumbnail is still possible; items keeps whatever onPostExecute stored, possibly
            // nothing.
            if (message.what == 0) {
                MediaBrowserResultActivity activity = activityRef.get();
                if (activity != null) {
                    activity.timedOut = true;
                    if (activity.noImage && activity.layoutReady) {
                        activity.showContent();
                    } else if (!activity.noImage) {
                        loadThumbnail(activity);
                    }
                }
            }
        }
    }

    /**
     * Runs only on its first call. With no currentPath it sets noImage and shows content if layout
     * and timeout are both done, else leaves that to layoutListener; otherwise Glide loads
     * currentPath into the placeholder with DrawableLoadListener attached. Nothing is loaded once
     * the activity is destroyed.
     */
    public static void loadThumbnail(MediaBrowserResultActivity activity) {
        if (!activity.thumbnailRequested) {
            activity.thumbnailRequested = true;
            if (TextUtils.isEmpty(activity.currentPath)) {
                activity.noImage = true;
                if (activity.layoutReady && activity.timedOut) {
                    activity.showContent();
                    return;
                }
                return;
            } else if (activity.destroyed) {
                return;
            } else {
                Glide.with(activity).load(activity.currentPath).
                        listener(new DrawableLoadListener(activity))
                        .into(activity.imageView);
            }
        }
    }

    /**
     * Arms the 5-second timeout and registers a new ContentChangeObserver on the image or video
     * collection, descendant URIs included. removeMessages first makes a repeated call push the
     * deadline back instead of adding a second timeout. A SecurityException while registering is
     * logged and the timeout still stands.
     */
    public static void startContentObserver(MediaBrowserResultActivity activity) {
        if (activity.timeoutHandler == null) {
            activity.timeoutHandler = new ResultHandler(Looper.getMainLooper(), activity);
        }
        activity.timeoutHandler.removeMessages(0);
        activity.timeoutHandler.sendEmptyMessageDelayed(0, 5000L);
        activity.contentObserver = new ContentChangeObserver(activity);
        try {
            if (activity.isVideo) {
                activity.getContentResolver().registerContentObserver(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, activity.contentObserver);
            } else {
                activity.getContentResolver().registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, activity.contentObserver);
            }
        } catch (SecurityException e) {
            androidx.activity.DebugLog.log(TAG, "startContentObserver " + e.getMessage());
        }
    }

    /**
     * Deletes one file and its MediaStore row. From API 29 it looks up the row's _id by file name;
     * on API 30 and above a writable file is deleted directly, otherwise the user is asked through
     * createDeleteRequest. On API 29 row and file are deleted directly; below 29 the file is
     * deleted and a media scan broadcast is sent for its path. Exceptions are logged.
     */
    public final void performDelete(String imageFilePath) {
        Uri itemUri;
        if (TextUtils.isEmpty(imageFilePath)) {
            return;
        }
        try {
            String imageFileName = imageFilePath;
            // Keeps only the text after the last slash, e.g.
            // "/storage/emulated/0/Pictures/Screenshots/a.png" gives "a.png"; a path whose only
            // slash is at index 0 keeps the whole string.
            int lastSlashIndex = imageFilePath.lastIndexOf("/");
            if (lastSlashIndex > 0) {
                imageFileName = imageFilePath.substring(lastSlashIndex + 1);
            }
            if (Build.VERSION.SDK_INT >= 29) {
                // Stays null if no row has this display name, in which case nothing is deleted on
                // API 29 and above.
                itemUri = null;
                if (this.isVideo) {
                    String[] projection = new String[]{"_id"};
                    String selection = "_display_name = ?";
                    // This is an exact name match. When several rows have the name, the newest
                    // row by date_added is taken.
                    String[] selectionArgs = new String[]{imageFileName};
                    Cursor videoCursor = AppUtils.appContext.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "date_added DESC");
                    if (videoCursor != null && !videoCursor.isClosed()) {
                        int idIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                        // Only the first row, the newest by date added, is used.
                        if (videoCursor.moveToNext()) {
                            itemUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(videoCursor.getInt(idIndex)));
                        }
                        videoCursor.close();
                    }
                } else {
                    String[] projection2 = new String[]{"_id"};
                    String selection2 = "_display_name = ?";
                    String[] selectionArgs2 = new String[]{imageFileName};
                    Cursor imageCursor = AppUtils.appContext.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection2, selection2, selectionArgs2, "date_added DESC");
                    if (imageCursor != null && !imageCursor.isClosed()) {
                        int idIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                        if (imageCursor.moveToNext()) {
                            itemUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(imageCursor.getInt(idIndex)));
                        }
                        imageCursor.close();
                    }
                }
                if (itemUri != null) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        // With write access to the file the row is deleted through the resolver
                        // and the file removed if it still exists; the method returns in both
                        // outcomes, so the confirmation request below is not made.
                        if (Build.VERSION.SDK_INT >= 30 && new File(imageFilePath).canWrite()) {
                            getContentResolver().delete(itemUri, null, null);
                            File deleteFile = new File(imageFilePath);
                            if (deleteFile.exists() && !deleteFile.delete()) {
                                androidx.activity.DebugLog.log(TAG, "performDelete fail to force delete file");
                                return;
                            }
                            return;
                        }
                        // Without write access the user has to confirm the deletion
                        ArrayList<Uri> uriList = new ArrayList<>();
                        uriList.add(itemUri);
                        // createDeleteRequest returns a PendingIntent for a system confirmation;
                        // its outcome returns to onActivityResult under request code 1000.
                        PendingIntent deletePendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriList);
                        startIntentSenderForResult(deletePendingIntent.getIntentSender(), 1000, null, 0, 0, 0);
                        return;
                    }
                    // API 29: row and file are deleted without asking the user.
                    getContentResolver().delete(itemUri, null, null);
                    File deleteFile2 = new File(imageFilePath);
                    if (deleteFile2.exists() && !deleteFile2.delete()) {
                        androidx.activity.DebugLog.log(TAG, "performDelete fail to force delete file");
                    }
                }
            } else {
                // Before API 29 the file is deleted directly; a failed delete is only logged, and
                // the scan broadcast for the path still goes out so MediaStore can update its row.
                File file = new File(imageFilePath);
                if (file.exists() && !file.delete()) {
                    androidx.activity.DebugLog.log(TAG, "performDelete fail to delete file");
                }
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(file));
                sendBroadcast(mediaScanIntent);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("performDelete error "), TAG);
        }
    }

    /**
     * Swaps the action buttons for the empty view; the icon matches the media kind and is tinted
     * with the theme's colorOnSurfaceVariant, with red as the fallback when the attribute can't be
     * resolved.
     */
    public final void showEmptyState() {
        findViewById(R.id.button_group).setVisibility(View.GONE);
        findViewById(R.id.empty_group).setVisibility(View.VISIBLE);
        ImageView iconView = (ImageView) findViewById(R.id.error_icon);
        if (this.isVideo) {
            iconView.setImageResource(R.drawable.screen_recorder);
        } else {
            iconView.setImageResource(R.drawable.screenshot);
        }
        int tintColor = MaterialColors.getColor(this, R.attr.colorOnSurfaceVariant, Color.RED);
        iconView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.currentPath = intent.getStringExtra("filePath");
            this.originalPath = this.currentPath;
            this.folderPath = intent.getStringExtra("folderPath");
            this.isVideo = intent.getBooleanExtra("video", false);
            this.launched = intent.getBooleanExtra("launched", false);
            this.showSettings = intent.getBooleanExtra("settings", true);
            this.openedDirectly = intent.getBooleanExtra("directLaunch", false);
            this.directLaunch = this.openedDirectly;
        }
        if (this.isVideo) {
            setTitle(R.string.recorded_video_list);
        } else {
            setTitle(R.string.screenshot_list);
        }
        setContentView(R.layout.activity_media_browser_result);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface, Color.RED);
            actionBar.setBackgroundDrawable(new ColorDrawable(surfaceColor));
        }
        // Without a folder there is nothing to query, so the activity finishes before any sizing
        // or querying.
        if (TextUtils.isEmpty(this.folderPath)) {
            finish();
            return;
        }
        // Writes true into this activity's own intent; onCreate reads the flag into launched,
        // which makes playEntryAnimation use zero durations.
        intent.putExtra("launched", true);
        Resources res = getResources();
        Point screenSize = ScreenUtils.getScreenSize(this, true);
        float width = screenSize.x;
        this.screenWidth = width;
        this.screenHeight = screenSize.y;
        // When AppUtils.getScreenCategory() returns 2 the portrait size is the screen size with
        // axes swapped; otherwise it equals the screen size.
        if (AppUtils.getScreenCategory() == 2) {
            this.portraitWidth = this.screenHeight;
            this.portraitHeight = width;
        } else {
            this.portraitWidth = width;
            this.portraitHeight = this.screenHeight;
        }
        // Vertical space reserved around the gallery: two item margins and the button height, plus
        // 65 dp and the remove-ads button height in portrait.
        int margin = res.getDimensionPixelSize(R.dimen.media_browser_item_margin_horizontal);
        int actionButtonTopMargin = res.getDimensionPixelSize(R.dimen.button_min_height);
        int removeAdsMin = res.getDimensionPixelSize(R.dimen.button_remove_ads_min_height);
        int displayWidth = AppUtils.dpToPx(65.0f);
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Height is screen height minus
        // status, action and navigation bars, two margins and the button; width is height ×
        // screenHeight / screenWidth. E.g. a 2400 × 1080 screen with bars 60, 150, 120, margins 40
        // and button 120 gives height 550 and width 550 × 1080 / 2400 = 247.5.
        if (res.getConfiguration().orientation == 2) {
            this.itemHeight = this.screenHeight - AppUtils.getStatusBarHeight(false) -
                    AppUtils.getActionBarHeight(this) - AppUtils.getNavigationBarHeight() -
                    margin - actionButtonTopMargin - margin;
            // If that leaves no height, the margins and button are left out of the subtraction.
            if (this.itemHeight <= 0.0f) {
                this.itemHeight = this.screenHeight - AppUtils.getStatusBarHeight(false) - AppUtils.getActionBarHeight(this) - AppUtils.getNavigationBarHeight();
            }
            this.itemWidth = (this.itemHeight * this.screenHeight) / this.screenWidth;
            float f = this.itemWidth;
            // Fallback when the width is not positive or exceeds the screen: a third of the screen
            // width, with the height scaled by portraitWidth / portraitHeight.
            if (f <= 0.0f) {
                this.itemWidth = this.screenWidth / 3.0f;
                this.itemHeight = (this.portraitWidth * this.itemWidth) / this.portraitHeight;
            } else if (f / this.screenWidth > 1.0f) {
                this.itemWidth = this.screenWidth / 3.0f;
                this.itemHeight = (this.portraitWidth * this.itemWidth) / this.portraitHeight;
            }
        } else {
            // Portrait: the same subtraction, then 65 dp and the remove-ads height come off too.
            // E.g. a 1080 × 2400 screen with bars 60, 150, 120, margins 40, button 120, 65 dp =
            // 195 px and remove-ads 150 gives 1870 − 195 − 150 = 1525, and width 1525 × 1080 /
            // 2400 ≈ 686.
            this.itemHeight = ((this.screenHeight - AppUtils.getStatusBarHeight(false)) -
                    AppUtils.getActionBarHeight(this)) - AppUtils.getNavigationBarHeight() -
                    margin - actionButtonTopMargin - margin;
            this.itemHeight = (this.itemHeight - displayWidth) - removeAdsMin;
            // If that leaves no height, the 65 dp and remove-ads amounts are dropped again.
            if (this.itemHeight <= 0.0f) {
                this.itemHeight = this.screenHeight - AppUtils.getStatusBarHeight(false) -
                        AppUtils.getActionBarHeight(this) - AppUtils.getNavigationBarHeight() -
                        margin - actionButtonTopMargin - margin;
            }
            this.itemWidth = (this.itemHeight * this.screenWidth) / this.screenHeight;
            float f2 = this.itemWidth;
            // Same fallback as in landscape, with the height scaled by portraitHeight /
            // portraitWidth instead.
            if (f2 <= 0.0f) {
                this.itemWidth = this.screenWidth / 3.0f;
                this.itemHeight = (this.portraitHeight * this.itemWidth) / this.portraitWidth;
            } else if (f2 / this.screenWidth > 1.0f) {
                this.itemWidth = this.screenWidth / 3.0f;
                this.itemHeight = (this.portraitHeight * this.itemWidth) / this.portraitWidth;
            }
        }
        // The gallery row is one item high; the focus border, play button and placeholder below
        // all take the full item size.
        View galleryGroup = findViewById(R.id.gallery_group);
        ViewGroup.LayoutParams params = galleryGroup.getLayoutParams();
        params.height = (int) this.itemHeight;
        galleryGroup.setLayoutParams(params);
        this.focusBorder = findViewById(R.id.focus_border);
        View focusView = this.focusBorder;
        ViewGroup.LayoutParams focusParams = focusView.getLayoutParams();
        focusParams.height = (int) this.itemHeight;
        focusParams.width = (int) this.itemWidth;
        focusView.setLayoutParams(focusParams);
        this.playVideoButton = findViewById(R.id.play_video_btn);
        View playView = this.playVideoButton;
        ViewGroup.LayoutParams playParams = playView.getLayoutParams();
        playParams.height = (int) this.itemHeight;
        playParams.width = (int) this.itemWidth;
        playView.setLayoutParams(playParams);
        this.imageView = (ImageView) findViewById(R.id.screenshot);
        ImageView imageView = this.imageView;
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.height = (int) this.itemHeight;
        imageParams.width = (int) this.itemWidth;
        imageView.setLayoutParams(imageParams);
        // Layout completion is one of the conditions showContent waits on; see layoutListener.
        this.imageView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.buttonGroup = findViewById(R.id.button_group);
        // The edit button appears only when AppUtils can build an edit intent for this media kind;
        // otherwise it keeps its layout visibility and gets no listener.
        if (this.isVideo) {
            int videoEditable = AppUtils.buildVideoEditIntent(null) != null ? 1 : 0;
            if (videoEditable != 0) {
                this.editButton = findViewById(R.id.edit);
                this.editButton.setVisibility(View.VISIBLE);
                this.editButton.setOnClickListener(new ActionClickListener7(7, this));
            }
        } else {
            int imageEditable = AppUtils.buildPhotoEditIntent(null) != null ? 1 : 0;
            if (imageEditable != 0) {
                this.editButton = findViewById(R.id.edit);
                this.editButton.setVisibility(View.VISIBLE);
                this.editButton.setOnClickListener(new SettingsClickListener(9, this));
            }
        }
        // Share and delete listeners are set for both media kinds.
        this.shareButton = findViewById(R.id.share);
        this.shareButton.setOnClickListener(new ClockSevenClickListener(6, this));
        this.deleteButton = findViewById(R.id.delete);
        this.deleteButton.setOnClickListener(new DispatchClickListener(6, this));
        app.compat.AppUtils.trackScreenCapture(true);
        // Below API 33 the storage permission group is needed; from 33 on only the media-specific
        // read permission for images or video.
        if (Build.VERSION.SDK_INT < 33) {
            this.permissions = PermissionHelper.PermissionGroups.storagePermissions;
        } else {
            if (this.isVideo) {
                this.permissions = new String[]{"android.permission.READ_MEDIA_VIDEO"};
            } else {
                this.permissions = new String[]{"android.permission.READ_MEDIA_IMAGES"};
            }
        }
        this.permissionHelper = new PermissionHelper(this);
        // Permissions already held: show the loading dialog and start the query now; otherwise
        // request them and let onRequestPermissionsResult start the query or finish.
        if (this.permissions == null || !PermissionHelper.isAnyDenied(this.permissions)) {
            showLoadingDialog(null, true);
            this.queryTask = new MediaQueryTask(this, this.folderPath);
            this.queryTask.execute(new Void[0]);
        } else {
            this.awaitingPermission = true;
            this.permissionHelper.request(this.permissions, false);
        }
        // No enter animation and a fade-out exit for this transition; the visible entry effect
        // comes from playEntryAnimation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeMessages(0);
        }
        if (this.contentObserver != null) {
            // A failure to unregister is ignored so the rest of the teardown still runs.
            try {
                getContentResolver().unregisterContentObserver(this.contentObserver);
            } catch (Exception e) {
            }
            this.contentObserver = null;
        }
        if (this.galleryPager != null) {
            ViewGroup galleryRoot = findViewById(R.id.gallery_root);
            galleryRoot.removeView(this.galleryPager);
            this.galleryPager.setAdapter(null);
            this.pagerAdapter = null;
        }
        if (this.items != null) {
            this.items.clear();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.awaitingPermission) {
            this.awaitingPermission = false;
            if (this.permissions == null || !PermissionHelper.isAnyDenied(this.permissions)) {
                if (this.queryTask == null) {
                    showLoadingDialog(null, true);
                    this.queryTask = new MediaQueryTask(this, this.folderPath);
                    this.queryTask.execute(new Void[0]);
                    return;
                }
                return;
            }
            finish();
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request 1000 with result -1, RESULT_OK, means the user allowed the delete that
        // performDelete asked for.
        if (i == 1000 && i2 == -1) {
            String removedPath = this.currentPath;
            // With one item or none there is no other page to move to, so the empty view shows.
            if (this.items == null || this.items.size() <= 1) {
                showEmptyState();
                return;
            }
            // Target is the next page, or the one before the last when the next would be the last.
            // E.g. with 5 items index 1 goes to 2, while index 3 or 4 goes to 3; with 2 items the
            // target is always 0.
            int index = this.currentIndex;
            int newIndex = index + 1;
            if (newIndex >= this.items.size() - 1) {
                if (this.items.size() == 2) {
                    newIndex = 0;
                } else {
                    newIndex = this.items.size() - 2;
                }
            }
            // The pager scrolls first; RemoveItemTask runs 50 ms later with the removed path and
            // its old index.
            if (this.galleryPager != null) {
                this.galleryPager.viewPager.setCurrentItem(newIndex, true);
                new Handler().postDelayed(new RemoveItemTask(
                        this, removedPath, index), 50L);
            }
        }
    }

    /**
     * Builds a new pager and adapter over the given list, replacing any previous pager, then
     * selects a page: the one matching currentPath, or with no currentPath the given index clamped
     * to the list. The action buttons then fade in over 300 ms.
     */
    public final void showItems(int index, ArrayList<MediaItem> items) {
        this.items = items;
        ViewGroup galleryRoot = (ViewGroup) findViewById(R.id.gallery_root);
        if (this.galleryPager != null) {
            if (this.pagerAdapter != null) {
                this.galleryPager.setAdapter(null);
                this.pagerAdapter = null;
            }
            galleryRoot.removeView(this.galleryPager);
            this.galleryPager = null;
        }
        this.pagerAdapter = new ResultPagerAdapter(this, items);
        this.galleryPager = new BoomMenuPager(this);
        galleryRoot.addView(this.galleryPager);
        this.galleryPager.setScrollMode(BoomMenuPager.ScrollMode.HORIZONTAL);
        try {
            // The pager gets the item's share of the screen width, e.g. 686 / 1080 ≈ 0.64; if it
            // rejects the value, every size is logged and the exception is rethrown.
            this.galleryPager.setMultiScreen(this.itemWidth / this.screenWidth);
        } catch (IllegalArgumentException e) {
            app.compat.AppUtils.logException("setMultiScreen " + this.itemWidth + "_" + this.screenWidth, e);
            androidx.activity.DebugLog.log(TAG, "setMultiScreen mDisplayW: " + this.itemWidth);
            androidx.activity.DebugLog.log(TAG, "setMultiScreen mDisplayH: " + this.itemHeight);
            androidx.activity.DebugLog.log(TAG, "setMultiScreen mScreenPortraitW: " + this.portraitWidth);
            androidx.activity.DebugLog.log(TAG, "setMultiScreen mScreenPortraitH: " + this.portraitHeight);
            androidx.activity.DebugLog.log(TAG, "setMultiScreen mScreenW: " + this.screenWidth);
            androidx.activity.DebugLog.log(TAG, "setMultiScreen mScreenH: " + this.screenHeight);
            throw e;
        }
        // The listener added here is a no-op; scroll handling goes through setOnPageChangeListener
        // below.
        this.galleryPager.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());
        this.galleryPager.setMaxHeight((int) this.itemHeight);
        this.galleryPager.setOnPageChangeListener(this.pageChangeListener);
        this.galleryPager.setAdapter(this.pagerAdapter);
        if (!TextUtils.isEmpty(this.currentPath)) {
            // A case-insensitive match on the path selects the page. If nothing matches,
            // the first page is selected.
            for (int i = 0; i < this.items.size(); i++) {
                if (this.currentPath.equalsIgnoreCase(this.items.get(i).path)) {
                    this.currentIndex = i;
                    break;
                }
            }
            // Also replaces a stale currentIndex left from an earlier call when the loop found no
            // match.
            if (this.currentIndex < 0 || this.currentIndex >= this.items.size()
                    || !this.currentPath.equalsIgnoreCase(this.items.get(this.currentIndex).path)) {
                this.currentIndex = DEFAULT_INDEX;
                this.currentPath = this.items.get(0).path;
            }
        } else {
            // Without a path, index is clamped to the list: with 5 items index 7 gives 4, index 2
            // stays 2, and a negative index becomes 0.
            int toIndex = this.items.size() <= 1 ? 0 : this.items.size() - 1;
            if (index <= toIndex) {
                toIndex = index;
            }
            if (toIndex < 0) {
                toIndex = 0;
            }
            this.currentPath = this.items.get(toIndex).path;
            this.currentIndex = toIndex;
        }
        this.galleryPager.setCurrentItem(this.currentIndex);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300L);
        fadeIn.setAnimationListener(new VisibleOnAnimationStartListener(this));
        this.buttonGroup.startAnimation(fadeIn);
    }

    /**
     * Runs at most once. It calls showLoadingDialog with false, then scales the placeholder from
     * screen width down to item size around its center with a short fade-in; at the end showItems
     * builds the gallery, or showEmptyState runs if the list is null or empty.
     */
    public final void playEntryAnimation() {
        if (this.animationStarted) {
            return;
        }
        this.animationStarted = true;
        showLoadingDialog(null, false);
        // Start scale maps item width to screen width, e.g. 1080 / 686 ≈ 1.57, applied to both
        // axes so the placeholder starts as wide as the screen.
        float scale = this.screenWidth / this.itemWidth;
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 pivots at the view's center on both
        // axes.
        Animation animation = new ScaleAnimation(scale, 1.0f, scale, 1.0f, 1, 0.5f, 1, 0.5f);
        int scaleDuration = 200;
        int fadeDuration = 25;
        // When launched is true the motion is skipped with zero durations; the end listener still
        // fires and builds the gallery.
        if (this.launched) {
            scaleDuration = 0;
            fadeDuration = 0;
        }
        animation.setDuration(scaleDuration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // false means the set imposes no shared interpolator, so the scale keeps the one set on it
        // above.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(fadeDuration);
        animationSet.addAnimation(fadeIn);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (items != null && items.size() > 0) {
                    showItems(0, items);
                } else {
                    showEmptyState();
                }
            }
        });
        this.imageView.setVisibility(View.VISIBLE);
        this.imageView.startAnimation(animationSet);
    }

    /**
     * Posts DelayedShowRunnable, built with 10 and this activity, 50 ms later on a Handler for the
     * calling thread's looper.
     */
    public void showContent() {
        new Handler().postDelayed(new DelayedShowRunnable(10, this), 50L);
    }

    /**
     * Fades a view in over 250 ms; null views and views already VISIBLE are left alone, so
     * repeated idle states don't restart the fade.
     */
    public void fadeInView(View view) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeIn.setDuration(250L);
        fadeIn.setFillBefore(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeIn);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_browser, menu);
        MenuItem menuItem = menu.findItem(R.id.action_settings);
        if (menuItem != null) {
            menuItem.setVisible(this.showSettings);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            if (this.isVideo) {
                ScreenRecorderSettingActivity.launchActivity(this, false);
            } else {
                ScreenCaptureSettingActivity.launch(this, false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final String getScreenName() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            if (this.isVideo) {
                if (this.openedDirectly) {
                    return "Screen_Record_Result_L_D";
                }
                return "Screen_Record_Result_L";
            }
            if (this.openedDirectly) {
                return "Screen_Capture_Result_L_D";
            }
            return "Screen_Capture_Result_L";
        }

        if (this.isVideo) {
            if (this.openedDirectly) {
                return "Screen_Record_Result_D";
            }
            return "Screen_Record_Result";
        }
        if (this.openedDirectly) {
            return "Screen_Capture_Result_D";
        }
        return "Screen_Capture_Result";
    }
}
