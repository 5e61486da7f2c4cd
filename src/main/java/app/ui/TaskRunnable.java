package app.ui;

public final class TaskRunnable implements Runnable {
    public TaskRunnable(PermissionRequestDialog p_, int pPerc_) {
        x = p_;
        n = pPerc_;
    }
    public final int n;
    public final PermissionRequestDialog x;
    @Override
    public final void run() {
        // Type 0 shows the overlay permission step. Other types show the background popup unless a
        // popup recheck is still pending (onResume then posts its own).
        switch (n) {
            default:
                if (x.pendingPopupCheck) {
                    return;
                }
                x.showPopupInBackground();
                break;
            case 0:
                x.showDrawOverlays();
                break;
        }
    }
}
