/*
 * Reacts to Play install state updates using the callback and update type held in a shared
 * AppUpdateHelper. While an immediate update is downloading or pending, a pending-update flag is
 * set in QuickSettings, and an installed immediate update clears it. A finished flexible download
 * also sets the flag and asks the owning BaseActivity to refresh: at once if it is resumed,
 * otherwise by marking pendingRefresh. Every branch does nothing while the helper has no callback.
 */
package app.util;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import app.ui.BaseActivity;
import app.ui.SettingsCallbackHolder;

public final class InstallStateListener implements InstallStateUpdatedListener {
    public final AppUpdateHelper helper;

    public InstallStateListener(AppUpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onStateUpdate(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADING) {
            if (helper.callback != null) {
                int updateType = helper.updateType;
                installState.bytesDownloaded();
                installState.totalBytesToDownload();
                // Flexible updates leave the flag alone while downloading; they only set it once
                // the download has finished.
                if (updateType == AppUpdateType.IMMEDIATE) {
                    QuickSettings.getInstance().setImmediateUpdatePending(true);
                }
            }
        } else if (installState.installStatus() == InstallStatus.PENDING) {
            if (helper.callback != null) {
                if (helper.updateType == AppUpdateType.IMMEDIATE) {
                    QuickSettings.getInstance().setImmediateUpdatePending(true);
                }
            }
        } else if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            AppUpdateHelper.UpdateResultListener callback = helper.callback;
            if (callback != null) {
                int updateType = helper.updateType;
                // The cast requires the callback to be a SettingsCallbackHolder; any other
                // UpdateResultListener throws ClassCastException here.
                SettingsCallbackHolder update = (SettingsCallbackHolder) callback;
                if (updateType == AppUpdateType.FLEXIBLE) {
                    QuickSettings.getInstance().setImmediateUpdatePending(true);
                    BaseActivity activity = update.owner;
                    // A resumed activity clears pendingRefresh and refreshes now; otherwise only
                    // pendingRefresh is set to true, and no refresh runs from here.
                    if (activity.resumed) {
                        activity.pendingRefresh = false;
                        activity.refreshOnResume();
                    } else {
                        activity.pendingRefresh = true;
                    }
                }
            }
        } else if (installState.installStatus() == InstallStatus.INSTALLED) {
            if (helper.callback != null) {
                // Only immediate updates clear the flag; a flexible update that set the flag on
                // download leaves it set after install.
                if (helper.updateType == AppUpdateType.IMMEDIATE) {
                    QuickSettings.getInstance().setImmediateUpdatePending(false);
                }
            }
        }
    }
}
