package appupdate;

/**
 * Options to customize optional behavior of an update flow.
 */
public abstract class AppUpdateOptions {

  /**
   * Creates options for the given app update type, without asset pack deletion.
   *
   * @param appUpdateType the desired app update type
   */
  public static AppUpdateOptionsImpl create(int appUpdateType) {
    // Both required properties are always set here.
    byte setFields = (byte) ((byte) 1 | 2);
    // setFields is always 3 here, so this branch never throws. Bit 1 stands for appUpdateType and
    // bit 2 for allowAssetPackDeletion.
    if (setFields != 3) {
      StringBuilder missing = new StringBuilder();
      if ((setFields & 1) == 0) {
        missing.append(" appUpdateType");
      }
      if ((setFields & 2) == 0) {
        missing.append(" allowAssetPackDeletion");
      }
      throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
    }
    // Options from this factory never allow asset pack deletion.
    return new AppUpdateOptionsImpl(appUpdateType, false);
  }

  /** Defines which app update flow is desired. */
  public abstract int appUpdateType();

  /** Checks whether the client has allowed this operation to delete old asset packs. */
  public abstract boolean allowAssetPackDeletion();
}
