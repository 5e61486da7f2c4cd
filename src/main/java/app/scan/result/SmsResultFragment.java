package app.scan.result;

/**
 * Detail view of a scan result that holds an SMS.
 */
public final class SmsResultFragment extends ResultTextFragment {
}
