package com.welsaro.screenlock;

/**
 * An activity that opens the permission request dialog (PermissionRequestDialog) before letting
 * the user pick an icon, and goes on once the user presses "next step": ModeSelectionListener
 * passes the choice it derives from the dialog's source (1, 2 or 3).

 */
public interface PermissionActivity {
    void handlePermissionChoice(int choice);
}
