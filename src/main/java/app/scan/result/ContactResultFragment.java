package app.scan.result;

/**
 * Detail view of a scan result that holds contact information.
 */
public final class ContactResultFragment extends ResultTextFragment {
}
