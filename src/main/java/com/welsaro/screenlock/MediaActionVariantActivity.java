/*
 * Runs a single action on a captured screenshot or recording, then closes. After the base class's
 * onCreate, it reads the inherited action, filePath and isVideo values and clears both capture
 * notifications. It then views, edits, shares or deletes the file, depending on which of four
 * action strings matches, ignoring case. Every path reaches finish(), so this activity shows no
 * screen of its own and only hands work to another app or a system dialog. Viewing and sharing use
 * a FileProvider content URI from Android 7.0 and a file URI below it; deleting goes through
 * MediaStore from Android 10 and through a direct file delete below it.
 */
package com.welsaro.screenlock;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.DebugLog;
import androidx.core.content.FileProvider;

import com.welsaro.floatingbutton.R;

import app.util.AppUtils;
import logging.ErrorLogger;
import app.ui.ScreenCaptureRedirectActivity;
import app.accessibility.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaActionVariantActivity extends ScreenCaptureRedirectActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first because every branch below reads action, filePath and
        // isVideo, none of which are declared in this class.
        super.onCreate(savedInstanceState);
        // A null or empty action launches nothing and only finishes.
        if (TextUtils.isEmpty(action)) {
            DebugLog.log("q3", "performAction action is empty");
            finish();
        } else {
            // If the notification service comes back null, no action branch runs and the activity
            // just reaches the final finish().
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                // Both notification ids are cancelled whichever action arrived, so the
                // notification that led here disappears whether it was for a screenshot or a
                // recording.
                manager.cancel(R.string.screen_capture_click_to_view);
                manager.cancel(R.string.click_to_see_recording);

                if (action.equalsIgnoreCase("com.welsaro.screenlock.action.SCREEN_CAPTURE_VIEW_REDIRECT")) {
                    // An empty path only logs, and control falls through to the final finish().
                    if (TextUtils.isEmpty(filePath)) {
                        DebugLog.log("q3", "launchPhotoViewer path is empty");
                    } else {
                        Intent intent = null;
                        if (isVideo) {
                            // Video setup sits in a try block, so any exception while building the
                            // URI leaves intent null and leads to the install dialog.
                            try {
                                File file = new File(filePath);
                                Intent videoIntent = new Intent();
                                videoIntent.setAction(Intent.ACTION_VIEW);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // The authority is the package name plus ".fileprovider".
                                    // getUriForFile throws IllegalArgumentException for a file
                                    // outside the provider's configured paths, and the catch below
                                    // handles that.
                                    videoIntent.setDataAndType(FileProvider.getUriForFile(MediaActionVariantActivity.this, getPackageName() + ".fileprovider", file), "video/mp4");
                                    // Without the read grant, the receiving player could not open
                                    // the content URI.
                                    videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    videoIntent.setDataAndType(Uri.fromFile(file), "video/mp4");
                                }
                                // only use the intent when some app can play the video
                                if (ScreenUtils.hasActivityFor(MediaActionVariantActivity.this, videoIntent)) {
                                    intent = videoIntent;
                                }
                            } catch (Exception e) {
                                // intent stays null and the dialog below is shown
                            }
                        } else {
                            // The image path has no resolver check, so intent is never null here;
                            // a missing viewer shows up as an exception from startActivity below.
                            File file = new File(filePath);
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setDataAndType(FileProvider.getUriForFile(MediaActionVariantActivity.this, getPackageName() + ".fileprovider", file), "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                intent.setDataAndType(Uri.fromFile(file), "image/*");
                            }
                        }

                        // intent is null only in the video case, when no player matched or URI
                        // building threw.
                        if (intent == null) {
                            AppUtils.showInstallPhotoPickerDialog(MediaActionVariantActivity.this);
                        } else {
                            // NEW_TASK lets the viewer open in its own task, apart from this
                            // activity, which finishes right away.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                AppUtils.showInstallPhotoPickerDialog(MediaActionVariantActivity.this);
                            }
                        }
                    }
                } else if (action.equalsIgnoreCase("com.welsaro.screenlock.action.SCREEN_CAPTURE_EDIT_REDIRECT")) {
                    if (TextUtils.isEmpty(filePath)) {
                        DebugLog.log("q3", "launchPhotoViewer path is empty");
                    } else {
                        Intent intent = null;
                        if (isVideo) {
                            // Edit intents for both types are built by AppUtils from the raw path,
                            // with no FileProvider step here.
                            intent = AppUtils.buildVideoEditIntent(filePath);
                        } else {
                            intent = AppUtils.buildPhotoEditIntent(filePath);
                        }

                        // Adding flags and launching share one try block, so any failure there
                        // logs the message and offers the install dialog.
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            DebugLog.log("q3", "performEdit " + e.getMessage());
                            AppUtils.showInstallPhotoPickerDialog(MediaActionVariantActivity.this);
                        }
                    }
                } else if (action.equalsIgnoreCase("com.welsaro.screenlock.action.SCREEN_CAPTURE_SHARE_REDIRECT")) {
                    // Sharing sends the file as EXTRA_STREAM of an ACTION_SEND chooser-less
                    // intent, with the MIME type picked from isVideo.
                    if (!TextUtils.isEmpty(filePath)) {
                        File f = new File(filePath);
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        if (isVideo) {
                            share.setType("video/mp4");
                        } else {
                            share.setType("image/*");
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The same FileProvider authority as the view branch, with a read
                            // grant so the share target can open the stream.
                            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MediaActionVariantActivity.this, getPackageName() + ".fileprovider", f));
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        }
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(share);
                    }

                } else if (action.equalsIgnoreCase("com.welsaro.screenlock.action.SCREEN_CAPTURE_DELETE_REDIRECT")) {
                    // Every step of deletion is inside one try, and any exception is only logged
                    // through ErrorLogger.
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            String fileName = filePath;
                            // For example, "/sdcard/Pictures/shot.png" gives slash index 16 and
                            // name "shot.png". A slash only at index 0 fails the > 0 test, so the
                            // path is kept whole.
                            int lastSlashIndex = fileName.lastIndexOf("/");
                            if (lastSlashIndex > 0) {
                                fileName = fileName.substring(lastSlashIndex + 1);
                            }

                            // From Android 10, the file is matched to its MediaStore row by
                            // display name and deleted through that row's URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Uri deleteFileUri = null;
                                if (isVideo) {
                                    String[] projection = new String[]{MediaStore.Video.Media._ID};
                                    String selectionName = MediaStore.Video.Media.DISPLAY_NAME + " = ?";
                                    // Only a display name equal to fileName matches. Sorting by
                                    // date_added DESC makes the first row the newest match.
                                    String[] selectionArgs = new String[]{fileName};
                                    // Sorting by date_added DESC puts the newest row with this
                                    // display name first, so the most recent file with that name
                                    // is chosen.
                                    Cursor allVideosCursor = AppUtils.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selectionName, selectionArgs, "date_added DESC");
                                    if (allVideosCursor != null && !allVideosCursor.isClosed()) {
                                        int dataColumn = allVideosCursor.getColumnIndex(MediaStore.Video.Media._ID);
                                        // On a fresh cursor, moveToNext moves to the first row.
                                        // With no row, deleteFileUri stays null and nothing is
                                        // deleted on this path.
                                        if (allVideosCursor.moveToNext()) {
                                            int mediaId = allVideosCursor.getInt(dataColumn);
                                            // The item URI is the collection URI with the id
                                            // appended; id 42 gives ".../video/media/42".
                                            deleteFileUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                                        }
                                        // The cursor is closed whether or not a row was found.
                                        allVideosCursor.close();
                                    }
                                } else {
                                    String[] projection = new String[]{MediaStore.Images.Media._ID};
                                    String selectionName = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
                                    String[] selectionArgs = new String[]{fileName};
                                    // Same lookup as the video branch, but in the images
                                    // collection.
                                    Cursor allImagesCursor = AppUtils.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selectionName, selectionArgs, "date_added DESC");
                                    if (allImagesCursor != null && !allImagesCursor.isClosed()) {
                                        int dataColumn = allImagesCursor.getColumnIndex(MediaStore.Images.Media._ID);
                                        if (allImagesCursor.moveToNext()) {
                                            int mediaId = allImagesCursor.getInt(dataColumn);
                                            deleteFileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                                        }
                                        allImagesCursor.close();
                                    }
                                }

                                // With no matching MediaStore row, nothing is deleted on Android
                                // 10 and later.
                                if (deleteFileUri != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        File fileToDelete = new File(filePath);
                                        // From Android 11, write access to the path decides
                                        // between a direct delete and asking the user for consent.
                                        if (fileToDelete.canWrite()) {
                                            // The MediaStore row is removed first. Then the file
                                            // itself is deleted if it is still on disk, and a
                                            // failure is only logged.
                                            getContentResolver().delete(deleteFileUri, null, null);
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                boolean delete = file.delete();
                                                if (!delete) {
                                                    DebugLog.log("q3", "performDelete fail to force delete file");
                                                }
                                            }
                                        } else {
                                            List<Uri> deleteUrisList = new ArrayList<>();
                                            deleteUrisList.add(deleteFileUri);
                                            // createDeleteRequest returns a PendingIntent for the
                                            // system confirmation dialog covering the listed URI.
                                            // It is launched with request code 1000.
                                            PendingIntent deleteIntent = MediaStore.createDeleteRequest(getContentResolver(), deleteUrisList);
                                            startIntentSenderForResult(deleteIntent.getIntentSender(), 1000, null, 0, 0, 0);
                                        }
                                    } else {
                                        // On Android 10, the row is deleted directly, and the file
                                        // is then removed if it still exists.
                                        getContentResolver().delete(deleteFileUri, null, null);
                                        File file = new File(filePath);
                                        if (file.exists()) {
                                            boolean delete = file.delete();
                                            if (!delete) {
                                                DebugLog.log("q3", "performDelete fail to force delete file");
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Below Android 10, the file is deleted by path, and a failed
                                // delete is only logged.
                                File file = new File(filePath);
                                if (file.exists()) {
                                    boolean delete = file.delete();
                                    if (!delete) {
                                        DebugLog.log("q3", "performDelete fail to delete file");
                                    }
                                }

                                // The scanner broadcast asks the media index to rescan the path so
                                // the removed file drops out of galleries.
                                Intent deleteIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                deleteIntent.setData(Uri.fromFile(file));
                                sendBroadcast(deleteIntent);
                            }
                        } catch (Exception e) {
                            ErrorLogger.logError(e, new StringBuilder("performDelete error "), "q3");
                        }
                    }
                }
            }
        }
        // Every branch, including the empty-action one, ends here, so the activity never stays on
        // screen.
        finish();
    }
}
