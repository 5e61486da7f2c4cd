/*
 * Builds, stores and passes on the settings for one screen recording: notification text,
 * countdown, audio and video encoding values, and where the output file goes. create() fills a new
 * instance from the stored preferences. It maps the saved quality to a width and height and a
 * matching camcorder bitrate and frame rate, then names the output file. The static helpers map
 * CamcorderProfile quality constants to portrait sizes and labels, and choose or list the
 * qualities that fit the screen. Instances cross process and component boundaries through
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.welsaro.screenlock.screenrecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import app.accessibility.ScreenUtils;
import app.util.AppUtils;
import app.util.ScreenRecorderSettings;

import com.welsaro.floatingbutton.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorderConfig implements Parcelable {
    /**
     * Computed once, when the class loads. create() writes recordings here when external storage
     * is mounted, and makes the folder first if it is absent.
     */
    public static final String saveDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/ScreenRecorder";
    public boolean mIsAudioEnabled = true;
    public boolean mIsScreenOffStop = true;
    public String mNotificationTitle;
    public String mNotificationDescription;
    public int mNotificationSmallIconResourceId = -1;
    public Intent mNotificationIntent;
    public long mMaxFileSize = 0;
    public int mCountdownValue = 3 * 1000;
    public int mAudioEncoder = MediaRecorder.AudioEncoder.AAC;
    public int mAudioSource = MediaRecorder.AudioSource.DEFAULT;
    public int mAudioEncodingBitRate = 128 * 1000;
    public int mAudioSamplingRate = 44100;

    public int mVideoSource = MediaRecorder.VideoSource.SURFACE;
    /**
     * -1000 is the screen-size choice. getQualityPoint returns the screen size for it,
     * getQualityLabel returns the fit-screen label, and create() resolves it through
     * pickBestVideoQuality to get bitrate and frame rate.
     */
    public int mVideoQuality = -1000;
    /**
     * Width is the short side and height the long side, the portrait order that getQualityPoint
     * also uses.
     */
    public int mVideoWidth = 1080;
    public int mVideoHeight = 1920;
    public int mVideoEncoder = MediaRecorder.VideoEncoder.DEFAULT;
    public int mVideoFrameRate = 30;
    /**
     * This value and the frame rate stay as they are when create() cannot get a CamcorderProfile.
     */
    public int mVideoEncodingBitRate = 40000000;
    public int mOrientationHint = -1;
    public int mOutputFormat = MediaRecorder.OutputFormat.MPEG_4;
    public Uri mOutputUri;
    public String mOutputPath;
    public String mFileName;

    public ScreenRecorderConfig() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one of the two without the other shifts every later read onto the wrong value.
     */
    public ScreenRecorderConfig(Parcel input) {
        // Length 2 matches the two booleans packed into one array by writeToParcel.
        boolean[] readBooleanArray = new boolean[2];
        input.readBooleanArray(readBooleanArray);
        this.mIsAudioEnabled = readBooleanArray[0];
        this.mIsScreenOffStop = readBooleanArray[1];

        this.mNotificationTitle = input.readString();
        this.mNotificationDescription = input.readString();
        this.mNotificationSmallIconResourceId = input.readInt();
        this.mNotificationIntent = input.readParcelable(Intent.class.getClassLoader());

        this.mMaxFileSize = input.readLong();
        this.mCountdownValue = input.readInt();
        this.mAudioEncoder = input.readInt();

        this.mVideoSource = input.readInt();
        this.mAudioSource = input.readInt();
        this.mVideoFrameRate = input.readInt();
        this.mVideoEncodingBitRate = input.readInt();
        this.mAudioEncodingBitRate = input.readInt();
        this.mAudioSamplingRate = input.readInt();
        this.mVideoWidth = input.readInt();
        this.mVideoHeight = input.readInt();
        this.mVideoEncoder = input.readInt();
        this.mOrientationHint = input.readInt();

        this.mOutputFormat = input.readInt();
        this.mOutputUri = input.readParcelable(Uri.class.getClassLoader());
        this.mOutputPath = input.readString();
        this.mFileName = input.readString();
    }

    /**
     * Appends a ProfileOption to results when the quality is usable on this device and its
     * portrait size fits within maxSide by maxFallbackHeight. It does not check for duplicates, so
     * calling it twice with the same quality lists it twice.
     */
    public static void addProfileIfFits(ArrayList<ProfileOption> results,
                                        int quality, int maxSide, int maxFallbackHeight) {
        boolean has = false;
        try {
            // hasProfile can throw on some devices. Any exception leaves has false, so that
            // quality is skipped.
            has = CamcorderProfile.hasProfile(quality);
        } catch (Exception ignore) {
        }
        // The screen-size choice (-1000) skips the device profile check, so only the size test
        // below can exclude it.
        if (has || quality == -1000) {
            Point point = getQualityPoint(quality);
            // Example: 720P maps to 720x1280, so with maxSide 1080 and maxFallbackHeight 2400 it
            // is added. 2160P maps to 2160x3840 and is rejected.
            if (point.x <= maxSide && point.y <= maxFallbackHeight) {
                results.add(new ProfileOption(quality, getQualityLabel(quality)));
            }
        }
    }

    /**
     * Walks the qualities from largest to smallest and returns the first one the device supports
     * whose portrait size fits inside the screen. 4KDCI, QHD, 2K and VGA are only tried on Android
     * 11 and later. If nothing fits, it returns QUALITY_HIGH.
     */
    public static int pickBestVideoQuality() {
        Point point = ScreenUtils.getScreenSize(AppUtils.appContext, true);
        int w = point.x;
        int h = point.y;

        // --- 4K ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isQualityFitting(CamcorderProfile.QUALITY_4KDCI, w, h)) {
            return CamcorderProfile.QUALITY_4KDCI;       // 4096x2160
        }
        if (isQualityFitting(CamcorderProfile.QUALITY_2160P, w, h)) {
            return CamcorderProfile.QUALITY_2160P;       // 3840x2160
        }

        // --- QHD / 2K (Android 11+) ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Example on Android 11+ with a 1080x2400 screen: 4KDCI, 2160P and QHD fail because
            // 2160 or 1440 is wider than 1080. 2K maps to 1080x2048 and fits, so it wins if the
            // device has that profile. Before Android 11 the same screen falls through to 1080P,
            // which is 1080x1920.
            if (isQualityFitting(CamcorderProfile.QUALITY_QHD, w, h)) {
                return CamcorderProfile.QUALITY_QHD;     // 2560x1440
            }
            if (isQualityFitting(CamcorderProfile.QUALITY_2K, w, h)) {
                return CamcorderProfile.QUALITY_2K;      // 2048x1080
            }
        }

        // --- HD ---
        if (isQualityFitting(CamcorderProfile.QUALITY_1080P, w, h)) {
            return CamcorderProfile.QUALITY_1080P;
        }
        if (isQualityFitting(CamcorderProfile.QUALITY_720P, w, h)) {
            return CamcorderProfile.QUALITY_720P;
        }
        if (isQualityFitting(CamcorderProfile.QUALITY_480P, w, h)) {
            return CamcorderProfile.QUALITY_480P;
        }

        // --- SD / Low ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isQualityFitting(CamcorderProfile.QUALITY_VGA, w, h)) {
            return CamcorderProfile.QUALITY_VGA;
        }
        if (isQualityFitting(CamcorderProfile.QUALITY_QVGA, w, h)) {
            return CamcorderProfile.QUALITY_QVGA;
        }
        if (isQualityFitting(CamcorderProfile.QUALITY_CIF, w, h)) {
            return CamcorderProfile.QUALITY_CIF;
        }
        if (isQualityFitting(CamcorderProfile.QUALITY_QCIF, w, h)) {
            return CamcorderProfile.QUALITY_QCIF;
        }

        // Reached only when no listed quality is both supported and small enough.
        return CamcorderProfile.QUALITY_HIGH;
    }

    /**
     * Builds a config from the app's stored recorder preferences and string resources. The fields
     * it does not set keep their declared defaults.
     */
    public static ScreenRecorderConfig create(Context context) {
        ScreenRecorderConfig config = new ScreenRecorderConfig();

        // Notification configuration
        config.mNotificationTitle = context.getString(R.string.screen_record_notification_title);
        config.mNotificationDescription = context.getString(R.string.click_to_stop_recording);
        // The countdown default of 3000 matches the field's own default of 3 * 1000.
        config.mCountdownValue = ScreenRecorderSettings.getInstance().prefs.getInt("Countdown", 3000);

        config.mVideoQuality = ScreenRecorderSettings.getInstance().prefs.getInt("Resolution", -1000);
        // For a saved quality this is its fixed portrait size. For -1000 it is the current screen
        // size.
        Point point = getQualityPoint(config.mVideoQuality);
        config.mVideoWidth = point.x;
        config.mVideoHeight = point.y;

        config.mIsScreenOffStop = ScreenRecorderSettings.getInstance().prefs.getBoolean("ScreenOffStop", false);
        // Only a stored value equal to MediaRecorder.AudioSource.MIC turns audio on. The default
        // of 1 equals MIC, so audio is on until another value is stored.
        if (ScreenRecorderSettings.getInstance().prefs.getInt("AudioSource", 1) == MediaRecorder.AudioSource.MIC) {
            config.mAudioSource = MediaRecorder.AudioSource.MIC;
            config.mIsAudioEnabled = true;
        } else {
            // Any other stored value turns audio off and leaves the source at -1.
            config.mAudioSource = -1;
            config.mIsAudioEnabled = false;
        }

        // Takes bitrate and frame rate from the matching CamcorderProfile. Any exception from get
        // or a null profile leaves the defaults of 40000000 and 30 in place.
        try {
            CamcorderProfile profile;
            if (config.mVideoQuality == -1000) {
                // The screen-size choice has no profile of its own, so the best fitting device
                // quality supplies the encoder values instead.
                profile = CamcorderProfile.get(pickBestVideoQuality());
            } else {
                profile = CamcorderProfile.get(config.mVideoQuality);
            }

            if (profile != null) {
                config.mVideoEncodingBitRate = profile.videoBitRate;
                config.mVideoFrameRate = profile.videoFrameRate;
            }
        } catch (Exception ignore) {
        }

        // The name has one-second resolution, so two configs created in the same second get the
        // same name and path.
        config.mFileName = "ScreenRecord_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date()) + ".mp4";
        String path = "";
        // "mounted" is the value of Environment.MEDIA_MOUNTED. When storage is in any other state,
        // the file goes to the app's internal files directory instead.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File folder = new File(saveDirectory);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            path = saveDirectory;
        } else {
            path = context.getFilesDir().toString();
        }
        // Joins the directory and the file name with "/". Example: saveDirectory +
        // "/ScreenRecord_<timestamp>.mp4".
        config.mOutputPath = path + "/" + config.mFileName;
        return config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Writes one "name: value" line for each field, in the same grouping as the parcel layout.
        String str = "";
        str += "mIsAudioEnabled: " + this.mIsAudioEnabled + "\n";
        str += "mIsScreenOffStop: " + this.mIsScreenOffStop + "\n";
        str += "mNotificationTitle: " + this.mNotificationTitle + "\n";
        str += "mNotificationDescription: " + this.mNotificationDescription + "\n";
        str += "mNotificationSmallIconResourceId: " + this.mNotificationSmallIconResourceId + "\n";
        str += "mNotificationIntent: " + this.mNotificationIntent + "\n";

        str += "mMaxFileSize: " + this.mMaxFileSize + "\n";
        str += "mCountdownValue: " + this.mCountdownValue + "\n";
        str += "mAudioEncoder: " + this.mAudioEncoder + "\n";

        str += "mVideoSource: " + this.mVideoSource + "\n";
        str += "mAudioSource: " + this.mAudioSource + "\n";
        str += "mVideoFrameRate: " + this.mVideoFrameRate + "\n";
        str += "mVideoEncodingBitRate: " + this.mVideoEncodingBitRate + "\n";
        str += "mAudioEncodingBitRate: " + this.mAudioEncodingBitRate + "\n";
        str += "mAudioSamplingRate: " + this.mAudioSamplingRate + "\n";
        str += "mVideoWidth: " + this.mVideoWidth + "\n";
        str += "mVideoHeight: " + this.mVideoHeight + "\n";
        str += "mVideoEncoder: " + this.mVideoEncoder + "\n";
        str += "mOrientationHint: " + this.mOrientationHint + "\n";

        str += "mOutputFormat: " + this.mOutputFormat + "\n";
        str += "mOutputUri: " + this.mOutputUri + "\n";
        str += "mOutputPath: " + this.mOutputPath + "\n";
        str += "mFileName: " + this.mFileName + "\n";

        return str;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two booleans are written as a single array. The Parcel constructor reads them back
        // in this order and with this count.
        dest.writeBooleanArray(
                new boolean[]{
                        this.mIsAudioEnabled,
                        this.mIsScreenOffStop
                });

        dest.writeString(this.mNotificationTitle);
        dest.writeString(this.mNotificationDescription);
        dest.writeInt(this.mNotificationSmallIconResourceId);
        // writeParcelable accepts null, and readParcelable returns it as null, so an unset Intent
        // or Uri survives the round trip.
        dest.writeParcelable(this.mNotificationIntent, flags);

        dest.writeLong(this.mMaxFileSize);
        dest.writeInt(this.mCountdownValue);
        dest.writeInt(this.mAudioEncoder);

        dest.writeInt(this.mVideoSource);
        dest.writeInt(this.mAudioSource);
        dest.writeInt(this.mVideoFrameRate);
        dest.writeInt(this.mVideoEncodingBitRate);
        dest.writeInt(this.mAudioEncodingBitRate);
        dest.writeInt(this.mAudioSamplingRate);
        dest.writeInt(this.mVideoWidth);
        dest.writeInt(this.mVideoHeight);
        dest.writeInt(this.mVideoEncoder);
        dest.writeInt(this.mOrientationHint);

        dest.writeInt(this.mOutputFormat);
        dest.writeParcelable(this.mOutputUri, flags);
        dest.writeString(this.mOutputPath);
        dest.writeString(this.mFileName);
    }

    /**
     * For parcelable
     */
    public static final Creator<ScreenRecorderConfig> CREATOR = new Creator() {
        // Rebuilds the object through the Parcel constructor, so it shares that constructor's read
        // order.
        public ScreenRecorderConfig createFromParcel(Parcel in) {
            return new ScreenRecorderConfig(in);
        }

        public ScreenRecorderConfig[] newArray(int size) {
            return new ScreenRecorderConfig[size];
        }
    };

    /**
     * Maps a CamcorderProfile quality to a portrait Point with x as the short side and y as the
     * long side. For example, 1080P gives 1080x1920. Qualities not listed fall back to 720x1280,
     * the same size as 720P.
     */
    public static Point getQualityPoint(int quality) {
        Point point = new Point();
        switch (quality) {
            case CamcorderProfile.QUALITY_1080P:
                //1920x1080
                point.x = 1080;
                point.y = 1920;
                break;

            case CamcorderProfile.QUALITY_2160P:
                point.x = 2160;
                point.y = 3840;
                break;

            case CamcorderProfile.QUALITY_QVGA:
                point.x = 240;
                point.y = 320;
                break;

            case CamcorderProfile.QUALITY_QHD:
                point.x = 1440;
                point.y = 2560;
                break;

            case CamcorderProfile.QUALITY_2K:
                point.x = 1080;
                point.y = 2048;
                break;

            case CamcorderProfile.QUALITY_VGA:
                point.x = 480;
                point.y = 640;
                break;

            case CamcorderProfile.QUALITY_4KDCI:
                point.x = 2160;
                point.y = 4096;
                break;

            case CamcorderProfile.QUALITY_720P:
                point.x = 720;
                point.y = 1280;
                break;

            case CamcorderProfile.QUALITY_480P:
                point.x = 480;
                point.y = 720;
                break;

            case CamcorderProfile.QUALITY_CIF:
                point.x = 288;
                point.y = 352;
                break;

            case CamcorderProfile.QUALITY_QCIF:
                point.x = 144;
                point.y = 176;
                break;

            case -1000:
                // Returns the screen size directly instead of the new Point, so no fixed size
                // applies to this choice.
                return ScreenUtils.getScreenSize(AppUtils.appContext, true);

            default:
                point.x = 720;
                point.y = 1280;
                break;
        }
        return point;
    }

    public static final class ProfileOption {
        public final int videoQuality;
        public final String label;

        public ProfileOption(int videoQuality, String label) {
            this.videoQuality = videoQuality;
            this.label = label;
        }
    }

    /**
     * Gives the display text for a quality, always written long side first. Unknown values get the
     * 720P label, in line with the default case of getQualityPoint.
     */
    public static String getQualityLabel(int quality) {
        switch (quality) {
            case CamcorderProfile.QUALITY_1080P:
                return "1080P (1920 x 1080)";
            case CamcorderProfile.QUALITY_2160P:
                return "2160P (3840x2160)";
            case CamcorderProfile.QUALITY_QVGA:
                return "QVGA (320x240)";
            case CamcorderProfile.QUALITY_QHD:
                return "QHD (2560 x 1440)";
            case CamcorderProfile.QUALITY_2K:
                return "2K (2048 x 1080)";
            case CamcorderProfile.QUALITY_VGA:
                return "VGA (640 x 480)";
            case CamcorderProfile.QUALITY_4KDCI:
                return "4K (4096 x 2160)";
            case CamcorderProfile.QUALITY_720P:
                return "720P (1280 x 720)";
            case CamcorderProfile.QUALITY_480P:
                return "480P (720 x 480)";
            case CamcorderProfile.QUALITY_CIF:
                return "CIF (352 x 288)";
            case CamcorderProfile.QUALITY_QCIF:
                return "QCIF (176 x 144)";
            case -1000: {
                Point point = ScreenUtils.getScreenSize(AppUtils.appContext, true);
                // The screen size is printed as y then x, so it follows the long-by-short order of
                // the fixed labels.
                return AppUtils.appContext.getResources().getString(R.string.fit_screen_size) + " (" + point.y + " x " + point.x + ")";
            }
            default:
                return "720P (1280 x 720)";
        }
    }

    /**
     * Returns true only if the device reports a profile for the quality and its portrait size fits
     * in maxWidth by maxHeight. An exception from hasProfile gives false.
     */
    public static boolean isQualityFitting(int quality, int maxWidth, int maxHeight) {
        try {
            if (CamcorderProfile.hasProfile(quality)) {
                Point point = getQualityPoint(quality);
                return point.x <= maxWidth && point.y <= maxHeight;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // The result of super.clone() is discarded, and since the class is not Cloneable the
            // exception it throws is swallowed. The copy is built by hand below.
            super.clone();
        } catch (CloneNotSupportedException ignore) {
        }

        // Fields are copied one by one. The Intent and Uri are reference assignments, so the clone
        // and the original point to the same objects.
        ScreenRecorderConfig config = new ScreenRecorderConfig();
        config.mIsAudioEnabled = this.mIsAudioEnabled;
        config.mIsScreenOffStop = this.mIsScreenOffStop;
        config.mNotificationTitle = this.mNotificationTitle;
        config.mNotificationDescription = this.mNotificationDescription;
        config.mNotificationSmallIconResourceId = this.mNotificationSmallIconResourceId;
        config.mNotificationIntent = this.mNotificationIntent;

        config.mMaxFileSize = this.mMaxFileSize;
        config.mCountdownValue = this.mCountdownValue;

        config.mAudioEncoder = this.mAudioEncoder;
        config.mAudioSource = this.mAudioSource;
        config.mVideoEncodingBitRate = this.mVideoEncodingBitRate;
        config.mAudioEncodingBitRate = this.mAudioEncodingBitRate;
        config.mAudioSamplingRate = this.mAudioSamplingRate;

        config.mVideoSource = this.mVideoSource;
        config.mVideoWidth = this.mVideoWidth;
        config.mVideoHeight = this.mVideoHeight;
        config.mVideoEncoder = this.mVideoEncoder;
        config.mVideoFrameRate = this.mVideoFrameRate;
        config.mOrientationHint = this.mOrientationHint;
        config.mOutputFormat = this.mOutputFormat;
        config.mOutputUri = this.mOutputUri;
        config.mFileName = this.mFileName;
        config.mOutputPath = this.mOutputPath;

        return config;
    }
}
