/*
 * Robolectric test of the multiple-icons setting. Two keys of source-type-1 icons from the type-2
 * list are stored in "IconKeyList" with a trailing -1, and the screen must show three items and a
 * default change frequency of one minute. After 30 seconds is chosen in the frequency dialog,
 * finish must store 30000 ms and the unchanged key list, and IconSettings.getIcons must return the
 * icons in the stored order.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import app.ui.ShortcutIconHelper;
import app.util.IconSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultipleIconsSettingActivityTest {

    @Test
    public void savesTheIconsAndTheirChangeFrequency() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the first two icons whose mSourceType is 1, in list order, and keeps only their
        // keys.
        List<Integer> keys = ShortcutIconHelper.getInstance().getIconList(2).stream()
                .filter(i -> i.mSourceType == 1).limit(2).map(i -> i.mKey).collect(Collectors.toList());
        String keyList = keys.get(0) + "," + keys.get(1) + ",-1";
        IconSettings.getInstance().prefs.putString("IconKeyList", keyList);

        MultipleIconsSettingActivity activity = Robolectric.buildActivity(MultipleIconsSettingActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Exact measure and layout, 1080 by 400, make the RecyclerView attach child views, so the
        // child count can be checked alongside the adapter count.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 400);
        assertEquals(3, grid.getAdapter().getItemCount());
        // icon-sized items: both icons and "+" show side by side
        assertEquals(3, grid.getChildCount());
        TextView frequency = activity.findViewById(R.id.frequency_group).findViewById(R.id.name);
        assertEquals(app.getString(R.string.frequency_1minute), frequency.getText().toString());

        // the change frequency: 30 seconds
        activity.findViewById(R.id.frequency_group).findViewById(R.id.action_button).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item position 1 of the dialog's list is expected to be the 30-second entry, shown with
        // frequency_x_seconds and stored as 30000 below.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.frequency_x_seconds, 30), frequency.getText().toString());

        // finish saves both for the floating button
        activity.findViewById(R.id.finish).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(30000L, IconSettings.getInstance().prefs.getLong("IconChangeDuration", 0L));
        assertEquals(keyList, IconSettings.getInstance().prefs.getString("IconKeyList", ""));
        List<IconInfo> icons = IconSettings.getInstance().getIcons();
        // The second returned icon must carry the second key, so the stored order is kept.
        assertEquals(keys.get(1).intValue(), icons.get(1).mKey);
    }
}
