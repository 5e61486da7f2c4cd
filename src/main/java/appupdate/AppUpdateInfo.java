package appupdate;

import android.app.PendingIntent;

/** Information about an available app update. */
public final class AppUpdateInfo {
  public final Integer updateAvailability;

  public final long totalBytesToDownload;
  public final long bytesDownloaded;
  public final int availableVersionCode;

  public final PendingIntent immediateUpdateIntent;
  public final PendingIntent flexibleUpdateIntent;
  public final PendingIntent immediateUpdateAssetPackIntent;
  public final PendingIntent flexibleUpdateAssetPackIntent;

  /**
   * The constructor never sets this, so it stays false unless assigned later.
   */
  public boolean assetPackDeletionAllowed = false;

  public AppUpdateInfo(
      int availableVersionCode,
      Integer updateAvailability,
      int installStatus,
      long bytesDownloaded,
      long totalBytesToDownload,
      PendingIntent immediateUpdateIntent,
      PendingIntent flexibleUpdateIntent,
      PendingIntent immediateUpdateAssetPackIntent,
      PendingIntent flexibleUpdateAssetPackIntent) {
    this.availableVersionCode = availableVersionCode;
    this.updateAvailability = updateAvailability;
    this.bytesDownloaded = bytesDownloaded;
    this.totalBytesToDownload = totalBytesToDownload;
    this.immediateUpdateIntent = immediateUpdateIntent;
    this.flexibleUpdateIntent = flexibleUpdateIntent;
    this.immediateUpdateAssetPackIntent = immediateUpdateAssetPackIntent;
    this.flexibleUpdateAssetPackIntent = flexibleUpdateAssetPackIntent;
  }

  /**
   * Retrieves a {@link PendingIntent} based on the desired app update flow.
   *
   * @param options the desired options for the app update flow.
   * @return a PendingIntent that is ready to be started, or null if none fits the desired flow.
   */
  public final PendingIntent getPendingIntent(AppUpdateOptionsImpl options) {
    // Update type 0 selects the flexible intents, 1 the immediate ones.
    if (options.appUpdateType == 0) {
      // A plain update intent wins over the asset pack variant when both are present.
      if (flexibleUpdateIntent != null) {
        return flexibleUpdateIntent;
      } else if (options.allowAssetPackDeletion && (bytesDownloaded <= totalBytesToDownload)) {
        return flexibleUpdateAssetPackIntent;
      }
    } else if (options.appUpdateType == 1) {
      if (immediateUpdateIntent != null) {
        return immediateUpdateIntent;
      } else if (options.allowAssetPackDeletion && (bytesDownloaded <= totalBytesToDownload)) {
        return immediateUpdateAssetPackIntent;
      }
    }
    // Also reached for any update type other than 0 or 1.
    return null;
  }
}
