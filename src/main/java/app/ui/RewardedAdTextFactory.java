/*
 * Supplies the rewarded ad screen's ViewSwitcher with views inflated from the remaining-days text
 * layout.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.RewardedAdActivity;

public final class RewardedAdTextFactory implements ViewSwitcher.ViewFactory {
    public final RewardedAdActivity activity;

    public RewardedAdTextFactory(final RewardedAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View makeView() {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // A fresh view with no parent is inflated on every call, because the switcher adds each
        // returned view as its own child.
        final View v = inflater.inflate(R.layout.text_remaining_days, null);
        return v;
    }
}
