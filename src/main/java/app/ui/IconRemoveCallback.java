/*
 * Runs when the user confirms removing a user icon. It deletes the file stored for the icon's key,
 * drops that key from the saved icon set, posts a deferred task for this list position to the
 * fragment, and sends a local broadcast that carries the removed key.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welsaro.base.icon.IconInfo;

import app.base.BaseDialogFragment;
import broadcast.LocalBroadcastHelper;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public final class IconRemoveCallback implements BaseDialogFragment.PositiveListener {
    public final IconPickerActivity.IconCategoryFragment.IconCallback callbackOwner;
    public final IconInfo iconInfo;
    public final int position;

    public IconRemoveCallback(final IconPickerActivity.IconCategoryFragment.IconCallback callbackOwner, final int position, final IconInfo icon) {
        this.callbackOwner = callbackOwner;
        this.position = position;
        this.iconInfo = icon;
    }

    /**
     * When no user icon path exists for the key, nothing is deleted, updated or broadcast.
     */
    @Override
    public final void onPositive() {
        IconPickerActivity.IconCategoryFragment.IconCallback task = this.callbackOwner;
        IconPickerActivity.IconCategoryFragment iconLoader = task.fragment;
        Context context = AppUtils.appContext;
        IconInfo icon = this.iconInfo;
        String iconPath = AppUtils.getUserIconPath(context, icon.mKey);
        if (!TextUtils.isEmpty(iconPath)) {
            File file = new File(iconPath);
            try {
                // A SecurityException is swallowed and a false return is ignored, so the set
                // update and the broadcast still run even if the file remains.
                file.delete();
            } catch (SecurityException ignored) {
            }
            icon = icon.clone();
            ArrayList<Integer> iconSet = AppUtils.getIconSet();
            // Boxing with Integer.valueOf makes remove drop the matching key value rather than the
            // element at that index.
            iconSet.remove(Integer.valueOf(icon.mKey));
            AppUtils.saveIconSet(iconSet);
            // new Handler() binds to the calling thread's looper, so the task runs only after this
            // callback has returned.
            new Handler().post(new DeferredTask(this.position, iconLoader, 0));
            Intent intent = new Intent("com.welsaro.base.icon.IconInfo.action.NOTIFY_USER_ICON_REMOVED");
            intent.putExtra("icon_key", icon.mKey);
            LocalBroadcastHelper instance = LocalBroadcastHelper.getInstance(AppUtils.appContext);
            instance.sendBroadcast(intent);
        }
    }
}
