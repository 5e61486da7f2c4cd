/*
 * Follows a split-install session for a language pack and drives the owner's loading dialog from
 * its statuses. Each update is logged, then ignored unless its session id equals owner.counter.
 * Status 1 shows the loading dialog, status 2 logs download progress, and status 8 starts the user
 * confirmation flow. Statuses 6 and 7 reset counter to -1 and hide the dialog, status 5 applies
 * the locale when pendingDialog is set, and any other status does nothing.
 */
package app.ui;

import android.content.IntentSender;

import java.util.Locale;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.welsaro.screenlock.AdvancedSettingsListActivity;

/**
 * 監聽 SplitInstall session 狀態，在語言包安裝中/完成時更新 loading dialog。
 */
public final class LanguageInstallListener implements SplitInstallStateUpdatedListener {
    public final AdvancedSettingsListActivity owner;
    public final Locale locale;

    public LanguageInstallListener(AdvancedSettingsListActivity owner, Locale locale) {
        this.owner = owner;
        this.locale = locale;
    }

    @Override
    public final void onStateUpdate(SplitInstallSessionState update) {
        SplitInstallSessionState state = update;
        AdvancedSettingsListActivity o = owner;
        String str = "a";
        androidx.activity.DebugLog.log(str, "showAppLanguageSettingDlg onStateUpdate sessionId: " + state.sessionId());
        androidx.activity.DebugLog.log(str, "showAppLanguageSettingDlg onStateUpdate status: " + state.status());
        // Matching on counter drops updates from other sessions, and once counter is reset to -1,
        // later updates for this session are dropped too.
        if (o.counter == state.sessionId()) {
            int status = state.status();
            if (status != 1) {
                Exception exception;
                if (status != 2) {
                    if (status != 5) {
                        if (status != 6 && status != 7) {
                            // Any status not tested above fails this check and does nothing.
                            if (status == 8) {
                                androidx.activity.DebugLog.log(str, "showAppLanguageSettingDlg session status REQUIRES_USER_CONFIRMATION");
                                // With no pendingDialog, this status is only logged.
                                if (o.pendingDialog != null) {
                                    try {
                                        // The confirmation result is not read back: this
                                        // listener follows the session's next statuses.
                                        o.pendingDialog.startConfirmationDialogForResult(state, o, 0);
                                    } catch (IntentSender.SendIntentException ex) {
                                        exception = ex;
                                    }
                                }
                            }
                        } else {
                            androidx.activity.DebugLog.log(str, "showAppLanguageSettingDlg session status " + status);
                            o.counter = -1;
                            o.showLoadingDialog(null, false);
                        }
                    } else if (o.pendingDialog == null) {
                        androidx.activity.DebugLog.log("a", "showAppLanguageSettingDlg return session status INSTALLED " + locale.getLanguage());
                    } else {
                        androidx.activity.DebugLog.log("a", "showAppLanguageSettingDlg session status INSTALLED " + locale.getLanguage());
                        // Reset before the locale change so later updates of this session are
                        // ignored; finishAffinity then closes every activity in this task's
                        // affinity.
                        o.counter = -1;
                        o.showLoadingDialog(null, false);
                        o.applyLocale(locale);
                        o.finishAffinity();
                    }
                } else {
                    try {
                        // Progress is only logged, and any exception while reading it is caught
                        // and dropped.
                        long g = state.totalBytesToDownload();
                        androidx.activity.DebugLog.log("a", "showAppLanguageSettingDlg session status DOWNLOADING " + state.bytesDownloaded() + " Bytes/" + g + " Bytes");
                    } catch (Exception ex) {
                        exception = ex;
                    }
                }
            } else {
                androidx.activity.DebugLog.log(str, "showAppLanguageSettingDlg session status PENDING");
                o.showLoadingDialog(null, true);
            }
        }
    }
}
