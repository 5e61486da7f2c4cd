/*
 * Dispatches a click to one of two unrelated actions, using three untyped Object fields whose
 * meaning depends on the index. For index 0 they are a FakePowerOffDialogFragment, its switch and
 * a view; for any other index they are a SubscribeActivity, a ProductDetails and a sku string. The
 * casts are only checked at click time, so a mismatched constructor call fails with
 * ClassCastException on the first click.
 */
package app.ui;

import android.view.View;

import com.android.billingclient.api.ProductDetails;
import app.util.AppUtils;
import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

/**
 * Click listener with 3 object references for complex actions.
 * Types: 0=FakePowerOff fake clock toggle, other=SubscribeActivity purchase
 */
public final class MultiActionClickListener2 implements View.OnClickListener {
  public final int index;
  public final Object target;
  public final Object switchView;
  public final Object extra;

  public MultiActionClickListener2(int index, Object target, Object switchView, Object extra) {
    this.index = index; this.target = target; this.switchView = switchView; this.extra = extra;
  }

  @Override
  public void onClick(View view) {
    switch (index) {
      case 0: {
        FakePowerOffDialogFragment fragment = (FakePowerOffDialogFragment) target;
        SLSwitchBox switchView = (SLSwitchBox) this.switchView;
        boolean isVip = fragment.isVip;
        // When isVip is true, fakeClockEnabled is left unchanged, the upgrade dialog is shown and
        // the switch is forced back to checked.
        if (isVip) {
          AppUtils.showUpgradeDialog(fragment.getActivity());
          switchView.setChecked(true);
        } else {
          // Otherwise the flag flips and both the extra view and the switch follow its new value:
          // visible and checked when on, gone and unchecked when off.
          fragment.fakeClockEnabled = !fragment.fakeClockEnabled;
          View timeGroup = (View) extra;
          if (fragment.fakeClockEnabled) {
            timeGroup.setVisibility(View.VISIBLE);
          } else {
            timeGroup.setVisibility(View.GONE);
          }
          switchView.setChecked(fragment.fakeClockEnabled);
        }
        break;
      }
      default: {
        SubscribeActivity activity = (SubscribeActivity) target;
        // In this branch the switchView field holds a ProductDetails and extra holds the sku.
        ProductDetails product = (ProductDetails) switchView;
        String sku = (String) extra;
        activity.billingSession.launchBillingFlow(activity, product, sku);
        break;
      }
    }
  }
}
