package android.support.v4.media;

import app.base.BaseDialogFragment;
import app.util.AppSettings;

import com.welsaro.screenlock.util.RemoteConfigMgr;

/**
 * Helpers the compiler outlined under one short name (MetadataHandler holds the same ones): a
 * dialog positive listener that does nothing more than let the dialog close, the ad-click notify
 * time, a null-only check and a three-part string builder.
 */
public final class c_2 implements BaseDialogFragment.PositiveListener {

    /**
     * The ad-click notify time from remote config, read after the settings are refreshed.
     */
    public static long i() {
        AppSettings.getInstance().refresh();
        return RemoteConfigMgr.getAdClickNotifyTime();
    }

    /**
     * Accepts only null; any other value fails with ClassCastException.
     */
    public static void n(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * A builder holding the three strings in order, for the caller to go on appending.
     */
    public static StringBuilder m(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    @Override
    public void onPositive() {
    }
}
