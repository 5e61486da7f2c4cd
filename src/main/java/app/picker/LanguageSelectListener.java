package app.picker;

import android.util.SparseArray;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.welsaro.screenlock.AdvancedSettingsListActivity;

import java.util.Locale;

import app.base.BaseDialogFragment;
import app.ui.LanguageInstallListener;
import app.util.LocaleHelper;

/**
 * Language list of the advanced settings: the chosen entry is applied at once when it is the
 * system default or its language is already installed; otherwise its language pack is requested
 * from the split-install manager, and LanguageInstallListener applies it once installed.
 */
public final class LanguageSelectListener implements BaseDialogFragment.ItemSelectListener {
    public final AdvancedSettingsListActivity activity;
    public final SparseArray<LocaleHelper.LanguageItem> languages;
    public final BaseDialogFragment dialog;

    public LanguageSelectListener(AdvancedSettingsListActivity activity,
                                  SparseArray<LocaleHelper.LanguageItem> languages, BaseDialogFragment dialog) {
        this.activity = activity;
        this.languages = languages;
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(int position) {
        final Locale locale = languages.valueAt(position).locale;
        SplitInstallManager manager = SplitInstallManagerFactory.create(activity);
        if (LocaleHelper.DEFAULT.equals(locale)
                || manager.getInstalledLanguages().contains(locale.getLanguage())) {
            activity.applyLocale(locale);
            activity.finishAffinity();
            return;
        }
        activity.pendingDialog = manager;
        manager.registerListener(new LanguageInstallListener(activity, locale));
        activity.showLoadingDialog(null, true);
        SplitInstallRequest request = SplitInstallRequest.newBuilder().addLanguage(locale).build();
        manager.startInstall(request)
                .addOnSuccessListener(sessionId -> activity.counter = sessionId)
                .addOnFailureListener(e -> activity.showLoadingDialog(null, false));
    }
}
