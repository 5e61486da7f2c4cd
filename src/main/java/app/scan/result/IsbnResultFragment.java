package app.scan.result;

/**
 * Detail view of a scan result that holds an ISBN or a product code.
 */
public final class IsbnResultFragment extends ResultTextFragment {
}
