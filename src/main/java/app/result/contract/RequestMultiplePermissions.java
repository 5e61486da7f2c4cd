/*
 * Requests several runtime permissions in one launch and reports a map from permission name to
 * granted. createIntent puts the String array under the PERMISSIONS extra. getSynchronousResult
 * answers without launching when the array is empty or every permission is already granted.
 * parseResult rebuilds the map from the permission and grant-result arrays in the returned Intent.
 */
package app.result.contract;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.DebugLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

@SuppressWarnings("unused")
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

    @NonNull
    @Override
    public final Intent createIntent(@NonNull final ComponentActivity context, final Object input) {
        // Input is cast before the null checks, so a non-array input fails here with
        // ClassCastException.
        final String[] permissions = (String[]) input;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(permissions, "input");

        // parseResult reads the names back under this same PERMISSIONS key.
        final Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
        return intent;
    }

    @Override
    public final SynchronousResult getSynchronousResult(@NonNull final ComponentActivity context, final Object input) {
        final String[] permissions = (String[]) input;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(permissions, "input");

        // An empty request resolves at once with the empty map, the same value parseResult
        // returns on failure.
        if (permissions.length == 0) {
            return new SynchronousResult<>(MapsKt.emptyMap());
        }

        boolean allGranted = true;
        // Stops at the first permission not granted. Example: camera granted but location denied
        // returns null, so the whole array is requested through a launch.
        for (final String item : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            // Capacity comes from DebugLog.mapCapacity of the permission count, never below 16. LinkedHashMap
            // keeps the request order.
            final int capacity = DebugLog.mapCapacity(permissions.length);
            final Map<String, Boolean> map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (final String item : permissions) {
                map.put(item, true);
            }
            return new SynchronousResult<>(map);
        }

        return null;
    }

    @Override
    public final Object parseResult(@Nullable final Intent intent, final int resultCode) {
        Map result = MapsKt.emptyMap();

        // -1 is Activity.RESULT_OK. Any other code, or a missing intent or extra, yields the empty map.
        if (resultCode == -1 && intent != null) {
            final String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            final int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if (intArrayExtra != null && stringArrayExtra != null) {
                final ArrayList<Boolean> grants = new ArrayList<>(intArrayExtra.length);
                for (final int grant : intArrayExtra) {
                    // 0 is PackageManager.PERMISSION_GRANTED, so only that code maps to true, and
                    // -1 (denied) maps to false.
                    grants.add(grant == 0);
                }

                final ArrayList<String> permissions = new ArrayList<>();
                for (final String permission : stringArrayExtra) {
                    // Null names are dropped before pairing, so later names pair with earlier
                    // grants: names [A, null, B] with grants [0, -1, 0] give A true and B false.
                    if (permission != null) {
                        permissions.add(permission);
                    }
                }

                // Pairs each permission with its grant state, stopping at the shorter list.
                final Iterator<String> permissionIterator = permissions.iterator();
                final Iterator<Boolean> grantIterator = grants.iterator();
                // Initial capacity is the smaller of the two list sizes, which is the most pairs
                // the loop can add.
                final ArrayList pairs = new ArrayList<>(Math.min(collections.CollectionSizes.collectionSizeOrDefault(permissions), collections.CollectionSizes.collectionSizeOrDefault(grants)));
                while (permissionIterator.hasNext() && grantIterator.hasNext()) {
                    final Object permission = permissionIterator.next();
                    final Object granted = grantIterator.next();
                    pairs.add(new Pair(permission, granted));
                }
                // Kotlin toMap keeps the last value for a repeated name: [A, A] with grants [0,
                // -1] gives A false.
                result = MapsKt.toMap(pairs);
            }
        }

        return result;
    }
}
