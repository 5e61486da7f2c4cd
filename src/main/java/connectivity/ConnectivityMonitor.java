/*
 * Keeps one process-wide ConnectivityMonitor whose listener, made on demand by attach, gets single
 * location fixes from the system LocationManager. requestLocation picks a provider and checks the
 * location permissions. It then either posts a null answer or starts a getCurrentLocation request,
 * which answers on the main executor. The source keeps at most one request in flight in pending,
 * which requestLocation and stop share; both lock the source, so a cancel and a new request cannot
 * interleave.
 */
package connectivity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.core.util.Consumer;

/**
 * Process-wide holder of the connectivity/location listener. ScreenLockApplication sets the mode
 * while no listener is registered, and stops and clears the listener on terminate.
 */
public final class ConnectivityMonitor {

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built monitor to other
     * threads.
     */
    public static volatile ConnectivityMonitor instance;

    public ConnectivityListener listener;

    public int mode;

    public static ConnectivityMonitor getInstance() {
        if (instance == null) {
            synchronized (ConnectivityMonitor.class) {
                // This second check, under the lock, stops two threads that both saw null from
                // each creating a monitor.
                if (instance == null) {
                    instance = new ConnectivityMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Makes sure a listener exists: the first call creates one over the system LocationManager.
     */
    public synchronized void attach(Context context) {
        if (listener == null) {
            // The application context is kept, so this long-lived source holds on to no activity.
            listener = new SystemLocationSource(context.getApplicationContext());
        }
    }

    /**
     * The location source over the system LocationManager: the network provider when it is on,
     * else GPS.
     */
    public static final class SystemLocationSource implements ConnectivityListener {
        public final Context context;
        public final LocationManager locationManager;
        public CancellationSignal pending;

        public SystemLocationSource(Context context) {
            this.context = context;
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public boolean isEnabled() {
            return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
        }

        @Override
        public synchronized void requestLocation(final LocationListener callback) {
            String provider = null;
            if (locationManager != null) {
                // Network is tried before GPS; when both are off, provider stays null and the
                // request answers null.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                }
            }
            // Either the fine or the coarse permission is enough to ask for a fix.
            boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (provider == null || !permitted) {
                // The null answer is posted, not called inline, so the callback runs later on the
                // main thread just as a real fix does.
                ContextCompat.getMainExecutor(context).execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocationChanged((Location) null);
                    }
                });
                return;
            }
            // A new request cancels the one still pending, so no more than one fix is sought at a
            // time.
            if (pending != null) {
                pending.cancel();
            }
            pending = new CancellationSignal();
            LocationManagerCompat.getCurrentLocation(locationManager, provider, pending,
                    ContextCompat.getMainExecutor(context), new Consumer<Location>() {
                        @Override
                        public void accept(Location location) {
                            callback.onLocationChanged(location);
                        }
                    });
        }

        @Override
        public synchronized void stop() {
            if (pending != null) {
                pending.cancel();
                // Clearing the field lets a later requestLocation start without cancelling an old
                // signal again.
                pending = null;
            }
        }
    }
}
