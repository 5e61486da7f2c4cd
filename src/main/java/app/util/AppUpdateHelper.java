/*
 * Holds shared in-app update state: the Play update manager, built from AppUtils.appContext at
 * construction, plus a callback and update type that InstallStateListener reads. updateType starts
 * at -1, which matches neither AppUpdateType value.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public final class AppUpdateHelper {

    public interface UpdateResultListener {}

    public interface UpdateListener {}

    public UpdateResultListener callback;
    public Task<AppUpdateInfo> manager;
    public UpdateListener statusListener;
    public AppUpdateManager updateManager;
    public AppUpdateInfo listener;
    public int updateType = -1;

    public AppUpdateHelper() {
        // AppUtils.appContext must already be set before this runs; LocaleHelper.wrapContext and
        // setLanguage are the shown places that set it.
        Context appContext = AppUtils.appContext;
        this.updateManager = AppUpdateManagerFactory.create(appContext);
    }
}
