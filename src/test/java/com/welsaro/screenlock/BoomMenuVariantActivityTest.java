/*
 * Opens the boom menu from its SHOW_BOOM_MENU intent and checks three things: the saved items are
 * listed, each label shows in full inside the menu background, and tapping a row starts that
 * item's screen and closes the menu. texts() collects the shown TextViews in depth-first order, so
 * a label's index in texts matches its index in the list of strings built from it.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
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

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoomMenuVariantActivityTest {

    @Test
    public void showBoomMenuShowsSavedItemsAndTapRunsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);

        // the widget's / shortcut's intent: action SHOW_BOOM_MENU
        Intent intent = BoomMenuActivity.createIntent(app, 1, 0L, "My menu");
        // The intent built for widgets and shortcuts must carry this exact action string.
        assertEquals("com.welsaro.action.SHOW_BOOM_MENU", intent.getAction());
        BoomMenuVariantActivity menu = Robolectric.buildActivity(BoomMenuVariantActivity.class, intent).setup().get();
        // Idling lets the menu build its rows before they are read.
        shadowOf(getMainLooper()).idle();

        List<TextView> texts = texts(menu.getWindow().getDecorView(), new ArrayList<>());
        List<String> shown = new ArrayList<>();
        for (TextView t : texts) {
            shown.add(t.getText().toString());
        }
        // On failure the message lists every text that was shown.
        assertTrue(shown.toString(), shown.containsAll(List.of("My menu", "Lock screen", "Flashlight", "Wi-Fi")));
        // every row, the last one too, shows its label whole over the menu's background
        Rect menuArea = new Rect();
        // The menu area is the background's visible rectangle in window coordinates.
        menu.findViewById(R.id.boom_menu_background).getGlobalVisibleRect(menuArea);
        for (TextView label : texts) {
            Rect area = new Rect();
            // A label passes only if some of it is visible, the visible height equals its full
            // height and the rectangle lies inside the menu area. A 48 px label clipped to 30 px
            // fails.
            assertTrue(label.getText() + " is cut off", label.getGlobalVisibleRect(area)
                    && area.height() == label.getHeight() && menuArea.contains(area));
        }

        // a tap on an item runs its action: the flashlight screen opens and the menu closes
        TextView flashlight = texts.get(shown.indexOf("Flashlight"));
        ((View) flashlight.getParent()).performClick();
        // The tap goes to the label's parent row, found through the label at the same index as its
        // text; idling then runs what the tap posted before the started activity is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(FlashLightVariantActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    /**
     * Works like collect() in the edit-menu test but returns the views themselves, so their
     * geometry can be checked.
     */
    static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
