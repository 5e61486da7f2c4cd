package app.scan.result;

/**
 * Detail view of a scan result that holds Wi-Fi settings.
 */
public final class WifiResultFragment extends ResultTextFragment {
}
