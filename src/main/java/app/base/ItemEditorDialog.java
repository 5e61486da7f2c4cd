/*
 * Edits the name of a BoomMenuItem handed in through newInstance's arguments; website items
 * (customId 34) also get a web address field. onCreate reads the item, picks the title and button
 * texts, and inflates the editor layout into contentView, so BaseDialogFragment's onCreateDialog
 * shows it. It then fills the fields. updateNameValidation runs on every text change: it shows an
 * undo icon when the name differs from the item's original, and an error when the weighted length
 * passes 20. saveListener and dismissListener must be set before onCreate, because the buttons are
 * wired there only when they are non-null.
 */
package app.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import app.camera.CallbackAdapter;
import app.camera.MultiCallbackAdapter;
import app.ui.CheckboxRowClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

public class ItemEditorDialog extends BaseDialogFragment {

    public static final int DEFAULT_ID = 0;

    /**
     * True only for a website item that has no activityName yet.
     */
    public boolean isNewItem = false;

    public TextInputLayout nameLayout;

    public TextInputLayout webAddressLayout;

    public TextInputEditText nameEdit;

    public TextInputEditText webAddressEdit;

    public BoomMenuItem boomMenuItem;


    public ItemEditorDialog.DismissListener dismissListener;

    public ItemEditorDialog.ItemSaveListener saveListener;

    public final void updateNameValidation() {
        String inputName = (nameEdit.getText() == null) ? "" : nameEdit.getText().toString();

        boolean showEndIconReset;

        // custom id 34 is the "open website" item
        if (boomMenuItem.customId == 34) {
            // A website item's name is compared with its stored activityName, so a new website
            // item never shows the undo icon.
            showEndIconReset = !isNewItem && !inputName.equalsIgnoreCase(boomMenuItem.activityName);
        } else {
            // The comparison ignores case: if the default label is "Camera", typing "camera" shows
            // no icon.
            showEndIconReset = !inputName.equalsIgnoreCase(boomMenuItem.getDefaultLabel());
        }

        if (showEndIconReset) {
            nameLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            nameLayout.setEndIconDrawable(R.drawable.ic_undo_24);
            nameLayout.setEndIconOnClickListener(new CheckboxRowClickListener(11, this));
        } else {
            nameLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // printable ASCII counts as one, everything else as two
        int length = 0;
        // For example, "ab" counts 2. Ten characters above 0x7E count 20 and pass, while eleven
        // count 22 and raise the error. Control characters below 0x20 also count 2.
        for (int i = 0; i < inputName.length(); i++) {
            char c = inputName.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                length += 2;
            } else {
                length++;
            }
        }
        // The error is only displayed; this method does not block saving.
        if (length > 20) {
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(getString(R.string.warning_text_too_long));
        } else {
            nameLayout.setErrorEnabled(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            boomMenuItem = args.getParcelable("defBoomMenuItem");
            args.getLong("fromBoomMenuId", -1L);
            args.getInt("fromBoomMenuPageIndex", -1);
            args.getInt("fromBoomMenuItemIndex", -1);
        }
        if (boomMenuItem == null) {
            // Without an item there is nothing to edit, so the dialog dismisses and returns before
            // any view is touched.
            dismissSafely();
            return;
        }

        if (boomMenuItem.customId == 34) {
            titleResId = R.string.boom_menu_open_website;
            if (boomMenuItem.activityName == null) {
                isNewItem = true;
            }
        }

        // A new website item gets the Add text; every other case gets Update.
        int positive = isNewItem ? R.string.action_add : R.string.action_update;

        if (null != saveListener) {
            // The save body of kind 23 is MultiCallbackAdapter.onNegative, and the dismiss body of
            // kind 29 is CallbackAdapter.onPositive.
            setPositiveButton(positive, new MultiCallbackAdapter(23, this)::onNegative, false);
        }

        if (null != dismissListener) {
            // The negative button is set through the fields directly, so cancelable keeps the
            // value chosen above.
            negativeListener = new CallbackAdapter(29, this)::onPositive;
            negativeTextResId = android.R.string.cancel;
        }

        // The layout is inflated with no parent. onCreateDialog detaches contentView from any
        // parent before using it.
        ViewGroup inflateView = (ViewGroup) this.getActivity().getLayoutInflater().
                inflate(R.layout.dialog_main_boom_menu_item_editor, null);
        contentView = inflateView;
        nameLayout = inflateView.findViewById(R.id.name_group);
        // type 4 is a folder
        if (boomMenuItem.type == 4) {
            nameLayout.setHint(R.string.folder_name);
        } else {
            nameLayout.setHint(R.string.shortcut_name_label);
        }
        nameEdit = inflateView.findViewById(R.id.name_edit_text);
        webAddressLayout = inflateView.findViewById(R.id.web_address_group);
        webAddressEdit = inflateView.findViewById(R.id.web_address_edit_text);

        if (boomMenuItem.customId == 34) {
            nameEdit.setText(boomMenuItem.getClassName());
            webAddressLayout.setVisibility(View.VISIBLE);
            // The stored address is percent-decoded before being shown for editing.
            webAddressEdit.setText(Uri.decode(boomMenuItem.packageName));
        } else {
            nameEdit.setText(boomMenuItem.getLabel());
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNameValidation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs once for the prefilled text, so the icon and error state are correct before any
        // typing.
        updateNameValidation();
    }

    public static ItemEditorDialog newInstance(BoomMenuItem boomMenuItem) {
        ItemEditorDialog dialog = new ItemEditorDialog();
        Bundle bundle = new Bundle();
        // The three "from" values are always -1 from this factory; only the item itself varies.
        bundle.putLong("fromBoomMenuId", -1L);
        bundle.putInt("fromBoomMenuPageIndex", -1);
        bundle.putInt("fromBoomMenuItemIndex", -1);
        bundle.putParcelable("defBoomMenuItem", boomMenuItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ItemSaveListener {
        void onSave(BoomMenuItem item);
    }
}
