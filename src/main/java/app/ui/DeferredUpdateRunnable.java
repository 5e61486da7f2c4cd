package app.ui;

import com.welsaro.screenlock.SettingsActivity;

/**
 * DeferredUpdateRunnable.
 *
 * <p>Runnable posted for SettingsActivity. Mode 0 calls hideOverlayTips();
 * otherwise refreshes the list adapter.
 */
public final class DeferredUpdateRunnable implements Runnable {
    public final int kind;
    public final SettingsActivity host;

    public DeferredUpdateRunnable(SettingsActivity host, int mode) {
        this.kind = mode;
        this.host = host;
    }

    @Override
    public void run() {
        // Any kind other than 0 refreshes the list, so host.adapter must be non-null when this
        // runs.
        if (kind == 0) {
            host.hideOverlayTips();
        } else {
            host.adapter.notifyDataSetChanged();
        }
    }
}
