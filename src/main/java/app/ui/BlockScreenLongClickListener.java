/*
 * Starts the unblock drag on a long press. It reveals the drag UI, attaches a
 * BlockScreenDragListener to the unblock region, and then starts the system drag using the
 * button's shadow.
 */
package app.ui;

import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.util.AppUtils;
import com.welsaro.screenlock.BlockScreenService;

/**
 * BlockScreenService 長按 unblock button 觸發拖曳解鎖手勢，
 * 顯示 indicator UI + hide toast + 觸發震動回饋。
 */
public final class BlockScreenLongClickListener implements View.OnLongClickListener {

    public final BlockScreenService service;

    public BlockScreenLongClickListener(BlockScreenService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View v) {
        BlockScreenService bs = service;
        // While dragging is set the press does nothing, yet true is still returned, so the long
        // press is consumed either way.
        if (!bs.dragging) {
            bs.draggingGroup.setVisibility(View.VISIBLE);
            bs.unblockButtonMsg.setVisibility(View.VISIBLE);
            bs.unblockRegion.setVisibility(View.VISIBLE);
            bs.unblockRegionRoot.setVisibility(View.VISIBLE);
            AppUtils.fadeOutView(bs.toastLayout, 0L);
            bs.setButtonAlpha(false);
            // Attached before the drag starts, so the region receives that drag's events.
            bs.unblockRegion.setOnDragListener(new BlockScreenDragListener(bs));
            // startDragAndDrop exists from API 24; older levels use startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT >= 24) {
                bs.unblockButton.startDragAndDrop(null, bs.new ShadowBuilder(bs.unblockButton), null, 0);
            } else {
                bs.unblockButton.startDrag(null, bs.new ShadowBuilder(bs.unblockButton), null, 0);
            }
            bs.startPulseAnimation();
            // Hidden only after its shadow was built and the drag began; the drag listener shows
            // it again when the drag ends in mode 2.
            bs.unblockButton.setVisibility(View.GONE);
            bs.unblockButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return true;
    }
}
