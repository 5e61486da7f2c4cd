/*
 * Robolectric test of the icon picker opened on category 4. It waits for a shown icon grid to get
 * cells, checks that the category names "All", "Live info" and "My icons" appear, then taps the
 * first cell whose icon is a resource image. The picker must then finish with RESULT_OK and return
 * an icon with that cell's key. findGrid locates the grid by walking the view tree.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

import app.ui.IconAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IconPickerVariantActivityTest {

    @Test
    public void pickerShowsCategoriesAndReturnsTheChosenIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // the grid's scroll hint blinks forever: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(app, IconPickerVariantActivity.class).putExtra("com.welsaro.floatingbutton.Category", 4);
        IconPickerVariantActivity picker = Robolectric.buildActivity(IconPickerVariantActivity.class, intent).setup().get();
        RecyclerView grid = null;
        // Up to 100 rounds, each sleeping 30 ms of real time and then advancing the paused clock
        // by 50 ms, until a grid with at least one attached cell is found. The real sleep gives
        // work on other threads time to post its results.
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            grid = findGrid(picker.getWindow().getDecorView());
        }

        List<String> shown = BoomMenuEditVariantActivityTest.shownTexts(picker);
        // The list of shown texts is the failure message, so a failing run prints what was on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(List.of("All", "Live info", "My icons")));

        // a tap on a plain icon returns it to the caller
        IconAdapter adapter = (IconAdapter) grid.getAdapter();
        IconInfo chosen = null;
        // Stops at the first cell holding a SOURCE_TYPE_RESOURCE_IMG icon. If no attached cell has
        // one, chosen stays null and the key comparison at the end throws.
        for (int i = 0; i < grid.getChildCount() && chosen == null; i++) {
            View cell = grid.getChildAt(i);
            IconInfo icon = adapter.getItem(grid.getChildAdapterPosition(cell));
            if (icon.mSourceType == IconInfo.SOURCE_TYPE_RESOURCE_IMG) {
                chosen = icon;
                cell.performClick();
            }
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        IconInfo returned = shadowOf(picker).getResultIntent().getParcelableExtra("com.welsaro.floatingbuttonSelectedIcon");
        assertEquals(chosen.mKey, returned.mKey);
    }

    /**
     * Depth-first search returning the first RecyclerView that is shown and whose adapter is an
     * IconAdapter. Hidden grids are skipped, and the method returns null when none matches.
     */
    static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() instanceof IconAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
