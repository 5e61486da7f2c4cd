/*
 * Routes a click on the screen capture settings list by the clicked row's String tag, matched
 * ignoring case, to the host activity's toggle and dialog methods. Rows without a String tag are
 * ignored. The SAVE_FOLDER row builds its chooser here: it finds the current `folderType` in
 * `folderTypes` to preselect an entry, then offers either `folderPaths` or a single system-default
 * entry. Choices go back to the activity through `MultiCallbackAdapter` code 17.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.base.BaseDialogFragment;
import app.camera.MultiCallbackAdapter;
import dialog.DialogFactory;
import app.util.AppSettings;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;

import java.util.ArrayList;

/**
 * Handles clicks on the items of the screen capture settings list.
 */
public final class FolderOptionClickListener implements AdapterView.OnItemClickListener {
    public final ScreenCaptureSettingActivity host;

    public FolderOptionClickListener(ScreenCaptureSettingActivity host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ScreenCaptureSettingActivity a = this.host;
        a.getClass();
        Object tag = view.getTag();
        if (tag instanceof String) {
            String option = (String) tag;
            if (option.equalsIgnoreCase("BYPASS_WARNING_MSG")) {
                a.toggleBypassWarning();
                return;
            }
            if (option.equalsIgnoreCase("SHOW_RESULT")) {
                a.toggleShowResult();
                return;
            }
            if (option.equalsIgnoreCase("COUNTDOWN")) {
                a.showCountdownDialog();
                return;
            }
            if (option.equalsIgnoreCase("COUNTDOWN_IN_CENTER")) {
                a.toggleCountdownCenter();
                return;
            }
            if (option.equalsIgnoreCase("SAVE_FOLDER")) {
                int selectedIndex = 0;
                int i4 = 0;
                // Linear search for the current `folderType`, ignoring case; if nothing matches,
                // the preselected index falls back to 0. For example, `folderTypes` [A, B, C] with
                // `folderType` "b" selects index 1.
                while (true) {
                    ArrayList<String> arrayList = a.folderTypes;
                    if (i4 >= arrayList.size()) {
                        i4 = selectedIndex;
                        break;
                    } else if (a.folderType.equalsIgnoreCase(arrayList.get(i4))) {
                        break;
                    } else {
                        i4++;
                    }
                }
                String[] strArr;
                // With custom folders off the list has one entry, so the index is forced to 0 to
                // stay within it.
                if (AppSettings.getInstance().isCustomFolderEnabled()) {
                    strArr = (String[]) a.folderPaths.toArray(new String[0]);
                } else {
                    strArr = new String[]{a.getString(R.string.use_system_default)};
                    i4 = 0;
                }
                selectedIndex = i4;
                BaseDialogFragment newInstance = DialogFactory.create(true);
                newInstance.setItems(strArr, selectedIndex, new MultiCallbackAdapter(17, a));
                newInstance.titleResId = R.string.screen_capture_directory_title;
                newInstance.positiveListener = new android.support.v4.media.c_2();
                newInstance.positiveTextResId = R.string.dlg_nv_btn_close;
                newInstance.showSafely(a.getSupportFragmentManager(), "folder path chooser dlg");
            } else if (option.equalsIgnoreCase("FILE_FORMAT")) {
                a.showFileFormatChooser();
            } else if (option.equalsIgnoreCase("LIST")) {
                a.showFolderPicker();
            }
        }
    }
}
