package dialog;

import android.content.Context;
import android.content.Intent;

import app.accessibility.ScreenUtils;
import app.base.BaseDialogFragment;

import logging.Logger;

/**
 * Creates the app's dialogs, plus a few small helpers the build merged into the same class.
 * The create names all build a new BaseDialogFragment with the given cancelable flag.
 */
public final class DialogFactory {

    public static BaseDialogFragment create(boolean cancelable) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static BaseDialogFragment createDialog(boolean cancelable) {
        return create(cancelable);
    }

    public static BaseDialogFragment newInstance(boolean cancelable) {
        return create(cancelable);
    }

    public static BaseDialogFragment createListDialog(boolean cancelable) {
        return create(cancelable);
    }

    public static BaseDialogFragment createChooserDialog(boolean cancelable) {
        return create(cancelable);
    }

    /**
     * A builder that already holds text, for the caller to go on appending.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Points intent at the given component, then reports whether an activity answers
     * checkIntent.
     */
    public static boolean setComponentAndCheck(String packageName, String className, Intent intent, Context context, Intent checkIntent) {
        intent.setClassName(packageName, className);
        return ScreenUtils.hasActivityFor(context, checkIntent);
    }

    public static void logError(String tag, String msg) {
        Logger.getInstance().e(tag, msg);
    }

    /**
     * The asset path for an icon id, for example ("icon/a_", 5, ".png") gives "icon/a_5.png".
     */
    public static String getIconPath(String prefix, int id, String suffix) {
        return prefix + id + suffix;
    }
}
