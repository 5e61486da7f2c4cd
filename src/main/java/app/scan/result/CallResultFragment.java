package app.scan.result;

/**
 * Detail view of a scan result that holds a phone number.
 */
public final class CallResultFragment extends ResultTextFragment {
}
