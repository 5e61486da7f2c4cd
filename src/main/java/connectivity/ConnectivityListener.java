package connectivity;

import android.location.LocationListener;

/**
 * Listener held by ConnectivityMonitor: the device location source the weather icon uses. It tells
 * whether location services are on and fetches one location fix; it is stopped when the
 * application terminates.
 */
public interface ConnectivityListener {

    void stop();

    /**
     * Whether location services are switched on.
     */
    boolean isEnabled();

    /**
     * Fetches the current location once and hands it to callback on the main thread; null when no
     * fix could be had (no permission, no provider, or none found).
     */
    void requestLocation(LocationListener callback);
}
