package app.scan.result;

/**
 * Detail view of a scan result that holds a web link.
 */
public final class UrlResultFragment extends ResultTextFragment {
}
