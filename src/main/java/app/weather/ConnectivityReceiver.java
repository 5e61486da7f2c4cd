/*
 * Reports whether the device has a usable network and passes connectivity-change broadcasts on to
 * registered listeners. isNetworkAvailable is a static check that any caller can use. onReceive
 * runs that check once per broadcast and hands the single result to every listener in the map. The
 * static receiverLock guards dispatch, and code that removes listeners takes the same lock, so a
 * removal and a dispatch never interleave.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance and by callers that edit listeners from
     * outside.
     */
    public static final ReentrantLock receiverLock = new ReentrantLock();
    /**
     * Listeners are keyed by a caller-chosen string, and a second listener put under the same key
     * replaces the first.
     */
    public final ConcurrentHashMap<String, ConnectivityListener> listeners = new ConcurrentHashMap<>();

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean available);
    }

    public static final IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

    /**
     * Returns false for a null context. From API 29 it scans all networks and returns true as soon
     * as one has a Wi-Fi, cellular or Ethernet transport; older releases only ask whether the
     * active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 29) {
            // 检查所有网络的能力
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities capabilities = null;
                try {
                    capabilities = cm.getNetworkCapabilities(network);
                } catch (SecurityException ignored) {
                    return true;
                }
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && context != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            boolean available = isNetworkAvailable(context);

            // Availability is computed before locking, so the system query does not run while the
            // lock is held.
            receiverLock.lock();
            try {
            ConcurrentHashMap<String, ConnectivityListener> listeners = this.listeners;
            if (listeners.size() <= 0) {
                // The finally block still releases the lock on this early return.
                return;
            }
            Iterator<Map.Entry<String, ConnectivityListener>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ConnectivityListener> entry = it.next();
                if (entry != null) {
                    entry.getValue().onConnectivityChanged(available);
                }
            }
            } finally {
                receiverLock.unlock();
            }
        }
    }
}
