/*
 * Asks Android runtime permissions for a FragmentActivity and handles the answers. request()
 * stores the still-denied permissions in pendingPermissions, derives requestCode from the asked
 * array, then either asks the system or first shows a dialog listing framework descriptions of the
 * permissions that need a rationale. The activity must forward its permission results to
 * handleRequestResult(), which matches them by requestCode and, on a denied pending permission,
 * shows a toast or finishes the activity. PermissionGroups supplies permission arrays for the
 * running SDK level.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.floatingbutton.R;

import app.base.BaseDialogFragment;
import app.camera.MultiCallback2;
import androidx.core.content.ContextCompat;
import dialog.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionHelper {

    public final FragmentActivity activity;
    /**
     * Maps a permission name to a string resource id in the framework's "android" package; a name
     * whose resource is missing on this device has no entry, so lookups can return null.
     */
    public final ConcurrentHashMap<String, Integer> permissionDescriptions = new ConcurrentHashMap<>();
    /**
     * Permissions not granted when the last request() ran; both lists are cleared at its start, so
     * results are matched against the latest call only.
     */
    public final ArrayList pendingPermissions = new ArrayList();
    public final ArrayList rationalePermissions = new ArrayList();
    public int requestCode;
    /**
     * Set by every request() call, even one that returns early, and read when a denial arrives.
     */
    public boolean finishOnDenied;

    public PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
        // getIdentifier returns 0 when no such framework string exists, so each lookup is guarded
        // and the permission is simply left without a description.
        int identifier = Resources.getSystem().getIdentifier("permgroupdesc_storage", "string", "android");
        if (identifier != 0) {
            permissionDescriptions.put("android.permission.WRITE_EXTERNAL_STORAGE", identifier);
        }
        int identifier2 = Resources.getSystem().getIdentifier("permgroupdesc_location", "string", "android");
        if (identifier2 != 0) {
            permissionDescriptions.put("android.permission.ACCESS_FINE_LOCATION", identifier2);
        }
        int identifier3 = Resources.getSystem().getIdentifier("permgroupdesc_camera", "string", "android");
        if (identifier3 != 0) {
            permissionDescriptions.put("android.permission.CAMERA", identifier3);
        }
        int identifier4 = Resources.getSystem().getIdentifier("permlab_readPhoneState", "string", "android");
        if (identifier4 != 0) {
            permissionDescriptions.put("android.permission.READ_PHONE_STATE", identifier4);
        }
        int identifier5 = Resources.getSystem().getIdentifier("permlab_callPhone", "string", "android");
        if (identifier5 != 0) {
            permissionDescriptions.put("android.permission.CALL_PHONE", identifier5);
        }
        // Background location is added only from API 29, and notification and media permissions
        // only from 33, the levels where those permissions exist.
        if (Build.VERSION.SDK_INT >= 29) {
            int identifier6 = Resources.getSystem().getIdentifier("permlab_accessBackgroundLocation", "string", "android");
            if (identifier6 != 0) {
                permissionDescriptions.put("android.permission.ACCESS_BACKGROUND_LOCATION", identifier6);
            }
        }
        if (Build.VERSION.SDK_INT >= 33) {
            int identifier7 = Resources.getSystem().getIdentifier("permdesc_postNotification", "string", "android");
            if (identifier7 != 0) {
                permissionDescriptions.put("android.permission.POST_NOTIFICATIONS", identifier7);
            }
            int identifier8 = Resources.getSystem().getIdentifier("permdesc_imagesWrite", "string", "android");
            if (identifier8 != 0) {
                permissionDescriptions.put("android.permission.READ_MEDIA_IMAGES", identifier8);
            }
            int identifier9 = Resources.getSystem().getIdentifier("permdesc_videoWrite", "string", "android");
            if (identifier9 != 0) {
                permissionDescriptions.put("android.permission.READ_MEDIA_VIDEO", identifier9);
            }
            int identifier10 = Resources.getSystem().getIdentifier("permdesc_audioWrite", "string", "android");
            if (identifier10 != 0) {
                permissionDescriptions.put("android.permission.READ_MEDIA_AUDIO", identifier10);
            }
        }
    }

    // Returns true if at least one of the given permissions is not granted.
    public static boolean isAnyDenied(String[] permissions) {
        // An empty array returns false. checkSelfPermission gives 0 (PERMISSION_GRANTED) for a
        // granted permission; the application context is used, so no activity is needed.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(AppUtils.appContext, permission) != 0) {
                return true;
            }
        }
        return false;
    }


    public final void handleRequestResult(int reqCode, String[] permissions, int[] grantResults) {
        if (requestCode != reqCode) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            // -1 is PERMISSION_DENIED; a denial counts only if its name is in pendingPermissions,
            // ignoring case. Example: pending [CAMERA] with CAMERA=-1 shows the toast. Each
            // matching denial shows one toast, unless finishOnDenied finishes the activity and
            // returns at the first.
            if (grantResults[i] == -1) {
                Iterator iterator = pendingPermissions.iterator();
                while (iterator.hasNext()) {
                    if (((String) iterator.next()).equalsIgnoreCase(permissions[i])) {
                        FragmentActivity activity = this.activity;
                        AppUtils.showLongToast(activity, activity.getResources().getString(R.string.permission_denied));
                        if (finishOnDenied) {
                            activity.finish();
                            return;
                        }
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void request(String[] permissions, boolean finishOnDenied) {
        this.finishOnDenied = finishOnDenied;
        // Runtime permissions start at API 23 and an empty array asks nothing; either way the
        // lists and requestCode keep their previous values.
        if (Build.VERSION.SDK_INT < 23 || permissions.length <= 0) {
            return;
        }
        pendingPermissions.clear();
        rationalePermissions.clear();
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission) && activity.checkSelfPermission(permission) == -1) {
                pendingPermissions.add(permission);
                // From API 30 background location never enters the rationale list, so it never
                // triggers the dialog.
                if ((Build.VERSION.SDK_INT < 30 || !"android.permission.ACCESS_BACKGROUND_LOCATION".equalsIgnoreCase(permission))
                        && activity.shouldShowRequestPermissionRationale(permission)) {
                    rationalePermissions.add(permission);
                }
            }
        }
        // Hashed from the whole asked array, granted entries included, so asking the same array
        // again yields the same code.
        requestCode = Math.abs(Arrays.hashCode(permissions));
        // From API 30 a lone background-location request goes straight to the system, bypassing
        // the pending and rationale lists, even when it is already granted.
        if (Build.VERSION.SDK_INT >= 30 && permissions.length == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equalsIgnoreCase(permissions[0])) {
            activity.requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, requestCode);
        } else if (pendingPermissions.size() > 0) {
            // If any denied permission needs a rationale, only the dialog is shown and this branch
            // issues no system request; when nothing is pending, neither happens.
            if (rationalePermissions.size() > 0) {
                // The message starts with rational_description and gains one description per
                // rationale permission that has a map entry. Example: rationale [CAMERA,
                // RECORD_AUDIO] adds only the camera line, because RECORD_AUDIO has none.
                Integer num = permissionDescriptions.get(rationalePermissions.get(0));
                String title = activity.getString(R.string.rational_description);
                if (num != null && num > 0) {
                    title = android.support.v4.media.Builders.stringBuilder(title, "\n- ").append(activity.getString(num)).toString();
                }
                for (int i = 1; i < rationalePermissions.size(); i++) {
                    Integer description = permissionDescriptions.get(rationalePermissions.get(i));
                    if (description != null && description > 0) {
                        title = android.support.v4.media.Builders.stringBuilder(title, "\n- ").append(activity.getString(description)).toString();
                    }
                }
                BaseDialogFragment dialog = DialogFactory.createDialog(false);
                dialog.messageText = title;
                dialog.setNegativeButton(android.R.string.ok, new MultiCallback2(19, this), true);
                dialog.showSafely(activity.getSupportFragmentManager(), "permission rational dialog");
            } else {
                // Only the still-denied permissions are asked, not the whole input array.
                activity.requestPermissions((String[]) pendingPermissions.toArray(new String[0]), requestCode);
            }
        }
    }

    /**
     * Static arrays filled once by the static initializer from the SDK level at class load.
     */
    public static final class PermissionGroups {

        public static String[] cameraPermissions;
        public static String[] locationPermissions;
        public static String[] audioPermissions;
        public static String[] storagePermissions;
        public static String[] notificationPermissions;

        static {
            // Below API 23 every group is empty, which request() and isAnyDenied() treat as
            // nothing to ask. Levels 23–28 and 29–32 yield identical lists; from 33 storage
            // switches to the three READ_MEDIA permissions.
            if (Build.VERSION.SDK_INT < 23) {
                cameraPermissions = new String[0];
                locationPermissions = new String[0];
                audioPermissions = new String[0];
                storagePermissions = new String[0];
            } else if (Build.VERSION.SDK_INT < 29) {
                cameraPermissions = new String[]{"android.permission.CAMERA"};
                locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                audioPermissions = new String[]{"android.permission.RECORD_AUDIO"};
                storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            } else if (Build.VERSION.SDK_INT < 33) {
                cameraPermissions = new String[]{"android.permission.CAMERA"};
                locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                audioPermissions = new String[]{"android.permission.RECORD_AUDIO"};
                storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            } else {
                cameraPermissions = new String[]{"android.permission.CAMERA"};
                locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                audioPermissions = new String[]{"android.permission.RECORD_AUDIO"};
                storagePermissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
            }
            // Notification permission exists only from API 33, so earlier levels get an empty
            // array.
            if (Build.VERSION.SDK_INT < 33) {
                notificationPermissions = new String[0];
            } else {
                notificationPermissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
            }
        }
    }
}
