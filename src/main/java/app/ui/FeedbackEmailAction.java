/*
 * Opens an e-mail draft for translation feedback when the dialog's negative button fires. The
 * subject joins bracketed parts: a fixed app tag, the translation_helper string, and then the
 * configured v2_country_iso value ("default" is the fallback passed to the lookup), a slash and
 * the resource_language string. The body is the translation_email string.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.base.BaseDialogFragment;
import app.base.UninstallDialog;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;
import config.ConfigMgr;

/**
 * FeedbackEmailAction.
 *
 * <p>Opens an e-mail client with an ACTION_SENDTO intent to send translation feedback.
 */
public final class FeedbackEmailAction implements UninstallDialog.UninstallListener, BaseDialogFragment.NegativeListener {
    public final SettingsActivity host;

    public FeedbackEmailAction(SettingsActivity host) {
        this.host = host;
    }

    @Override
    public void onNegative() {
        try {
            // Set before the activity starts, and left set even when no e-mail app is found.
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            String sb = "[Floating Button]"
                    + "[" + host.getString(R.string.translation_helper) + "]" +
                    "[" + ConfigMgr.getInstance().getConfigString("v2_country_iso", "default") + "/" + host.getString(R.string.resource_language) + "]";
            String body = host.getString(R.string.translation_email);
            Intent sendIndent = new Intent("android.intent.action.SENDTO");
            // A bare mailto: URI with SENDTO limits the targets to e-mail apps, and the recipient
            // goes in EXTRA_EMAIL instead.
            sendIndent.setData(Uri.parse("mailto:"));
            sendIndent.putExtra("android.intent.extra.SUBJECT", sb);
            sendIndent.putExtra("android.intent.extra.TEXT", body);
            sendIndent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
            sendIndent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            host.startActivity(sendIndent);
        } catch (ActivityNotFoundException e) {
            // Only a missing activity is caught here; the toast text is fixed English rather than
            // a string resource.
            Toast.makeText(host, "There is no email applications installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
