package app.scan.result;

/**
 * Detail view of a scan result that holds plain text.
 */
public final class TextResultFragment extends ResultTextFragment {
}
