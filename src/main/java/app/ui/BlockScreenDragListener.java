/*
 * Handles drag events on the unblock region while the unblock button is being dragged. Entering
 * the region gives haptic feedback, and dropping on it stops blocking. The end of any drag resets
 * the drag UI and detaches this listener.
 */
package app.ui;

import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.util.ScreenSettings;
import com.welsaro.screenlock.BlockScreenService;

public final class BlockScreenDragListener implements View.OnDragListener {
    public final BlockScreenService service;

    public BlockScreenDragListener(BlockScreenService svc) {
        this.service = svc;
    }

    @Override
    public final boolean onDrag(View v, DragEvent event) {
        BlockScreenService bs = this.service;
        // With a null view or event nothing happens, and false is returned.
        if (v != null && event != null) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    try {
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    } catch (Exception e) {
                        // Haptic feedback is best-effort.
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Mode 2 brings the unblock button back and re-arms its fade, and mode 3 hides
                    // it; any other mode leaves the button untouched.
                    if (bs.mode == 2) {
                        bs.unblockButton.setVisibility(View.VISIBLE);
                        bs.scheduleFade();
                        bs.draggingGroup.setVisibility(View.INVISIBLE);
                    } else if (bs.mode == 3) {
                        bs.unblockButton.setVisibility(View.GONE);
                    }
                    // Recorded on every drag end, whether or not the button was dropped.
                    ScreenSettings.getInstance().store.putBoolean("Tips", false);
                    bs.tipsView.setVisibility(View.GONE);
                    bs.indicatorView.setVisibility(View.GONE);
                    bs.unblockButtonMsg.setVisibility(View.GONE);
                    bs.unblockRegion.setAnimation(null);
                    // Because the listener is detached here, each long press must attach a fresh
                    // one before its drag starts.
                    bs.unblockRegion.setOnDragListener(null);
                    break;
                case DragEvent.ACTION_DROP:
                    bs.stopBlocking();
                    break;
            }
            // True is returned for every action, including ACTION_DRAG_STARTED, which keeps the
            // region receiving the later events of the drag.
            return true;
        }
        return false;
    }
}
