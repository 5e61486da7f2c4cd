package ads.controller;

/**
 * What an ad space view tells its controller: opened, closed, failed, loaded (with the two values
 * the controller's listener receives) and refreshed. AdController.ControllerCallback is the one
 * implementation.
 */
public interface AdSpaceCallbackHolder {

    void onAdOpened();

    void onAdClosed();

    void onAdFailed();

    void onAdLoaded(int adSize, int adEvent);

    void onAdRefreshed();
}
