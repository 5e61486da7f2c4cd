package compat;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import java.util.ArrayList;

import app.dispatch2.CallbackDispatcher;
import app.ui.IconPickerActivity;

/**
 * Work posted to the main thread for an activity. Id 5: the icon picker's suggested icons are
 * ready (arg is their list), so its category tabs and pages are built and the loading dialog
 * closes. The pages are Recommended (only when there are suggestions), All, Live info (only
 * when picking the floating button's icon) and My icons.
 */
public final class ActivityTask implements Runnable {
    public final Object target;
    public final int id;
    public final Object arg;

    public ActivityTask(Object target, int id, Object arg) {
        this.target = target;
        this.id = id;
        this.arg = arg;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        IconPickerActivity activity = (IconPickerActivity) this.target;
        if (activity.destroyed || activity.isFinishing()) {
            return;
        }
        ArrayList<IconInfo> suggestedIcons = (ArrayList<IconInfo>) this.arg;
        ArrayList<Integer> categories = new ArrayList<>();
        if (suggestedIcons != null && suggestedIcons.size() > 0) {
            categories.add(3);
        }
        categories.add(1);
        if (activity.category == 4) {
            categories.add(4);
        }
        categories.add(2);

        ViewPager2 pager = activity.findViewById(R.id.pager);
        pager.setAdapter(new IconPickerActivity.IconPagerAdapter(activity, activity.category, categories,
                suggestedIcons, activity.getLifecycle()));
        TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        new TabLayoutMediator(tabLayout, pager, new CallbackDispatcher(13, categories)).attach();

        activity.showLoadingDialog(null, false);
    }
}
