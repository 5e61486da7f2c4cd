/*
 * Lets the user build and reorder a list of icons shown as a single horizontal row, and choose how
 * often the shown icon changes. onCreate copies the icons from IconSettings into
 * DraggableIconAdapter, dropping source-type-4 entries whose file is missing. It wraps that
 * adapter in a RecyclerViewDragDropManager so a long press starts a drag, and sets up the
 * frequency row and the cancel and finish buttons. The adapter's items list is the shared state:
 * onActivityResult inserts picked icons into it, the broadcast receiver deletes removed ones, and
 * drag moves reorder it. updateFinishButton enables finish only while that list holds more than
 * one entry.
 */
package com.welsaro.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.color.MaterialColors;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;


import app.util.AppUtils;
import app.util.IconSettings;

import app.base.BaseDialogFragment;

import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;

import app.camera.ActionRunnable;

import app.ui.BaseActivity;
import app.ui.BoomMenuItemClickListener;
import app.ui.IntervalSelectListener;
import app.ui.ShortcutIconHelper;

import app.ui.input.ClockSevenClickListener;
import app.ui.input.SettingsClickListener;

import app.camera.DispatchCallback;

import dialog.DialogFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MultipleIconsSettingActivity extends BaseActivity
{
    public static final int UNUSED_INT = 0;
    public GridLayoutManager layoutManager;

    /**
     * Drag-drop wrapper returned by dragController around iconAdapter; it is the adapter the
     * RecyclerView actually holds, and onDestroy releases it with WrapperAdapterUtils.
     */
    public RecyclerView.Adapter wrappedAdapter;
    public RecyclerView recyclerView;
    /**
     * Interval between icon changes in milliseconds; updateFrequencyText resets any value other
     * than the six known ones (15 s, 30 s, 1 min, 1 h, 1 day, 1 week) to 60000.
     */
    public long changeDurationMs;
    public ViewGroup frequencyGroup;
    public BaseDialogFragment listDialog;
    /** The no-network dialog of the icon loads; set while it is shown, so only one appears. */
    public BaseDialogFragment frequencyDialog;
    /**
     * Filled in ascending duration order, so positions 0 to 5 line up with the indices
     * frequencyClickListener derives from changeDurationMs.
     */
    public final ArrayList<String> frequencyLabels = new ArrayList<>();
    public DraggableIconAdapter iconAdapter;
    public RecyclerViewDragDropManager dragController;

    /**
     * Removes the entry whose mKey equals the icon_key extra of a user-icon-removed local
     * broadcast; a missing extra yields -1, the same key the adapter uses for its add entry.
     */
    public final BroadcastReceiver iconRemovedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if ("com.welsaro.base.icon.IconInfo.action.NOTIFY_USER_ICON_REMOVED".equalsIgnoreCase(action)) {
                int iconKey = intent.getIntExtra("icon_key", -1);
                if (iconAdapter != null) {
                    boolean dirty = false;
                    // Stops at the first match, so only one entry is removed per broadcast even if
                    // the key appears more than once.
                    for (int i = 0; i < iconAdapter.items.size(); i++) {
                        IconInfo iconInfo = iconAdapter.items.get(i);
                        if (iconInfo.mKey == iconKey) {
                            iconAdapter.items.remove(i);
                            dirty = true;
                            break;
                        }
                    }
                    // Refreshes every cell rather than one slot because the 1-based numbers of all
                    // later items shift down by one.
                    if (dirty) {
                        iconAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public final String getScreenName() {
        return "MultipleIconsSettings";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1000 carries the picked icon under the extra shown; it is inserted at size -
            // 1 so the current last entry stays last. Example: with 3 entries, size is 3 and the
            // icon lands at index 2, pushing the old last entry to index 3. The list must hold at
            // least one entry here, since add(-1, ...) throws.
            case 1000:
                if (resultCode == RESULT_OK) {
                    IconInfo iconInfo = (IconInfo)data.getParcelableExtra("com.welsaro.floatingbuttonSelectedIcon");
                    if (iconInfo != null && iconAdapter != null) {
                        int size = iconAdapter.items.size();
                        iconAdapter.items.add(size - 1, iconInfo);
                        iconAdapter.notifyItemInserted(size - 1);
                        // Marks the list as changed, the same flag onMoveItem sets after a drag.
                        scrollBeforeExit = true;
                        // The handler is created on the main thread here, so the runnable runs
                        // there 200 ms later rather than immediately.
                        new Handler().postDelayed(new ActionRunnable(18, this), 200);
                        // A new entry can lift the count above one and so enable finish.
                        updateFinishButton();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view
        setContentView(R.layout.activity_multiple_icons_settings);

        // Set actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar takes the theme's colorSurface; the red value is only the fallback
            // when that attribute cannot be resolved.
            actionBar.setBackgroundDrawable(new ColorDrawable(MaterialColors.getColor(this, R.attr.colorSurface, 0xFFFF0000)));
        }

        // Each tip is prefixed with an asterisk, formatted with the device locale.
        String tips = String.format(Locale.getDefault(), "* %s", getString(R.string.multiple_icons_tip));
        TextView tipsTextView = findViewById(R.id.tips);
        tipsTextView.setText(tips);

        String tips2 = String.format(Locale.getDefault(), "* %s", getString(R.string.long_press_to_change_order));
        TextView tips2TextView = findViewById(R.id.tips2);
        tips2TextView.setText(tips2);

        recyclerView = findViewById(R.id.recycler_view);
        // Span count 1, orientation 0 (horizontal) and no reversal lay the icons out as one
        // scrolling row.
        layoutManager = new GridLayoutManager(this, 1, 0, false);

        // Drags begin only after a 750 ms long press, never on plain movement, and the lifted item
        // is drawn at 80% alpha, 130% scale and tilted 15 degrees over the shadow drawable.
        dragController = new RecyclerViewDragDropManager();
        dragController.setDraggingItemShadowDrawable((NinePatchDrawable)ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));
        dragController.setInitiateOnLongPress(true);
        dragController.setInitiateOnMove(false);
        dragController.setLongPressTimeout(750);
        dragController.setDragStartItemAnimationDuration(250);
        dragController.setDraggingItemAlpha(0.8f);
        dragController.setDraggingItemScale(1.3f);
        dragController.setDraggingItemRotation(15f);

        // Builds a separate list, so this filtering does not modify the list returned by
        // IconSettings.
        ArrayList<IconInfo> iconInfoList = IconSettings.getInstance().getIcons();
        ArrayList<IconInfo> newIconInfoList = new ArrayList<>();
        for (int i = 0; i < iconInfoList.size(); i++) {
            IconInfo iconInfo = iconInfoList.get(i);
            // Icons backed by a local file are skipped when the file is gone
            if (iconInfo.mSourceType == 4) {
                String path = AppUtils.getUserIconPath(MultipleIconsSettingActivity.this, iconInfo.mKey);
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
            }
            newIconInfoList.add(iconInfo);
        }

        // The adapter copies the filtered list into its own items, which from here on is the list
        // every change acts on.
        iconAdapter = new DraggableIconAdapter(MultipleIconsSettingActivity.this, newIconInfoList);
        wrappedAdapter = dragController.createWrappedAdapter(iconAdapter);

        DraggableItemAnimator animator = new DraggableItemAnimator();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setItemAnimator(animator);

        // Hooks the drag manager's touch handling onto the list after its layout manager, adapter
        // and animator are set.
        dragController.attachRecyclerView(recyclerView);

        // Finish starts disabled unless the loaded list already has more than one entry.
        updateFinishButton();

        // ---------------------------------------------------------------------------------------
        // Change frequency

        frequencyLabels.add(getString(R.string.frequency_x_seconds, 15));
        frequencyLabels.add(getString(R.string.frequency_x_seconds, 30));
        frequencyLabels.add(getString(R.string.frequency_1minute));
        frequencyLabels.add(getString(R.string.frequency_1hour));
        frequencyLabels.add(getString(R.string.frequency_1day));
        frequencyLabels.add(getString(R.string.frequency_1week));

        // A missing preference defaults to one minute; updateFrequencyText below also normalizes
        // unknown stored values.
        changeDurationMs = IconSettings.getInstance().prefs.getLong("IconChangeDuration", 60 * 1000L);

        frequencyGroup = findViewById(R.id.frequency_group);

        // The row layout's icon is hidden because the frequency row shows only a label, a value
        // and a button.
        View itemIcon = frequencyGroup.findViewById(R.id.icon);
        itemIcon.setVisibility(View.GONE);

        Button actionButton = frequencyGroup.findViewById(R.id.action_button);
        actionButton.setOnClickListener(frequencyClickListener);

        TextView actionLabel = frequencyGroup.findViewById(R.id.action_label);
        actionLabel.setText(R.string.frequency_icon_change);

        // Must run after frequencyGroup is assigned, since it looks up the name view inside it.
        updateFrequencyText();

        // ---------------------------------------------------------------------------------------

        View cancelBtn = findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new SettingsClickListener(10, this));

        View finishBtn = findViewById(R.id.finish);
        finishBtn.setOnClickListener(new ClockSevenClickListener(7, this));

        // ---------------------------------------------------------------------------------------

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welsaro.base.icon.IconInfo.action.NOTIFY_USER_ICON_REMOVED");
        // Registered with the local broadcast manager, so only in-process broadcasts reach the
        // receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                iconRemovedReceiver,
                filter);

        // ---------------------------------------------------------------------------------------

        setResult(RESULT_CANCELED);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the receiver cannot fire into a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(iconRemovedReceiver);

        // The drag manager is released before the view drops its adapter, and the wrapper chain is
        // released last; each field is nulled so a repeated call skips it.
        if (dragController != null) {
            dragController.release();
            dragController = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
    }

    /**
     * Maps changeDurationMs to its label. Any other value, for example 45000, is replaced by 60000
     * and shown as one minute, so the field always ends on one of the six durations; only the
     * field changes, not the stored preference.
     */
    public final void updateFrequencyText() {
        TextView tx = frequencyGroup.findViewById(R.id.name);

        if (15000L == changeDurationMs) {
            tx.setText(getString(R.string.frequency_x_seconds, 15));
        } else if (30000L == changeDurationMs) {
            tx.setText(getString(R.string.frequency_x_seconds, 30));
        } else if (60000L == changeDurationMs) {
            tx.setText(R.string.frequency_1minute);
        } else if (3600000L == changeDurationMs) {
            tx.setText(R.string.frequency_1hour);
        } else if (86400000L == changeDurationMs) {
            tx.setText(R.string.frequency_1day);
        } else if (604800000L == changeDurationMs) {
            tx.setText(R.string.frequency_1week);
        } else {
            changeDurationMs = 60*1000L;
            tx.setText(R.string.frequency_1minute);
        }
    }

    /**
     * Finds the index of the current duration to preselect in the list dialog; any value outside
     * the six leaves the index at 0, the 15-second entry.
     */
    public final View.OnClickListener frequencyClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int index = 0;

            if (15000L == changeDurationMs) {
                index = 0;
            } else if (30000L == changeDurationMs) {
                index = 1;
            } else if (60000L == changeDurationMs) {
                index = 2;
            } else if (3600000L == changeDurationMs) {
                index = 3;
            } else if (86400000L == changeDurationMs) {
                index = 4;
            } else if (604800000L == changeDurationMs) {
                index = 5;
            }

            // Copied into an array in the same order as the indices above, so the preselected
            // index points at the matching label.
            String[] labels = frequencyLabels.toArray(new String[0]);

            BaseDialogFragment newFragment;

            newFragment = DialogFactory.createDialog(true);

            // IntervalSelectListener receives this activity and the preselected index and handles
            // the user's choice; the positive button is labelled close.
            newFragment.setItems(labels, index, new IntervalSelectListener(MultipleIconsSettingActivity.this, index));
            newFragment.titleResId = R.string.frequency_icon_change;
            newFragment.positiveListener = new DispatchCallback(11);
            newFragment.positiveTextResId = R.string.dlg_nv_btn_close;
            newFragment.showSafely(getSupportFragmentManager(), "language list");
        }
    };

    /**
     * Adapter for the selected icons, reorderable by dragging.
     */
    public static final class DraggableIconAdapter extends RecyclerView.Adapter<DraggableIconAdapter.IconViewHolder> implements DraggableItemAdapter<DraggableIconAdapter.IconViewHolder>
    {
        /**
         * Holds the views of one cell; addView is shown only for the key -1 entry, while icon,
         * number and delete are shown only for real icons.
         */
        public static final class IconViewHolder extends AbstractDraggableItemViewHolder
        {
            public final View addView;
            public final ImageView background;
            public final View deleteView;
            public final ImageView icon;
            public final RelativeLayout container;
            public final TextView numberText;

            public IconViewHolder(View view) {
                super(view);
                container = (RelativeLayout)view.findViewById(R.id.container);
                icon = (ImageView)view.findViewById(R.id.icon);
                numberText = (TextView)view.findViewById(R.id.number_text);
                deleteView = view.findViewById(R.id.delete);
                addView = view.findViewById(R.id.add);
                background = (ImageView)view.findViewById(R.id.background);
            }
        }

        /**
         * Backing list that the activity also edits directly when icons are inserted or removed;
         * indices here are adapter positions.
         */
        public final ArrayList<IconInfo> items = new ArrayList<>();
        /**
         * Weak so the adapter does not keep the activity alive; binding skips the cell content
         * once the activity is gone.
         */
        public final WeakReference<MultipleIconsSettingActivity> activityRef;
        public final int iconSize;

        public DraggableIconAdapter(MultipleIconsSettingActivity activity, ArrayList<IconInfo> items) {
            activityRef = new WeakReference<>(activity);
            this.items.clear();
            this.items.addAll(items);

            // Pixel size every loaded icon is scaled to, used for both width and height.
            iconSize = activity.getResources().getDimensionPixelSize(R.dimen.gridview_item_width);

            // Stable ids from getItemId let the drag manager follow the moving item across
            // rebinds.
            setHasStableIds(true);
        }

        @Override
        public final IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.griditem_draggable_icon_list, parent, false);
            return new IconViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(final IconViewHolder holder, final int position) {
            final MultipleIconsSettingActivity activity = activityRef.get();
            if (activity != null) {
                IconInfo iconInfo = null;
                try {
                    iconInfo = items.get(position);
                } catch (Exception e) {
                    // an invalid position leaves iconInfo null
                }

                if (iconInfo != null) {
                    ImageView imageView = holder.icon;
                    View deleteView = holder.deleteView;
                    View addView = holder.addView;
                    TextView numberText = holder.numberText;

                    // Key -1 marks the add entry, which shows only the add view with no image,
                    // number or delete control.
                    if (iconInfo.mKey == -1) {
                        deleteView.setVisibility(View.GONE);
                        numberText.setVisibility(View.INVISIBLE);
                        imageView.setVisibility(View.INVISIBLE);
                        addView.setVisibility(View.VISIBLE);
                    } else if (iconInfo.mSourceType == 5) {
                        // Icon loaded from its remote path
                        deleteView.setVisibility(View.VISIBLE);
                        numberText.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.VISIBLE);
                        addView.setVisibility(View.GONE);

                        // Each bind starts a fresh animated placeholder, shown until the remote
                        // image arrives; IconLoadCallback gets the adapter, position and holder.
                        AnimationDrawable loadingDraw = (AnimationDrawable)ContextCompat.getDrawable(activity, R.drawable.downloading);
                        loadingDraw.start();

                        ImageLoadBuilder requestBuilder = ShortcutIconHelper.getInstance().getRequestBuilder();
                        requestBuilder.url = iconInfo.mFirebasePath;
                        requestBuilder.placeholder = loadingDraw;
                        requestBuilder.width = iconSize;
                        requestBuilder.height = iconSize;
                        requestBuilder.listener = new IconLoadCallback(this, position, holder);
                        StorageImageLoader imageLoader = requestBuilder.build();
                        // build can return null, in which case nothing is loaded and the image
                        // view keeps whatever it last showed.
                        if (imageLoader != null) {
                            imageLoader.load(activity);
                        }
                    } else if (iconInfo.mSourceType == 1) {
                        // Icon from a bundled resource
                        deleteView.setVisibility(View.VISIBLE);
                        numberText.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.VISIBLE);
                        addView.setVisibility(View.GONE);

                        AnimationDrawable loadingDraw = (AnimationDrawable)ContextCompat.getDrawable(activity, R.drawable.downloading);
                        loadingDraw.start();

                        // Animatable resource icons play in a loop from frames built by
                        // ShortcutIconHelper; when those frames cannot be built the static
                        // resource is loaded through Glide instead.
                        if (iconInfo.mIsAnimatable) {
                            AnimationDrawable ad = ShortcutIconHelper.createAnimationDrawable(activity, iconInfo);
                            if (ad != null) {
                                ad.setOneShot(false);
                                imageView.setImageDrawable(ad);
                                ad.start();
                            } else {
                                Glide.with(activity)
                                        .load(iconInfo.getIconResId())
                                        .override(iconSize, iconSize)
                                        .placeholder(loadingDraw)
                                        .into(imageView);
                                loadingDraw.start();
                            }
                        } else {
                            Glide.with(activity)
                                    .load(iconInfo.getIconResId())
                                    .override(iconSize, iconSize)
                                    .placeholder(loadingDraw)
                                    .into(imageView);
                            loadingDraw.start();
                        }
                    } else if (iconInfo.mSourceType == 4) {
                        // Icon from a local file
                        deleteView.setVisibility(View.VISIBLE);
                        numberText.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.VISIBLE);
                        addView.setVisibility(View.GONE);

                        AnimationDrawable loadingDraw = (AnimationDrawable)ContextCompat.getDrawable(activity, R.drawable.downloading);
                        loadingDraw.start();

                        final String path = AppUtils.getUserIconPath(activity, iconInfo.mKey);
                        // A missing or unreadable file falls back to the question drawable as the
                        // error image.
                        Glide.with(activity)
                                .load(new File(path))
                                .override(iconSize, iconSize)
                                .placeholder(loadingDraw)
                                .error(R.drawable.question)
                                .into(imageView);
                        loadingDraw.start();
                    }

                    // Numbers are 1-based, so position 0 shows 1; this is why moves and removals
                    // refresh every cell.
                    numberText.setText(String.valueOf(position + 1));

                    // Transparent background
                    int iconResId = iconInfo.getKey();
                    ImageView background = holder.background;
                    if (iconResId == 92) {
                        background.setImageResource(R.drawable.alpha_background);
                    } else {
                        background.setImageDrawable(null);
                    }
                }
            }

            // Set on every bind, even when the activity is gone, with the position, this adapter
            // and the holder passed to the listener.
            BoomMenuItemClickListener clickListener = new BoomMenuItemClickListener(position, 1, this, holder);
            holder.container.setOnClickListener(clickListener);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * Returning the position makes each position its own view type, so a holder is reused only
         * for the same position.
         */
        @Override
        public final int getItemViewType(int position) {
            return position;
        }

        /**
         * The id is the entry's hashCode, so it travels with the object when the entry changes
         * position.
         */
        @Override
        public final long getItemId(int position) {
            return this.items.get(position).hashCode();
        }

        /**
         * The drag range spans every position, from 0 to the last entry.
         */
        @Override
        public final ItemDraggableRange onGetItemDraggableRange(IconViewHolder holder, int position) {
            return new ItemDraggableRange(0, items.size() - 1);
        }

        /**
         * Only entries with a positive key can be picked up; the add entry (-1) and any key of 0
         * or below cannot start a drag.
         */
        @Override
        public final boolean onCheckCanStartDrag(IconViewHolder holder, int position, int x, int y) {
            return items.get(position).mKey > 0;
        }

        /**
         * A drop onto the entry with key -1 is refused, so that entry stays where it is.
         */
        @Override
        public final boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            return items.get(dropPosition).mKey != -1;
        }

        /**
         * Removes at the old index and reinserts at the new one; moving 0 to 2 in [A, B, C, +]
         * gives [B, C, A, +]. The activity is then flagged as changed.
         */
        @Override
        public final void onMoveItem(int fromPosition, int toPosition) {
            items.add(toPosition, items.remove(fromPosition));

            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.scrollBeforeExit = true;
            }
        }

        @Override
        public final void onItemDragStarted(int position) {

        }

        /**
         * Rebinds every cell after the drop so the 1-based numbers match the new order.
         */
        @Override
        public final void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            notifyDataSetChanged();
        }
    }

    /**
     * A list of 0 or 1 entries disables finish; 2 or more enable it. Does nothing before the
     * adapter exists.
     */
    public final void updateFinishButton() {
        if (iconAdapter == null) {
            return;
        }

        if (iconAdapter.items.size() <= 1) {
            findViewById(R.id.finish).setEnabled(false);
        } else {
            findViewById(R.id.finish).setEnabled(true);
        }
    }
}
