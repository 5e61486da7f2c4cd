/*
 * Backs up the app's settings and image files into one zip at a user-chosen Uri, and restores them
 * from such a zip. The constructor starts a background HandlerThread. Callers send WorkHandler a
 * message with what 1000 (backup) or 2000 (restore) and a "uri" Parcelable in its data Bundle, so
 * the file work runs off the main thread. Backup collects absolute file paths, zips them flat by
 * base name, then resolves a readable path for the result. Restore first checks the archive for a
 * settings entry, then unpacks each entry into shared_prefs or files/screenlock according to its
 * name. Results go back to the main thread through uiHandler, with -100 for general failures and
 * -103 for a rejected archive.
 */
package app.util;

import android.content.ContentUris;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.b_2;
import androidx.activity.i_2;
import androidx.activity.DebugLog;
import androidx.appcompat.widget.j1_2;
import androidx.fragment.app.FragmentActivity;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.accessibility.ScreenUtils;
import app.camera.DispatchRunnable2;
import logging.ErrorLogger;
import app.ui.DeferredTask;
import app.ui.DispatchRunnable;

public final class BackupManager {

    public static final int NO_ERROR = 0;

    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread while
     * the worker thread keeps doing file I/O.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public FragmentActivity activity;
    public Callback listener;
    /**
     * Started in the constructor and bound to workerHandler. Backup and restore messages are
     * handled one at a time on its looper, so the two never run at the same time.
     */
    public HandlerThread workerThread;
    public WorkHandler workerHandler;

    public interface Callback {
    }

    /**
     * Starts the worker thread right away, so messages can be sent to workerHandler as soon as the
     * constructor returns.
     */
    public BackupManager(FragmentActivity context, Callback listener) {
        activity = context;
        this.listener = listener;
        // The thread name is the class simple name plus a suffix, giving
        // "BackupManager-NoneUIHandlerThread".
        workerThread = new HandlerThread(BackupManager.class.getSimpleName().concat("-NoneUIHandlerThread"));
        workerThread.start();
        workerHandler = new WorkHandler(workerThread.getLooper());
    }

    /**
     * Runs on workerThread's looper and dispatches on msg.what; any code other than 1000 or 2000
     * is ignored.
     */
    public final class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    // The Uri must be put into the message's data Bundle under the key "uri"; a
                    // Bundle without that key yields null here.
                    final Uri uri = (Uri) msg.getData().getParcelable("uri");
                    backupFilesToZipFile(uri);
                    break;
                }
                case 2000: {
                    final Uri uri = (Uri) msg.getData().getParcelable("uri");
                    restoreFilesFromZipFile(uri);
                    break;
                }
            }
        }

        /**
         * Gathers existing files from three groups: user icons, shortcut icons, and preference
         * files. Each group has its own try, so a failure in one group still lets the others be
         * collected. A zip is written only when at least one file was found; otherwise, or when the
         * zip cannot be written, status -100 is posted.
         */
        private void backupFilesToZipFile(final Uri uri) {
            final long startTime = System.currentTimeMillis();
            if (activity == null) {
                postStatus(-100);
                return;
            }
            if (uiHandler != null) {
                // Queued on the main thread before any file is scanned, so it runs ahead of the
                // result runnables posted later through uiHandler.
                uiHandler.post(new i_2(16, BackupManager.this));
            }

            ArrayList<String> backupFiles = new ArrayList<>();
            try {
                // Only icon files that exist on disk are added; an id whose file is missing is
                // skipped without a log entry.
                for (int id : ScreenUtils.getIconSetIds(activity)) {
                    String path = AppUtils.getUserIconPath(activity, id);
                    File backupFile = new File(path);
                    if (backupFile.exists()) {
                        backupFiles.add(path);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex, new StringBuilder("backupFilesToZipFile fail to backup user icons "), "d");
            }

            try {
                File screenlockFolder;
                // Shortcut icons are looked up in AppUtils.context's files dir. Any name there
                // containing "_shortcut_icon", such as files/screenlock/a_shortcut_icon.png, is
                // added.
                File folder = AppUtils.context.getFilesDir();
                if (folder != null && folder.isDirectory()) {
                    screenlockFolder = new File(folder + "/screenlock/");
                    if (screenlockFolder.isDirectory()) {
                        String[] files = screenlockFolder.list();
                        String screenlockFolderPath = screenlockFolder.getPath();
                        // File.list() returns null on an I/O error, hence the check.
                        if (files != null) {
                            for (String file : files) {
                                if (file.contains("_shortcut_icon")) {
                                    backupFiles.add(screenlockFolderPath + "/" + file);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex,
                        new StringBuilder("backupFilesToZipFile fail to backup app application icons "), "d");
            }

            try {
                // Each call adds shared_prefs/<name>.xml only if that file exists, so preference
                // sets that were never written drop out of the archive.
                addSharedPrefFile(backupFiles, "Settings");
                addSharedPrefFile(backupFiles, "FloatingButtonAction");
                addSharedPrefFile(backupFiles, "App_Shortcuts_Settings");
                addSharedPrefFile(backupFiles, "Badge_Settings");
                addSharedPrefFile(backupFiles, "BSSettings");
                addSharedPrefFile(backupFiles, "FBMultipleIconsSettings");
                addSharedPrefFile(backupFiles, "ProximitySettings");
                addSharedPrefFile(backupFiles, "QuickSettings");
                addSharedPrefFile(backupFiles, "ScreenRecorderSettings");
                addSharedPrefFile(backupFiles, "BoomMenu");
                addSharedPrefFile(backupFiles, "Theme");

                // Per-user sets for ids 0 and 100 through 106; addUserSettingFiles shows what each
                // id contributes.
                addUserSettingFiles(backupFiles, 0L);
                addUserSettingFiles(backupFiles, 100L);
                addUserSettingFiles(backupFiles, 101L);
                addUserSettingFiles(backupFiles, 102L);
                addUserSettingFiles(backupFiles, 103L);
                addUserSettingFiles(backupFiles, 104L);
                addUserSettingFiles(backupFiles, 105L);
                addUserSettingFiles(backupFiles, 106L);
            } catch (Exception ex) {
                ErrorLogger.logException(ex,
                        new StringBuilder("backupFilesToZipFile fail to backup SharedPreferences files "), "d");
            }

            // An empty list means none of the three groups produced a file. That case posts the
            // same -100 as a failed write.
            if (backupFiles.size() > 0) {
                boolean zipped;
                if (isGoogleDriveUri(uri)) {
                    String[] ros = new String[backupFiles.size()];
                    zipped = zipFilesToUri(backupFiles.toArray(ros), uri);
                } else {
                    String[] ros = new String[backupFiles.size()];
                    zipped = zipFilesToUri(backupFiles.toArray(ros), uri);
                }
                if (!zipped) {
                    postStatus(-100);
                    return;
                }
                // The path is resolved only after a successful write, and it can be null when the
                // provider gives no file path. For a Drive Uri, getPath copies the document into
                // the cache folder to obtain one.
                String path = getPath(activity, uri);
                if (uiHandler != null) {
                    // The result runnable is delayed by 2000 ms and carries the path, which may be
                    // null.
                    uiHandler.postDelayed(new DispatchRunnable2(BackupManager.this, 14, path), 2000);
                }
            } else {
                postStatus(-100);
            }
        }

        /**
         * Posts a runnable before restoring, then a delayed runnable on success. On failure it
         * posts an error code and skips the delayed runnable.
         */
        private void restoreFilesFromZipFile(Uri uri) {
            if (uiHandler != null) {
                uiHandler.post(new b_2(19, BackupManager.this));
            }

            try {
                // restoreFromZip catches its own exceptions and returns false. Both an archive
                // without a settings entry and a read failure therefore end up as -103 here; -100
                // covers anything that escapes it.
                if (!restoreFromZip(uri)) {
                    postError(-103);
                    return;
                }
            } catch (Exception ex) {
                DebugLog.log("d", "restoreFilesFromZipFile " + ex.getMessage());
                postError(-100);
                return;
            }

            if (uiHandler != null) {
                // Success path only. It is posted 2000 ms later, the same delay used after a
                // backup.
                uiHandler.postDelayed(new j1_2(10, BackupManager.this), 2000);
            }
        }
    }

    /**
     * For userId 101 this adds, where present, shared_prefs/BoomMenu101.xml,
     * shared_prefs/Theme101.xml and files/screenlock/101_boom_menu_bk.jpg. On restore, the
     * _boom_menu_bk image is routed back to files/screenlock by its name.
     */
    public final void addUserSettingFiles(ArrayList<String> backupFiles, long userId) {
        addSharedPrefFile(backupFiles, "BoomMenu" + userId);
        addSharedPrefFile(backupFiles, "Theme" + userId);
        String imagePath = activity.getFilesDir() + "/screenlock/" + userId + "_boom_menu_bk.jpg";
        File file = new File(imagePath);
        if (file.exists()) {
            backupFiles.add(imagePath);
        }
    }

    /**
     * Builds the path from the app data dir, so the list holds absolute paths that zipFilesToUri
     * can open directly. Nothing is added when ApplicationInfo is null or the file is absent.
     */
    public final void addSharedPrefFile(ArrayList<String> backupFiles, String prefName) {
        ApplicationInfo appInfo = activity.getApplicationInfo();
        if (appInfo == null) {
            return;
        }
        File prefFile = new File(appInfo.dataDir, "shared_prefs/" + prefName + ".xml");
        if (prefFile.exists()) {
            backupFiles.add(prefFile.getPath());
        }
    }

    /**
     * Matches both the current and the legacy Google Drive document authorities. uri must not be
     * null, since getAuthority is called on it.
     */
    public static boolean isGoogleDriveUri(Uri uri) {
        return ("com.google.android.apps.docs.storage".equals(uri.getAuthority())
                || "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority()));
    }

    /**
     * Returns the shared_prefs folder under the app data dir and creates it when missing. A failed
     * mkdir is only logged and the path is still returned. An empty string comes back when
     * ApplicationInfo is null.
     */
    public final String getSharedPrefsFolder() {
        ApplicationInfo appInfo = activity.getApplicationInfo();
        if (appInfo == null) {
            return "";
        }
        File sharedPrefFolder = new File(appInfo.dataDir, "shared_prefs");
        if (!sharedPrefFolder.exists()) {
            if (!sharedPrefFolder.mkdir()) {
                DebugLog.log("d", "createSharedPreferenceFolder can not create folder " + sharedPrefFolder.getPath());
            }
        }
        return sharedPrefFolder.getPath();
    }

    /**
     * Returns files/screenlock, creating the files dir and then the subfolder as needed. Creation
     * failures are logged, not thrown, so callers must cope with a path that may not exist.
     */
    public final String getScreenlockFolder() {
        File folder = new File(activity.getFilesDir().getPath());
        try {
            if (!folder.exists()) {
                folder.mkdir();
            }
        } catch (Exception ex) {
            DebugLog.log("d", "createAppFilesFolder can not create folder " + activity.getFilesDir().getPath());
        }
        File screenlockFolder = new File(folder, "screenlock");
        if (!screenlockFolder.exists()) {
            if (!screenlockFolder.mkdir()) {
                DebugLog.log("d", "createAppFilesFolder can not create folder " + screenlockFolder.getPath());
            }
        }
        return screenlockFolder.getPath();
    }

    /**
     * Can be called from the worker thread because the runnable is run on the main looper.
     */
    public final void postStatus(final int status) {
        if (uiHandler != null) {
            uiHandler.post(new DispatchRunnable(status, this, 1));
        }
    }

    /**
     * Same pattern as postStatus but through DeferredTask; restore uses it for -100 and -103.
     */
    public final void postError(final int errorCode) {
        if (uiHandler != null) {
            uiHandler.post(new DeferredTask(errorCode, this, 1));
        }
    }

    /**
     * Reads the same Uri twice: the first pass only checks that some entry name contains
     * "Settings", such as Settings.xml or BSSettings.xml from a backup, and the second pass
     * unpacks. The descriptor is reopened between the passes because a ZipInputStream cannot
     * rewind what it has read. Returns false if the Uri cannot be opened, the check fails, or an
     * exception is thrown.
     */
    public final boolean restoreFromZip(Uri uri) {
        ParcelFileDescriptor targetFd = null;
        try {
            // Read-only open. A null descriptor makes the restore fail before any local file is
            // touched.
            targetFd = activity.getContentResolver().openFileDescriptor(uri, "r");
            if (targetFd == null) {
                return false;
            }

            // A backup is only accepted if it holds at least one settings file.
            boolean isValidFile = false;
            try {
                FileInputStream fd = new FileInputStream(targetFd.getFileDescriptor());
                ZipInputStream zis = new ZipInputStream(fd);
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    String fileName = ze.getName();
                    // The check stops at the first match, and earlier entries are skipped unread.
                    // A stream that throws before any match leaves isValidFile false.
                    if (!TextUtils.isEmpty(fileName) && fileName.contains("Settings")) {
                        isValidFile = true;
                        break;
                    }
                    zis.closeEntry();
                }
                zis.close();
                fd.close();
            } catch (Exception ex) {
                DebugLog.log("d", "unzipFiles check valid file");
            }

            try {
                // Closed here because targetFd is reassigned for the second pass, and the finally
                // block only closes the descriptor it holds at the end.
                targetFd.close();
            } catch (Exception ex) {
            }
            if (!isValidFile) {
                return false;
            }

            // Holds the canonical shared_prefs path, the target for every entry not routed to
            // files/screenlock. It stays null if resolution throws, and those entries are then
            // skipped.
            String screenlockRootPath = null;
            try {
                screenlockRootPath = new File(getSharedPrefsFolder()).getCanonicalPath();
            } catch (Exception ex) {
            }

            // Canonical path of files/screenlock, the target for entries named with user_icon,
            // _boom_menu_bk or _shortcut_icon. Canonical form is needed because isInsideFolder
            // compares it with canonical child paths.
            String targetPath = null;
            try {
                targetPath = new File(getScreenlockFolder()).getCanonicalPath();
            } catch (Exception ex) {
            }

            targetFd = activity.getContentResolver().openFileDescriptor(uri, "r");
            if (targetFd == null) {
                return false;
            }
            FileInputStream fd = new FileInputStream(targetFd.getFileDescriptor());
            ZipInputStream zis = new ZipInputStream(fd);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    // Directory entries follow the same name rules as files. mkdirs runs only when
                    // the resolved folder stays inside its root and does not already exist.
                    String dirRootPath = ze.getName().contains("user_icon")
                            || ze.getName().contains("_boom_menu_bk")
                            || ze.getName().contains("_shortcut_icon") ? targetPath : screenlockRootPath;
                    if (dirRootPath != null) {
                        File newFile = new File(dirRootPath, ze.getName());
                        if (isInsideFolder(newFile, dirRootPath) && !newFile.isDirectory()) {
                            newFile.mkdirs();
                        }
                    }
                } else {
                    // Image files go to the app files folder, everything else to shared_prefs;
                    // entries resolving outside the target folder are skipped.
                    if (targetPath != null && ze.getName().contains("user_icon")
                            || ze.getName().contains("_boom_menu_bk")
                            || ze.getName().contains("_shortcut_icon")) {
                        // Entry names are joined to the root as given. A name like "../x.xml" is
                        // therefore caught by isInsideFolder and dropped rather than written
                        // outside the folder.
                        if (targetPath != null && isInsideFolder(new File(targetPath, ze.getName()), targetPath)) {
                            writeZipEntry(zis, targetPath + "/" + ze.getName());
                        }
                    } else if (screenlockRootPath != null) {
                        if (isInsideFolder(new File(screenlockRootPath, ze.getName()), screenlockRootPath)) {
                            writeZipEntry(zis, screenlockRootPath + "/" + ze.getName());
                        }
                    }
                }
                // Closing each entry moves the stream to the next header, even when the entry was
                // skipped or only partly read.
                zis.closeEntry();
            }
            zis.close();
            fd.close();
            return true;
        } catch (Exception ex) {
            DebugLog.log("d", "unzipFiles " + ex.getMessage());
            return false;
        } finally {
            // Closes the descriptor currently held. If reopening throws, that is the already
            // closed first one, and the second close is caught here.
            if (targetFd != null) {
                try {
                    targetFd.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Requires folderPath to be canonical. Adding File.separator stops sibling prefixes from
     * matching: with folder /data/app/shared_prefs, /data/app/shared_prefs2/a.xml fails while
     * /data/app/shared_prefs/a.xml passes. The folder itself also fails, since its canonical path
     * has no trailing separator.
     */
    private static boolean isInsideFolder(File file, String folderPath) throws IOException {
        String canonicalPath = file.getCanonicalPath();
        return !TextUtils.isEmpty(canonicalPath) && canonicalPath.startsWith(folderPath + File.separator);
    }

    /**
     * Copies the current entry byte by byte until read returns -1 at the entry's end, replacing
     * any existing file. Failures are logged and swallowed and the input stream stays open, so
     * restoreFromZip carries on with the next entry.
     */
    public static void writeZipEntry(ZipInputStream is, String outFilePath) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFilePath);
            for (int c = is.read(); c != -1; c = is.read()) {
                fos.write(c);
            }
            fos.close();
        } catch (Exception ex) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException iex) {
                    iex.printStackTrace();
                }
            }
            DebugLog.log("d", "writeFile fail to write " + outFilePath);
        }
    }

    /**
     * Opens the Uri in "w" mode. Any exception stops writing and is logged, and false is returned
     * so that the caller reports no path.
     */
    public final boolean zipFilesToUri(String files[], Uri uri) {
        if (activity == null) {
            return false;
        }
        ParcelFileDescriptor targetFd = null;
        ZipOutputStream zipOut = null;
        try {
            targetFd = activity.getContentResolver().openFileDescriptor(uri, "w");
            if (targetFd == null) {
                return false;
            }
            // The descriptor's stream is wrapped in buffering and then zip compression; all three
            // are flushed through zipOut.close().
            FileOutputStream fd = new FileOutputStream(targetFd.getFileDescriptor());
            BufferedOutputStream dest = new BufferedOutputStream(fd);
            zipOut = new ZipOutputStream(dest);
            int BUFFER = 2048;
            byte data[] = new byte[BUFFER];
            for (String file : files) {
                try (FileInputStream fis = new FileInputStream(file);
                     BufferedInputStream origin = new BufferedInputStream(fis, BUFFER)) {
                // Entries are flattened to the text after the last '/', so
                // .../shared_prefs/Settings.xml becomes Settings.xml. restoreFromZip relies on
                // these bare names for its Settings check and its routing.
                zipOut.putNextEntry(new ZipEntry(file.substring(file.lastIndexOf("/") + 1)));
                int dataCount;
                // Copies in 2048-byte chunks. read returns the number of bytes actually filled,
                // which may be fewer at the end of a file.
                while ((dataCount = origin.read(data, 0, BUFFER)) != -1) {
                    zipOut.write(data, 0, dataCount);
                }
                origin.close();
                fis.close();
                }
            }
            // Closing zipOut writes the zip's central directory, without which the archive cannot
            // be read. The close in the finally block has no effect on a stream that is already
            // closed.
            zipOut.close();
            fd.close();
            return true;
        } catch (Exception ex) {
            DebugLog.log("d", "zipFiles " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (Exception ex) {
                }
            }
            if (targetFd != null) {
                try {
                    targetFd.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    // Resolves a readable file path for the chosen backup location, or null if none is known.
    private static String getPath(FragmentActivity context, Uri uri) {
        String result = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Document ids look like "primary:Backups/a.zip", which maps to <external
                // storage>/Backups/a.zip. Ids for other volumes leave result null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    result = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                if (documentId == null) {
                    return null;
                }
                // A "raw:" id already carries the file path, so
                // raw:/storage/emulated/0/Download/a.zip returns
                // /storage/emulated/0/Download/a.zip.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring(4);
                }
                try {
                    // Keeps the part after the last colon, so "msf:123" becomes "123"; an id
                    // without a colon is used whole.
                    String[] split = documentId.split(":");
                    documentId = split[split.length - 1];
                } catch (Exception ex) {
                }
                // Tries three downloads tables in turn and stops at the first non-empty _data
                // value.
                result = getDataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
                if (TextUtils.isEmpty(result)) {
                    result = getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/my_downloads"), Long.parseLong(documentId)), null, null);
                    if (TextUtils.isEmpty(result)) {
                        result = getDataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/all_downloads"), Long.parseLong(documentId)), null, null);
                        if (TextUtils.isEmpty(result)) {
                            // An empty string from the last query is reset to null before the
                            // display-name fallback.
                            result = null;
                            // Fall back to the public Download folder by display name.
                            String fileName = null;
                            Cursor cursor = null;
                            try {
                                cursor = context.getContentResolver().query(uri,
                                        new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    fileName = cursor.getString(
                                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // The fallback returns the Download path only if a file with that
                            // display name exists there.
                            if (!TextUtils.isEmpty(fileName)) {
                                String downloadPath = String.format("%s/Download/%s",
                                        Environment.getExternalStorageDirectory().toString(), fileName);
                                try {
                                    if (new File(downloadPath).exists()) {
                                        result = downloadPath;
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // The id prefix picks the MediaStore table, so "image:42" queries Images with
                // _id=42. An unknown prefix leaves contentUri null.
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                result = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            } else if (isGoogleDriveUri(uri)) {
                // Copy the Drive document into the cache folder to get a local path.
                try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int BUFFER = 2048;
                        int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        String name = (cursor.getString(nameIndex));
                        // new File(name).getName() drops any directory part of the display name,
                        // so the copy lands directly in the cache folder.
                        File file = new File(context.getCacheDir(), new File(name).getName());
                        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                             OutputStream outputStream = new FileOutputStream(file);
                             BufferedInputStream origin = new BufferedInputStream(inputStream, BUFFER)) {
                        byte data[] = new byte[BUFFER];
                        int dataCount;
                        while ((dataCount = origin.read(data, 0, BUFFER)) != -1) {
                            outputStream.write(data, 0, dataCount);
                        }
                        inputStream.close();
                        outputStream.close();
                        origin.close();
                        }
                        // The path points at the local cache copy, not at the Drive document.
                        result = file.getPath();
                    }
                } catch (Exception ex) {
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Google Photos content Uris carry the path as their last segment.
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                result = uri.getLastPathSegment();
            } else {
                // Other content Uris are queried directly for their _data column.
                result = getDataColumn(context, uri, null, null);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds the path.
            result = uri.getPath();
        }
        return result;
    }

    /**
     * Returns the _data value of the first row, or null when the query yields no row or throws.
     * The cursor is closed in the finally block.
     */
    public static String getDataColumn(FragmentActivity context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception ex) {
            DebugLog.log("d", "getDataColumn " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
