/*
 * Renames a boom menu item through the menu editor and the item editor, then reads the texts a
 * freshly built menu shows. rename() carries the state from screen to screen by hand: each started
 * intent is read from the shadow application, and the item editor's result is handed back to the
 * menu editor. The second rename starts from the name the first one saved. shownTexts() and
 * collect() gather every shown TextView in depth-first view order, and the test's order checks
 * rely on that order.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.BoomMenuActivity;
import app.ui.BoomMenuEditActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoomMenuEditVariantActivityTest {

    @Test
    public void renamingAnItemShowsTheNewNameInTheMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // The same menu intent is used to open the menu before and after each edit.
        Intent menuIntent = BoomMenuActivity.createIntent(app, 1, 0L, "My menu");

        // Renaming "Flashlight" to "Torch" must replace the old label, not add a second one.
        List<String> shown = rename(app, menuIntent, "Flashlight", "Torch");
        assertTrue(shown.toString(), shown.contains("Torch"));
        assertFalse(shown.contains("Flashlight"));

        // an empty name is kept as it is: the item shows no name
        shown = rename(app, menuIntent, "Torch", "  ");
        // Two spaces typed as the name: the renamed item becomes the third shown text and is the
        // empty string, between "Boost" and the rest.
        assertFalse(shown.contains("Torch"));
        assertTrue(shown.contains("My menu"));
        assertEquals(List.of("Lock screen", "Boost", ""), shown.subList(0, 3));
    }

    static List<String> rename(Application app, Intent menuIntent, String from, String to) {
        BoomMenuVariantActivity menu = Robolectric.buildActivity(BoomMenuVariantActivity.class, menuIntent).setup().get();
        // The edit screen is started from the open menu; its intent is then taken from the shadow
        // application's queue of started activities.
        BoomMenuEditActivity.startEditActivity(menu, 1, 0L, "My menu", false, 1, -1L, -1, -1);
        Intent editIntent = shadowOf(app).getNextStartedActivity();
        BoomMenuEditVariantActivity editor = Robolectric.buildActivity(BoomMenuEditVariantActivity.class, editIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        // The item named from is clicked through the helper in ActionChooserVariantActivityTest,
        // and the activity this starts is taken as the item editor.
        ActionChooserVariantActivityTest.click(editor, from);
        Intent itemIntent = shadowOf(app).getNextStartedActivity();
        BoomMenuItemEditVariantActivity item = Robolectric.buildActivity(BoomMenuItemEditVariantActivity.class,
                itemIntent).setup().get();
        TextView name = item.findViewById(R.id.shortcut_name_editor).findViewById(R.id.name_edit_text);
        name.setText(to);
        item.findViewById(R.id.finish).performClick();
        // Robolectric does not pass results between activities built on their own, so the item
        // editor's result code and intent are delivered to the menu editor by hand.
        shadowOf(editor).receiveResult(itemIntent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        editor.findViewById(R.id.finish).performClick();
        // Idling lets work posted by the finish click, such as saving, complete before the menu is
        // rebuilt.
        shadowOf(getMainLooper()).idle();
        // A new menu activity is built, so the texts come from what was saved, not from the first
        // instance's views.
        return shownTexts(Robolectric.buildActivity(BoomMenuVariantActivity.class, menuIntent).setup().get());
    }

    static List<String> shownTexts(Activity activity) {
        // Idles first so that views filled in by posted work are included.
        shadowOf(getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Walks the tree depth first and visits a view before its children. isShown is false if the
     * view or any ancestor is hidden, so texts of hidden branches are left out.
     */
    static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View find(View view, String text) {
        // Returns the first shown TextView whose text equals the given text, in the same order
        // collect() uses, or null if none matches. contentEquals compares characters only, so
        // styled text still matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
