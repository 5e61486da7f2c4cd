package app.scan.result;

/**
 * Detail view of a scan result that holds a calendar event.
 */
public final class CalendarEventResultFragment extends ResultTextFragment {
}
