package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts through LocalBroadcastManager. deliver and startService are the names
 * some callers use for sendBroadcast: the target service picks the intent up with its local
 * receiver.
 */
public final class LocalBroadcastHelper {

    public static final Object lock = new Object();
    public static volatile LocalBroadcastHelper instance;

    public final LocalBroadcastManager manager;

    public LocalBroadcastHelper(Context context) {
        this.manager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * One helper per process; the manager itself keeps only the application context.
     */
    public static LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocalBroadcastHelper(context);
                }
            }
        }
        return instance;
    }

    public final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public final void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    /**
     * Returns true when at least one receiver matched.
     */
    public final boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    /**
     * Like sendBroadcast, but the matching receivers run before this returns.
     */
    public final void sendBroadcastSync(Intent intent) {
        manager.sendBroadcastSync(intent);
    }

    public final boolean deliver(Intent intent) {
        return sendBroadcast(intent);
    }

    public final boolean startService(Intent intent) {
        return sendBroadcast(intent);
    }
}
