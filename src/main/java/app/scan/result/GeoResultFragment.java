package app.scan.result;

/**
 * Detail view of a scan result that holds a geographic location.
 */
public final class GeoResultFragment extends ResultTextFragment {
}
