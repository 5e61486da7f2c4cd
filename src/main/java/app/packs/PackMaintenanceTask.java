/*
 * Runs one of five jobs chosen by the integer kind, casting payload to the type that job needs, so
 * a payload that does not match its kind fails with ClassCastException inside run(). Kind 0
 * reports a successful empty result to a callback. Kind 2 clears a stored app set ID that has gone
 * unused too long. Any other kind scans installed pack directories, collects their info and hands
 * it to a loader whose task runs on supplied executors.
 */
package app.packs;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.internal.appset.zzl;
import com.google.android.gms.measurement.internal.zzim;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import app.compat.PackLocation;
import app.compat.PackLoader;
import app.compat.PackManager;
import app.compat.PackRequest;
import app.compat.IgnoreResult;
import app.playcore.ExecutorSupplier;
import app.playcore.PackLogger;
import tasks.ExecutorListenerAdapter;
import tasks.ListenableTask;
import support.SplitInstallDelegate;

/** Runs one of several small background jobs, chosen by {@code kind}. */
public final class PackMaintenanceTask implements Runnable {

    /**
     * Kinds 0 to 3 pick fixed jobs; every other value, negatives included, falls to the pack scan.
     */
    public final int kind;
    /**
     * Its runtime type must be PackResultCallback for kind 0, zabq for 1, zzl for 2, zzim for 3
     * and PackRequest otherwise.
     */
    public final Object payload;

    public PackMaintenanceTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public PackMaintenanceTask(zzl appSetIdHelper) {
        this(2, appSetIdHelper);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((PackResultCallback) this.payload).onResult(PackStatus.SUCCESS, new ArrayList<>());
                return;
            case 1:
                ((zabq) this.payload).f();
                return;
            case 2:
                zzl appSetIdHelper = (zzl) this.payload;
                // A missing entry reads as -1, the same sentinel that the next lines treat as no
                // recorded use, so nothing is cleared.
                long appSetIdLastUsedTime = appSetIdHelper.a.getSharedPreferences("app_set_id_storage", 0).getLong("app_set_id_last_used_time", -1L);
                // The app set ID expires 390 days after it was last used.
                long expiryTime = appSetIdLastUsedTime != -1 ? appSetIdLastUsedTime + 33696000000L : -1;
                if (expiryTime != -1) {
                    // Example: a last use at 1,000,000,000,000 ms gives an expiry of
                    // 1,033,696,000,000, and only a clock strictly past that value triggers
                    // clearing.
                    if (System.currentTimeMillis() > expiryTime) {
                        Context context = appSetIdHelper.a;
                        // Each key is removed in its own synchronous commit, so a failure to clear
                        // the ID is only logged and the timestamp removal still runs.
                        if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id").commit()) {
                            String packageName = String.valueOf(context.getPackageName());
                            Log.e("AppSet", packageName.length() != 0 ? "Failed to clear app set ID generated for App ".concat(packageName) : new String("Failed to clear app set ID generated for App "));
                        }
                        if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                            String packageName = String.valueOf(context.getPackageName());
                            Log.e("AppSet", packageName.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(packageName) : new String("Failed to clear app set ID last used time for App "));
                        }
                    }
                }
                return;
            case 3:
                zzim measurement = (zzim) this.payload;
                measurement.u = measurement.z;
                return;
            default:
                PackRequest request = (PackRequest) this.payload;
                PackLoader packLoader = (PackLoader) request.loaderSupplier.get();
                PackManager manager = request.manager;
                HashMap existingPacks = new HashMap<>();
                PackLogger logger = PackManager.logger;
                HashMap<String, PackLocation> packLocations = new HashMap<>();
                // A pack is kept only if it has a current path that contains an assets directory;
                // packs without a path are skipped silently.
                try {
                    for (File packDir : (ArrayList<File>) manager.getPackDirectories()) {
                        String packPath = manager.getCurrentPackPath(packDir.getName());
                        PackLocation location;
                        if (packPath != null) {
                            File assetsDir = new File(packPath, "assets");
                            if (assetsDir.isDirectory()) {
                                // getCanonicalPath can throw IOException, which ends the whole
                                // scan, but packs already stored in packLocations are kept.
                                String canonicalPath = assetsDir.getCanonicalPath();
                                location = new PackLocation(0, packPath, canonicalPath);
                            } else {
                                logger.error("Failed to find assets directory: %s", assetsDir);
                                location = null;
                            }
                        } else {
                            location = null;
                        }
                        if (location != null) {
                            packLocations.put(packDir.getName(), location);
                        }
                    }
                } catch (IOException e) {
                    logger.error("Could not process directory while scanning installed packs: %s", e);
                }
                // getPackInfo is called only for packs that passed the scan, keyed by directory
                // name.
                for (String packName : packLocations.keySet()) {
                    existingPacks.put(packName, manager.getPackInfo(packName));
                }
                // The map is passed even when empty, for example when no directory qualifies or
                // the first one fails.
                ListenableTask task = packLoader.loadPacks(existingPacks);
                ExecutorSupplier executorSupplier = request.executorSupplier;
                task.execute((Executor) executorSupplier.get(), new SplitInstallDelegate(manager));
                Executor executor = (Executor) executorSupplier.get();
                ExecutorListenerAdapter adapter = new ExecutorListenerAdapter(executor, IgnoreResult.INSTANCE);
                // The adapter pairs a second executor from the supplier with IgnoreResult and is
                // added to the task's listeners before start().
                task.listeners.add(adapter);
                task.start();
                return;
        }
    }
}
