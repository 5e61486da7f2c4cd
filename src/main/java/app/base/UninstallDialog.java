/*
 * Shows an uninstall-reason dialog: a list of radio-style rows, one per reason, plus a text field
 * for another reason. onCreate sets the title, attaches the uninstall and cancel actions only if
 * their listeners were set beforehand, inflates the content and creates a ReasonAdapter. The
 * adapter's constructor fills the dialog's shared reasons list. getView turns each reason id into
 * a label and decides whether the row shows a tips button. onStart enables the positive button
 * only once a reason is checked, and onDestroy detaches the adapter and empties the list.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SimiRadioBox;

import app.util.AppUtils;

import java.util.ArrayList;

import app.camera.MultiCallbackAdapter;

import app.ui.MultiActionClickListener;

import app.base.ItemClickListener;

import app.ui.ListItemClickListener;

import app.listener.FingerprintClickListener;

public class UninstallDialog extends BaseDialogFragment {
    public static final int defaultReason;

    /**
     * -1 means no reason is chosen; both the constructor and onCreate reset it to that value.
     */
    public int selectedReason;
    public UninstallListener uninstallListener;
    public CancelListener cancelListener;
    public TextInputEditText otherReasonEditText;
    public TextInputLayout otherReasonLayout;
    public ListView reasonList;
    public ReasonAdapter reasonAdapter;
    /**
     * Shared by the dialog and its adapter. Each new ReasonAdapter appends nine entries, and only
     * onDestroy clears them, so a second adapter built before onDestroy would add the entries
     * again.
     */
    public final ArrayList<Reason> reasons;
    public ReasonSelectionListener reasonListener;

    static {
        defaultReason = 0;
    }

    public UninstallDialog() {
        this.selectedReason = -1;
        this.reasons = new ArrayList<>();
    }

    @Override  // app.base.BaseDialogFragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titleResId = R.string.uninstall_reason;
        // Listeners are read here, so they must be assigned before onCreate runs; a dialog without
        // an uninstallListener gets no uninstall button.
        if(this.uninstallListener != null) {
            this.setNegativeButton(R.string.uninstall, new ItemClickListener(25, this), true);
        }

        // The cancel action takes the positive-button slot, and its label comes from a fixed
        // resource id.
        if(this.cancelListener != null) {
            this.positiveListener = new MultiCallbackAdapter(24, this);
            this.positiveTextResId = 17039360;
        }

        ViewGroup contentView = (ViewGroup)this.getActivity().getLayoutInflater().inflate(R.layout.dialog_main_uninstall, null);
        this.contentView = contentView;
        this.otherReasonLayout = (TextInputLayout)contentView.findViewById(R.id.other_reason_edit_text_group);
        this.otherReasonEditText = (TextInputEditText)contentView.findViewById(R.id.other_reason_edit_text);
        this.reasonList = (ListView)contentView.findViewById(R.id.listview);
        // Row clicks go through this list-level listener rather than the radio boxes, which
        // ReasonViewHolder makes non-focusable so that item clicks still reach the ListView.
        this.reasonList.setOnItemClickListener(new ListItemClickListener(1, this));
        // The adapter constructor calls getActivity() and getString(), so it can only be built
        // once the fragment is attached, as it is here in onCreate.
        ReasonAdapter adapter = new ReasonAdapter();
        this.reasonAdapter = adapter;
        this.reasonList.setAdapter(adapter);
        this.selectedReason = -1;
    }

    @Override  // app.base.BaseDialogFragment
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached before the list is cleared, so the ListView never reads from an
        // emptied list.
        this.reasonList.setAdapter(null);
        this.reasons.clear();
        if(this.reasonAdapter != null) {
            this.reasonAdapter = null;
        }
    }

    @Override  // app.base.BaseDialogFragment
    public void onStart() {
        super.onStart();
        // checkedReason starts at -1, so on first show the positive button is disabled until some
        // row's id is stored there.
        this.setPositiveEnabled(this.reasonAdapter.checkedReason >= 0);
    }

    public interface CancelListener {
    }

    public static final class Reason {
        public final int id;
        public final String text;

        public Reason(int id, String text) {
            super();
            this.id = id;
            this.text = text;
        }
    }

    public final class ReasonAdapter extends BaseAdapter {
        /**
         * Holds a reason id, not a list position, because getView compares it with reason.id. For
         * example, the "feature off" row sits at position 4 but matches when checkedReason is 9.
         */
        public int checkedReason;
        public final LayoutInflater inflater;

        public ReasonAdapter() {
            super();
            this.checkedReason = -1;
            this.inflater = UninstallDialog.this.getActivity().getLayoutInflater();
            UninstallDialog.this.reasons.add(new Reason(4, "notification"));
            UninstallDialog.this.reasons.add(new Reason(0, "understand"));
            UninstallDialog.this.reasons.add(new Reason(1, "easy"));
            UninstallDialog.this.reasons.add(new Reason(2, "fingerprint"));
            UninstallDialog.this.reasons.add(new Reason(9, "feature off"));
            // Builds the text from the device's ISO3 language and the app's resource_language
            // string, joined by underscores, as "translation_<iso3>_<resource language>".
            UninstallDialog.this.reasons.add(new Reason(3, "translation" + "_" + AppUtils.getIso3Language() + "_" + UninstallDialog.this.getString(R.string.resource_language)));
            UninstallDialog.this.reasons.add(new Reason(6, "ads"));
            UninstallDialog.this.reasons.add(new Reason(7, "weather"));
            UninstallDialog.this.reasons.add(new Reason(8, "other"));
        }

        @Override  // android.widget.Adapter
        public int getCount() {
            return UninstallDialog.this.reasons.size();
        }

        /**
         * Every position returns a null item and an id of 0, so reason data is only reachable
         * through reasons or the row's holder.
         */
        @Override  // android.widget.Adapter
        public Object getItem(int position) {
            return null;
        }

        @Override  // android.widget.Adapter
        public long getItemId(int position) {
            return 0L;
        }

        @Override  // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            Reason reason = UninstallDialog.this.reasons.get(position);
            ReasonViewHolder holder;
            View view;
            if(convertView == null) {
                view = this.inflater.inflate(R.layout.dialog_listitem_radiobox_1linetext_info, null);
                TextView label = (TextView)view.findViewById(R.id.text1);
                View tipsBtn = view.findViewById(R.id.tips_btn);
                holder = new ReasonViewHolder(view, reason, label, ((com.welsaro.screenlock.widget.SimiRadioBox)view.findViewById(R.id.radioBox)), tipsBtn);
            }
            else {
                view = convertView;
                holder = (ReasonViewHolder)convertView.getTag();
            }

            // Recycled rows can show a different reason than the one they were built for, so the
            // holder's reason is reassigned on every bind.
            holder.reason = reason;
            int id = reason.id;
            TextView label_1 = holder.label;
            View tipsBtn = holder.tipsButton;
            // Only ids 2 and 9 show the tips button, each with a click listener bound to this
            // row's reason. Every other id hides the button explicitly, because a recycled row may
            // still have it visible.
            switch(id) {
                case 0: {
                    label_1.setText(R.string.uninstall_reason_understand);
                    tipsBtn.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    label_1.setText(R.string.uninstall_reason_easy);
                    tipsBtn.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    label_1.setText(R.string.uninstall_reason_fingerprint);
                    tipsBtn.setVisibility(View.VISIBLE);
                    tipsBtn.setOnClickListener(new FingerprintClickListener(this, 7, reason));
                    break;
                }
                case 3: {
                    label_1.setText(R.string.uninstall_reason_translation);
                    tipsBtn.setVisibility(View.GONE);
                    break;
                }
                case 4: {
                    label_1.setText(R.string.uninstall_reason_notifications);
                    tipsBtn.setVisibility(View.GONE);
                    break;
                }
                case 5: {
                    label_1.setText(R.string.uninstall_reason_power_consumption);
                    tipsBtn.setVisibility(View.GONE);
                    break;
                }
                case 6: {
                    label_1.setText(R.string.uninstall_reason_advertisement);
                    tipsBtn.setVisibility(View.GONE);
                    break;
                }
                case 7: {
                    label_1.setText(R.string.uninstall_reason_weather);
                    tipsBtn.setVisibility(View.GONE);
                    break;
                }
                case 8: {
                    label_1.setText(R.string.uninstall_reason_other);
                    tipsBtn.setVisibility(View.GONE);
                    break;
                }
                case 9: {
                    label_1.setText(R.string.uninstall_reason_feature_auto_off);
                    tipsBtn.setVisibility(View.VISIBLE);
                    tipsBtn.setOnClickListener(new MultiActionClickListener(this, 3, reason));
                }
            }

            // Check state is recomputed on each bind, so a reused row does not keep the previous
            // reason's check mark.
            if(this.checkedReason == reason.id) {
                holder.radioBox.setChecked(true);
            }
            else {
                holder.radioBox.setChecked(false);
            }

            view.setTag(holder);
            return view;
        }
    }

    /**
     * Caches a row's label, tips button and radio box in the row tag so that reused ListView rows
     * skip findViewById. Only reason changes after construction.
     */
    public static final class ReasonViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;
        public final View tipsButton;
        public final SimiRadioBox radioBox;
        public Reason reason;

        public ReasonViewHolder(View itemView, Reason reason, TextView label, SimiRadioBox box, View tipsButton) {
            super(itemView);
            this.reason = reason;
            this.label = label;
            this.radioBox = box;
            box.setFocusable(false);
            this.tipsButton = tipsButton;
        }
    }

    public interface ReasonSelectionListener {
    }

    public interface UninstallListener {
    }
}
