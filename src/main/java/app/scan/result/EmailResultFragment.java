package app.scan.result;

/**
 * Detail view of a scan result that holds an e-mail message.
 */
public final class EmailResultFragment extends ResultTextFragment {
}
