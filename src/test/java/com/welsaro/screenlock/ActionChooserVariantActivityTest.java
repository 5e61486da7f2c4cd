/*
 * Drives the boom menu editor and the action chooser together. An editor opened from a menu adds a
 * slot, and a free slot starts the chooser. Two system actions are picked and returned as a
 * result, and after saving, a new menu activity shows them. A second chooser, started for one free
 * slot, checks the validation of the website-link dialog and the item it returns. Activities never
 * start one another here: each started intent is read from the application's shadow and built by
 * hand, and results are delivered with receiveResult.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.ui.BoomMenuActivity;
import app.ui.BoomMenuChooserActivity;
import app.ui.BoomMenuEditActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionChooserVariantActivityTest {

    @Test
    public void pickingTwoSystemActionsSavesThemInTheMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        Intent menuIntent = BoomMenuActivity.createIntent(app, 1, 0L, "My menu");
        BoomMenuVariantActivity menu = Robolectric.buildActivity(BoomMenuVariantActivity.class, menuIntent).setup().get();
        // Starts the editor for the same menu; the intent this records is built into the editor
        // below.
        BoomMenuEditActivity.startEditActivity(menu, 1, 0L, "My menu", false, 1, -1L, -1, -1);
        BoomMenuEditVariantActivity editor = Robolectric.buildActivity(BoomMenuEditVariantActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();

        // one more slot: two free slots, then a tap on a free ("Add") slot opens the chooser
        editor.findViewById(R.id.add_item_btn).performClick();
        shadowOf(getMainLooper()).idle();
        click(editor, app.getString(R.string.action_add));
        // Peeked, not taken, so that open() can still take the same intent and it can be passed
        // back as the request in receiveResult.
        Intent chooserIntent = shadowOf(app).peekNextStartedActivity();
        assertEquals(ActionChooserVariantActivity.class.getName(), chooserIntent.getComponent().getClassName());
        ActionChooserVariantActivity chooser = open(app);

        click(chooser, "Home");
        click(chooser, "Back");
        chooser.findViewById(R.id.action_add).performClick();
        // The chooser sets RESULT_OK as soon as action_add is clicked.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Hands the chooser's result intent to the editor as the answer to its chooser request.
        shadowOf(editor).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Saving through finish is what lets the next menu activity show the new items.
        editor.findViewById(R.id.finish).performClick();
        shadowOf(getMainLooper()).idle();

        // the menu shows them from now on
        BoomMenuVariantActivity again = Robolectric.buildActivity(BoomMenuVariantActivity.class, menuIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        List<String> shown = BoomMenuEditVariantActivityTest.shownTexts(again);
        // containsAll allows other items to be shown too; on failure the message lists every text
        // found.
        assertTrue(shown.toString(), shown.containsAll(List.of("Lock screen", "Wi-Fi", "Home", "Back")));

        // one free slot: a website link is named in the editor dialog and chosen with "Add"
        BoomMenuChooserActivity.launchChooser(again, 1, 1, 10, 1);
        chooser = open(app);
        RecyclerView list = chooser.findViewById(R.id.pager).findViewById(R.id.recycler_view);
        // The RecyclerView binds only rows near its visible part, so it is scrolled to the website
        // row's index before that row's text can be found.
        list.scrollToPosition(chooser.generalItems.indexOf(websiteRow(chooser)));
        shadowOf(getMainLooper()).idle();
        click(chooser, app.getString(R.string.boom_menu_open_website));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // without an address the dialog stays open with its message
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Validation keeps the dialog open and puts the error on the address field's layout.
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.type_web_address_required),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.web_address_group)).getError()));
        ((TextView) dialog.findViewById(R.id.name_edit_text)).setText("News");
        ((TextView) dialog.findViewById(R.id.web_address_edit_text)).setText("example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The returned item keeps the name as its label and the address exactly as typed in
        // packageName, with no scheme added.
        BoomMenuItem link = shadowOf(chooser).getResultIntent().getParcelableExtra("boomMenuItem");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("News", link.getLabel());
        assertEquals("example.org", link.packageName);
    }

    static ActionChooserVariantActivity open(Application app) throws Exception {
        ActionChooserVariantActivity chooser = Robolectric.buildActivity(ActionChooserVariantActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // viewPager is set only after work that idling the main looper alone does not finish. This
        // waits up to 50 rounds of 50 ms sleep and 50 ms looper time, about 2.5 s, and returns
        // after that whether or not it was set.
        for (int i = 0; i < 50 && chooser.viewPager == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(getMainLooper()).idle();
        return chooser;
    }

    /**
     * Returns the first general item that is a boom menu action with custom id 34, or null if
     * there is none.
     */
    static BoomMenuItem websiteRow(ActionChooserVariantActivity chooser) {
        for (BoomMenuItem item : chooser.generalItems) {
            if (item.type == BoomMenuItem.TYPE_BM_ACTION && item.customId == 34) {
                return item;
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        View view = BoomMenuEditVariantActivityTest.find(activity.getWindow().getDecorView(), text);
        // The text view itself usually has no click listener, so the loop climbs to the nearest
        // ancestor that has one, such as its row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
