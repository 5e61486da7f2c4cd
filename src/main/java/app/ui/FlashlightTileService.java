/*
 * Quick settings tile service that attaches a locale-wrapped base context and makes sure AppUtils
 * has an application context when created. Its other lifecycle overrides only call through to
 * super. onUnbind reports false whenever the superclass throws a RuntimeException.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.TileService;

import app.util.AppUtils;
import app.util.LocaleHelper;

public class FlashlightTileService                  extends TileService
{
    public FlashlightTileService() {
        androidx.activity.DebugLog.traceCaller();
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The context is wrapped before super receives it, so resources loaded through this
        // service use the locale LocaleHelper supplies.
        base = LocaleHelper.wrapContext(base);
        super.attachBaseContext(base);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The shared context is set only while it is still null, so a context set elsewhere is
        // never replaced.
        if (AppUtils.appContext == null) {
            AppUtils.setAppContext(getApplicationContext());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();
    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public final void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // Per Service semantics, a false result means onRebind will not be called for later binds.
        try {
            return super.onUnbind(intent);
        } catch (RuntimeException e) {
        }
        return false;
    }
}
