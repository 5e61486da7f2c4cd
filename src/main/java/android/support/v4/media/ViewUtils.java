/*
 * Wraps three single Android platform calls: fetching a fixed system pointer icon, requesting
 * drag-and-drop permissions for an event, and comparing a LocaleList with another object.
 */
package android.support.v4.media;

import android.app.Activity;
import android.content.Context;
import android.os.LocaleList;
import android.view.DragEvent;
import android.view.PointerIcon;

public final class ViewUtils {
    public static PointerIcon getSystemPointerIcon(Context context) {
        final PointerIcon systemIcon = PointerIcon.getSystemIcon(context, 1002);
        return systemIcon;
    }

    public static void requestDragPermissions(Activity activity, DragEvent dragEvent) {
        activity.requestDragAndDropPermissions(dragEvent);
    }

    public static boolean isSameLocaleList(Object o, LocaleList localeList) {
        // equals is called on the list, so a null localeList throws while a null o gives false.
        final boolean equals = localeList.equals(o);
        return equals;
    }

}
