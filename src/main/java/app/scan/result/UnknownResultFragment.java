package app.scan.result;

/**
 * Detail view of a scan result that holds a code of a type the app does not know.
 */
public final class UnknownResultFragment extends ResultTextFragment {
}
