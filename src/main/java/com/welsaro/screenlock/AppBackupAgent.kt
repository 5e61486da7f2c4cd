package com.welsaro.screenlock

import android.app.ActivityManager
import android.app.backup.BackupAgent
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.os.ParcelFileDescriptor
import android.os.Process
import androidx.activity.DebugLog
import app.util.AppSettings
import app.util.AppUtils

class AppBackupAgent : BackupAgent() {
    @JvmField
    var restored = false

    @JvmField
    val tag: String = AppBackupAgent::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
        // applicationContext is read only once a base context is attached, and an app context that
        // is already set is kept.
        if (AppUtils.appContext == null && baseContext != null) {
            AppUtils.setAppContext(applicationContext)
        }
    }

    override fun onBackup(
        oldState: ParcelFileDescriptor?,
        data: BackupDataOutput?,
        newState: ParcelFileDescriptor?
    ) {
        DebugLog.log(tag, "onBackup")
    }

    override fun onRestore(data: BackupDataInput?, appVersionCode: Int, newState: ParcelFileDescriptor?) {
        DebugLog.log(tag, "onRestore")
    }

    override fun onRestoreFinished() {
        super.onRestoreFinished()
        DebugLog.log(tag, "onRestoreFinished")
        AppAccessibilityService.setNormalDisabled(this, true)
        AppSettings.getInstance().prefs.putBoolean("AppAutoBackup", true)
        AppSettings.getInstance().prefs.putLong("AppInstallTime", System.currentTimeMillis())
        AppSettings.getInstance().prefs.putLong("AdFreeExpiredTime", 0L)
        // This flag is set only after a restore completes, so a run that only backs up never ends
        // the process.
        restored = true
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.log(tag, "onDestroy")
        if (restored) {
            // restart the app process so restored settings take effect
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val runningProcess = am.runningAppProcesses
            // Only the first listed process is checked, and it is killed only when its name equals
            // this package.
            if (runningProcess.isNotEmpty() && runningProcess[0].processName == packageName) {
                DebugLog.log(tag, "killProcess " + runningProcess[0].processName)
                Process.killProcess(runningProcess[0].pid)
            }
        }
    }
}
