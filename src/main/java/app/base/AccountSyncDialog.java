/*
 * Shows a single-choice list of the accounts on the device, each with its owning app's label and
 * icon, so the caller can pick one for syncing. onCreate reads the accounts, resolves each to an
 * installed package, and hands the ones that resolve to AccountAdapter. AccountItemClickListener
 * then writes the tapped index into the adapter's selectedPosition, which both the radio boxes and
 * the positive button's enabled state read. onStart repeats that enabled check so the button
 * matches the selection when the dialog appears. With no resolvable accounts the dialog calls
 * onNoAccounts, shows a toast and dismisses itself.
 */
package app.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SimiRadioBox;

import app.camera.CallbackAdapter;
import app.camera.MultiCallbackAdapter;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AccountSyncDialog extends BaseDialogFragment {
    public static final int DEFAULT_POSITION = 0;
    /**
     * Must be set before onCreate runs: the buttons are only wired when it is non-null, and it
     * receives the empty-list notice.
     */
    public AccountSyncCallback callback;
    public ListView listView;
    /**
     * Null until onCreate finds at least one account, and cleared again in onDestroy.
     */
    public AccountAdapter adapter;

    /**
     * One list row: the account plus the label, icon resource id and package name of the app it is
     * shown under.
     */
    public static final class AccountInfo {
        public Account account;
        public String label;
        public int iconResId;
        public String packageName;
    }

    public static final class AccountAdapter extends BaseAdapter {
        /**
         * A weak reference, so the adapter does not keep the dialog reachable; getView reads the
         * activity through it.
         */
        public final WeakReference<AccountSyncDialog> dialogRef;
        public final int avatarSize;
        public final ArrayList<AccountInfo> accounts = new ArrayList<>();
        /**
         * Index of the checked row; -1 means none, which keeps the positive button disabled.
         */
        public int selectedPosition = -1;
        public AccountAdapter(AccountSyncDialog dialog, ArrayList<AccountInfo> accounts) {
            dialogRef = new WeakReference<>(dialog);
            // Icons are requested at this square pixel size.
            avatarSize = dialog.getResources().getDimensionPixelSize(R.dimen.list_item_leading_avatar_size);
            this.accounts.addAll(accounts);
        }

        @Override
        public final int getCount() {
            return accounts.size();
        }

        @Override
        public final Object getItem(int position) {
            // Out-of-range positions, including any position on an empty list, yield null instead
            // of throwing.
            if (position < 0 || position > accounts.size() - 1) return null;
            return accounts.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0; selection is tracked by position, not id.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            FragmentActivity activity = dialogRef.get().getActivity();

            AccountInfo accountInfo = accounts.get(position);

            AccountViewHolder vh;
            // A new row is inflated only when the list offers no recycled view; recycled rows
            // carry their holder as the tag set at the end of this method.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.dialog_listitem_img_2linetext_radiobox, null);

                TextView titleText = (TextView) convertView.findViewById(R.id.text1);
                TextView subtitleText = (TextView) convertView.findViewById(R.id.text2);
                SimiRadioBox radioBox = (SimiRadioBox) convertView.findViewById(R.id.radioBox);

                ImageView icon = (ImageView) convertView.findViewById(R.id.image);
                vh = new AccountViewHolder(convertView, icon, titleText, subtitleText, radioBox);

            } else
                vh = (AccountViewHolder) convertView.getTag();

            ImageView icon = vh.icon;
            SimiRadioBox radioBox = vh.radioBox;

            // Because rows are recycled, the check state is set on every bind, not only on new
            // rows.
            if (selectedPosition == position) {
                radioBox.setChecked(true);
            } else{
                radioBox.setChecked(false);
            }

            String label = accountInfo.label;
            vh.titleText.setText(label);
            // The subtitle shows the account name and is removed from layout when the name is
            // empty.
            if (!TextUtils.isEmpty(accountInfo.account.name)){
                vh.subtitleText.setText(accountInfo.account.name);
                vh.subtitleText.setVisibility(View.VISIBLE);
            } else {
                vh.subtitleText.setVisibility(View.GONE);
            }

            try {
                String packageName = accountInfo.packageName;
                // The owning package's context gives access to its resources, which name the
                // icon's type and entry; if the package cannot be opened, the catch hides the
                // icon.
                Context context = AppUtils.appContext.createPackageContext(packageName, 0);
                Resources resources = context.getResources();
                // Resource URI of the account app's icon
                Uri uri = new Uri.Builder()
                        .scheme("android.resource")
                        .authority(packageName)
                        .path(resources.getResourceTypeName(accountInfo.iconResId))
                        .path(resources.getResourceEntryName(accountInfo.iconResId))
                        .path(String.valueOf(accountInfo.iconResId))
                        .build();
                if (activity == null) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    // Glide loads the icon at avatarSize on both sides, falling back to the
                    // question drawable when the load fails.
                    BaseRequestOptions request = Glide.with(activity).load(uri);
                    ((RequestBuilder) ((RequestBuilder) request.override(avatarSize, avatarSize)).error(R.drawable.question)).into(icon);
                }

            } catch (Exception e) {
                // Any failure while building the icon URI or starting the load leaves the row
                // without an icon rather than failing the list.
                icon.setVisibility(View.GONE);
            }

            convertView.setTag(vh);
            return convertView;
        }
    }

    /**
     * Holds a row's child views so recycled rows skip the view lookups; it is kept as the row's
     * tag, not used with a RecyclerView.
     */
    public static final class AccountViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView titleText;
        public final TextView subtitleText;
        public final SimiRadioBox radioBox;
        public AccountViewHolder(View itemView, ImageView icon, TextView titleText, TextView subtitleText, SimiRadioBox radioBox) {
            super(itemView);
            this.icon = icon;
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.radioBox = radioBox;
            // A focusable child in a ListView row keeps the row from receiving item clicks, so the
            // radio box is made non-focusable and AccountItemClickListener handles the selection.
            radioBox.setFocusable(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleResId = R.string.choose_sync_account;

        // Both buttons are only configured when a callback exists.
        if (callback != null) {
            positiveListener = new MultiCallbackAdapter(22, this);
            positiveTextResId = android.R.string.cancel;
        }

        if(callback != null){
            setNegativeButton(android.R.string.ok, new CallbackAdapter(28, this), true);
        }

        Activity activity = getActivity();
        contentView = (ViewGroup) activity.getLayoutInflater()
                .inflate(R.layout.dialog_main_listview, null);
        listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AccountItemClickListener(this));

        ArrayList<AccountInfo> accountInfos = new ArrayList<>();

        // Every account on the device is read, whatever its type.
        Account[] accounts = AccountManager.get(AppUtils.appContext).getAccounts();
        PackageManager pm = AppUtils.appContext.getPackageManager();

        // Accounts whose app cannot be resolved are skipped
        for (int i=0; i < accounts.length; i++) {
            try {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.account = accounts[i];

                // Accounts of this one type are shown under a fixed package; any other account
                // type is used directly as the package name.
                if (accountInfo.account.type.equalsIgnoreCase("com.google"))
                    accountInfo.packageName = "com.google.android.googlequicksearchbox";
                else
                    accountInfo.packageName = accountInfo.account.type;

                // Throws when no app with that package is installed, which sends the loop to the
                // next account through the catch.
                ApplicationInfo ai =  pm.getApplicationInfo(accountInfo.packageName, 0);
                accountInfo.iconResId = ai.icon;
                CharSequence csLabel = ai.loadLabel(pm);
                accountInfo.label = (String) csLabel;
                accountInfos.add(accountInfo);
            } catch (Exception e) {
                continue;
            }
        }
        // An empty result closes the dialog right away, after the toast and the callback, so an
        // empty list is never shown.
        if(accountInfos.size() > 0) {
            adapter = new AccountAdapter(this, accountInfos);
            listView.setAdapter(adapter);
        } else {
            AppUtils.showShortToast(activity, getString(R.string.sync_no_account));
            if (callback != null)
                callback.onNoAccounts();
            dismissSafely();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Detaches the adapter before the field is dropped, so the list no longer refers to it.
        listView.setAdapter(null);
        if (adapter != null)
            adapter = null;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Sets the positive button's starting state: disabled without an adapter, otherwise
        // enabled only if a row is already selected.
        if (adapter == null) {
            setPositiveEnabled(false);
        } else {
            setPositiveEnabled(adapter.selectedPosition >= 0);
        }
    }

    /**
     * Implemented by the caller. One method receives the chosen account with the package its icon
     * and label came from; the other is called when no account could be listed.
     */
    public interface AccountSyncCallback {
        void onAccountSelected(Account account, String packageName);
        void onNoAccounts();
    }
}
