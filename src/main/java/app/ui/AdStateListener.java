package app.ui;

/**
 * Filter and action fields of the last data message, kept by AdManager. FCMService sets each field
 * from the message keys of the same name; -1 and null mean "not given".
 */
public final class AdStateListener {
    public int versionCodeEqual = -1;
    public int versionCodeGreat = -1;
    public int versionCodeLess = -1;
    public int latestVersionCode = -1;
    public String language;
    public String countryIso;
    public String action;
    public String message;
    public String arg;
    public String argType;
    public String arg2;
}
