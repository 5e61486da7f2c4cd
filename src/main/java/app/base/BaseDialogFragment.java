/*
 * Builds a Material alert dialog from public fields that callers fill before showing the fragment:
 * title, message, buttons, and a body that is either a custom view, a single-choice list or a
 * plain list. onCreateDialog reads the fields each time the dialog is created. Negative clicks go
 * through NegativeClickListener, single-choice clicks through ItemClickListener, and plain-list
 * clicks through SecondItemClickListener; each calls the listener stored here and then dismisses.
 * Positive clicks go to DialogActionListener. onDestroy drops the button and cancel listeners.
 */
package app.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import androidx.activity.DebugLog;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.click.DialogActionListener;
import logging.Logger;

public class BaseDialogFragment extends SafeDialogFragment {
    /**
     * If a builder is already set it is reused; otherwise it is made on the first onCreateDialog.
     */
    public MaterialAlertDialogBuilder dialogBuilder;

    /**
     * A nonzero titleResId takes precedence over titleText.
     */
    public int titleResId = 0;
    public String titleText;
    public CharSequence[] items;
    public CharSequence[] secondItems;
    public View contentView;
    public int messageResId;
    public String messageText = "";
    public SpannableStringBuilder messageSpannable;
    public int checkedItem;
    public int negativeTextResId = 0;
    public int positiveTextResId = 0;
    public boolean positiveEnabled = true;
    public ItemSelectListener itemListener;
    public ItemSelectListener secondItemListener;
    public CancelListener cancelListener;
    public NegativeListener negativeListener;
    public PositiveListener positiveListener;
    public boolean cancelable = true;
    /**
     * Only values above zero select a theme; -1 or 0 leaves the builder's default.
     */
    public int themeResId = -1;
    /**
     * Starts true and is false only between onCreate and onDestroy.
     */
    public boolean destroyed = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DebugLog.traceCaller();
        if (dialogBuilder == null) {
            if (themeResId > 0) {
                dialogBuilder = new MaterialAlertDialogBuilder(getActivity(), themeResId);
            } else {
                dialogBuilder = new MaterialAlertDialogBuilder(getActivity(), 0);
            }
        }
        if (titleResId != 0) {
            dialogBuilder.setTitle(titleResId);
        } else if (!TextUtils.isEmpty(titleText)) {
            dialogBuilder.setTitle(titleText);
        }
        SpannableStringBuilder tempContentString = new SpannableStringBuilder();
        if (messageResId != 0) {
            tempContentString.append(getString(messageResId));
        } else if (!TextUtils.isEmpty(messageText)) {
            tempContentString.append(messageText);
        } else if (messageSpannable != null) {
            tempContentString.append(messageSpannable);
        }
        if (negativeListener != null) {
            // A button is added only when its listener is set, so a dialog with neither listener
            // has no buttons.
            dialogBuilder.setNegativeButton(negativeTextResId, new NegativeClickListener(this));
        }
        if (positiveListener != null) {
            dialogBuilder.setPositiveButton(positiveTextResId, new DialogActionListener(1, this));
        }
        // Only the first source that applies is used: resource id, then non-empty text, then
        // spannable.
        if (messageResId > 0) {
                dialogBuilder.setMessage(messageResId);
        } else if (!TextUtils.isEmpty(messageText)) {
                dialogBuilder.setMessage(messageText);
        } else if (messageSpannable != null) {
                dialogBuilder.setMessage(messageSpannable);
        }

        // Exactly one body is used, in this order: contentView, then items, then secondItems.
        if (null != contentView) {
            try {
                // A view kept across dialog re-creation can still be attached to the previous
                // dialog. Adding it again while it has a parent would throw, so it is detached
                // first.
                ViewParent parent = contentView.getParent();
                if (null != parent) {
                    ((ViewGroup) parent).removeView(contentView);
                }
            } catch (Exception e) {
                Logger.getInstance().log("t", "onCreateDialog fail to remove view " + contentView);
                android.support.v4.media.LogText.logError(e, new StringBuilder("onCreateDialog fail to remove view "),
                        Logger.getInstance(), "t");
            }
            dialogBuilder.setView(contentView);
        } else if (items != null) {
            // checkedItem marks the preselected row; -1 leaves none checked.
            dialogBuilder.setSingleChoiceItems(items, checkedItem, new ItemClickListener(this));
        } else if (secondItems != null) {
            dialogBuilder.setItems(secondItems, new SecondItemClickListener(this));
        }

        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow();
        boolean enabled = positiveEnabled;
        try {
            // Before the dialog is shown the button may not exist yet. The null check then leaves
            // positiveEnabled to be applied later through setPositiveEnabled.
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(enabled);
            }
        } catch (Exception e) {
            // ignored
        }

        return dialog;
    }

    /**
     * Stores the flag for the next onCreateDialog and updates the live button when the shown dialog is an
     * AlertDialog.
     */
    public final void setPositiveEnabled(boolean enabled) {
        this.positiveEnabled = enabled;
        // If no dialog exists yet, getDialog gives null, the instanceof test fails, and only the
        // field is stored.
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            try {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(enabled);
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * cancelable is shared with setNegativeButton, so whichever setter is called last decides it.
     */
    public final void setPositiveButton(int textResId, PositiveListener listener, boolean cancelable) {
        this.positiveListener = listener;
        this.positiveTextResId = textResId;
        this.cancelable = cancelable;
    }

    public final void setNegativeButton(int textResId, NegativeListener listener, boolean cancelable) {
        this.negativeListener = listener;
        this.negativeTextResId = textResId;
        this.cancelable = cancelable;
    }

    public final void setItems(CharSequence[] items, int selectedItem, ItemSelectListener listener) {
        // The items are shown as a single-choice list. The chosen index goes to listener through
        // ItemClickListener, and then the dialog dismisses.
        this.items = items;
        this.itemListener = listener;
        this.checkedItem = selectedItem;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.showPending = false;
        CancelListener cancelListener = this.cancelListener;
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * With cancelable false (setPositiveButton's last argument), the positive button does not
     * close the dialog: its listener dismisses the dialog itself once the input is accepted.
     */
    @Override
    public void onStart() {
        super.onStart();
        // This runs after super.onStart because the dialog is shown there, and only then does the
        // positive button exist to take a new click handler.
        if (!cancelable && positiveListener != null && getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(v -> positiveListener.onPositive());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.traceCaller();
        super.onCreate(savedInstanceState);
        // Marks the fragment as live; onDestroy sets the flag back.
        this.destroyed = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        DebugLog.traceCaller();
        super.onDestroy();
        this.destroyed = true;

        // Clearing the listeners stops the fragment from holding whatever supplied them. An
        // instance shown again needs them set again.
        negativeListener = null;
        positiveListener = null;
        cancelListener = null;
    }

    @Override
    public void onDestroyView() {
        DebugLog.traceCaller();
        super.onDestroyView();
    }

    /**
     * Receives the index of the tapped row in items or secondItems.
     */
    public interface ItemSelectListener {
        void onItemSelected(int i);
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface PositiveListener {
        void onPositive();
    }


    public interface NegativeListener {
        void onNegative();
    }
}
