package app.ui;

import android.view.View;

import com.welsaro.screenlock.BlockScreenService;

/**
 * System UI visibility listener for the block screen overlay.
 */
public final class ScreenBlockUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
  public final BlockScreenService service;
  public ScreenBlockUiVisibilityListener(BlockScreenService service) { this.service = service; }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    BlockScreenService svc = service;
    // A visibility of 0, meaning no flags set, is ignored entirely.
    if (visibility != 0) {
      // Some system UI flags are set; only mode 2 reacts
      int mode = svc.mode;
      // The condition holds only when mode is 2.
      if (mode != 1 && mode == 2) {
        svc.updateUnblockState();
      }
    }
  }
}
