/*
 * Feeds a RecyclerView grid of IconInfo entries, one griditem layout per entry. The row count is
 * kept in itemCount, and only refreshItems copies it from the icons list, so a new list appears
 * once refreshItems runs. onBindViewHolder picks how to draw each entry from its mSourceType: a
 * remote path through ImageLoadBuilder, bundled resources through Glide or directly, a user file,
 * or fixed previews for clock, battery and other kinds. After that it sets the key-92 background
 * and the new-badge visibility. The activity is held weakly; when it is gone, or the position has
 * no entry, the row is blanked and made unclickable.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import app.ui.input.SettingsClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public final class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held weakly so the adapter does not keep the activity alive; each bind checks whether it is
     * still there.
     */
    public final WeakReference<Activity> activityRef;
    public final LayoutInflater inflater;
    /**
     * Pixel size of the gridview_item_width dimension, used as both width and height of every
     * image request.
     */
    public final int iconSize;
    /**
     * Value 4 lets animatable resource icons play as looping animations.
     */
    public final int mode;
    /**
     * Value 4 makes each row's description view visible.
     */
    public final int type;
    /**
     * What getItemCount reports; it starts at 0 and changes only in refreshItems, even if icons is
     * replaced.
     */
    public int itemCount;

    /**
     * May be null; getItem then returns null for every position.
     */
    public List<IconInfo> icons;
    public OnIconSelectedListener listener = null;

    public IconAdapter(FragmentActivity activity, int mode, int type) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = activity.getLayoutInflater();

        this.mode = mode;
        this.type = type;

        iconSize = activity.getResources().getDimensionPixelSize(
                R.dimen.gridview_item_width);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, as RecyclerView attaches the row itself.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.griditem, parent, false);
        ImageView iconView = layout.findViewById(R.id.image);
        ImageView bgView = layout.findViewById(R.id.background);
        TextView badgeView = layout.findViewById(R.id.badge);
        ImageView deleteView = layout.findViewById(R.id.delete);

        TextView descriptionView = layout.findViewById(R.id.description);
        if (type == 4) {
            descriptionView.setVisibility(View.VISIBLE);
        }

        ItemViewHolder holder = new ItemViewHolder(layout, iconView, bgView, badgeView, deleteView, descriptionView);
        // The holder is set as the tag of both the row and its delete view, so a listener given
        // either view can look it up.
        layout.setTag(holder);

        deleteView.setTag(holder);
        deleteView.setOnClickListener(new SettingsClickListener(8, this));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Records the position this holder now shows.
        holder.selectedPosition = position;

        final ImageView iconView = holder.iconView;
        final ImageView arrowView = holder.arrowView;

        final View v = holder.itemView;
        // Null once the activity has been collected, which sends the row to the blanking branch
        // below.
        Activity activity = activityRef.get();
        IconInfo iconInfo = getItem(position);
        if (iconInfo != null && activity != null) {
            v.setOnClickListener(new ActionClickListener7(6, this));
            // A new progress animation is created per bind; the cast requires the downloading
            // drawable to be an animation list.
            final AnimationDrawable progressDrawable = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.downloading);
            final int sourceType = iconInfo.mSourceType;
            final int requestIconSize = iconSize;
            // Source type 5 loads from mFirebasePath with the progress placeholder, and an
            // ImageLoadTarget bound to this position and holder receives the result; if build
            // returns null nothing is loaded.
            if (sourceType == 5) {
                progressDrawable.start();
                // use FIREBASE URL
                ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
                builder.url = iconInfo.mFirebasePath;

                builder.placeholder = progressDrawable;
                builder.width = requestIconSize;
                builder.height = requestIconSize;
                builder.listener = new ImageLoadTarget(this, position, holder);
                StorageImageLoader loader = builder.build();
                if (loader != null) {
                    loader.load(activity);
                }
                arrowView.setVisibility(View.GONE);
            } else if (sourceType == 6 || sourceType == 10) {
                iconView.setImageResource(iconInfo.getIconResId());
                arrowView.setVisibility(View.GONE);
            } else {
                final TextView descriptionView = holder.subtitleView;
                if (sourceType == 1 || sourceType == 3) {
                    // Plays the icon's frames in a loop only in mode 4 for animatable icons; if no
                    // animation can be built, it falls back to the same Glide load as a static
                    // icon.
                    if (mode == 4 && iconInfo.mIsAnimatable) {
                        AnimationDrawable animationDrawable = ShortcutIconHelper.createAnimationDrawable(activity, iconInfo);
                        if (animationDrawable != null) {
                            animationDrawable.setOneShot(false);
                            iconView.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        } else {
                            ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(activity)
                                    .load(iconInfo.getIconResId()).override(requestIconSize, requestIconSize))
                                    .placeholder(progressDrawable)).into(iconView);
                            progressDrawable.start();
                        }
                    } else {
                        ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(activity)
                                .load(iconInfo.getIconResId()).override(requestIconSize, requestIconSize))
                                .placeholder(progressDrawable)).into(iconView);
                        progressDrawable.start();
                    }
                    arrowView.setVisibility(View.GONE);
                    // Type 3 shares type 1's drawing and adds the weather description.
                    if (iconInfo.mSourceType == 3) {
                        descriptionView.setText(R.string.icon_description_weather);
                    }
                } else {
                    if (sourceType == 4) {
                        // Type 4 is a user file located from the icon key; a failed load shows the
                        // question drawable, and the row alone shows a clickable delete marker.
                        final String filePath = AppUtils.getUserIconPath(activity, iconInfo.mKey);
                        ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(activity)
                                .load(new File(filePath)).override(requestIconSize, requestIconSize))
                                .placeholder(progressDrawable)).error(R.drawable.question)).into(iconView);
                        progressDrawable.start();
                        arrowView.setVisibility(View.VISIBLE);
                        arrowView.setImageResource(R.drawable.delete);
                        arrowView.setClickable(true);
                    } else if (sourceType == 2) {
                        ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(activity)
                                .load(iconInfo.getIconResId()).override(requestIconSize, requestIconSize))
                                .placeholder(progressDrawable)).into(iconView);
                        progressDrawable.start();
                        // Type 2 shows the gallery image with a non-clickable add marker.
                        iconView.setImageResource(R.drawable.gallery);
                        arrowView.setVisibility(View.VISIBLE);
                        arrowView.setImageResource(R.drawable.add);
                        arrowView.setClickable(false);
                    } else if (sourceType == 9) {
                        ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(activity)
                                .load(iconInfo.getIconResId()).override(requestIconSize, requestIconSize))
                                .placeholder(progressDrawable)).into(iconView);
                        progressDrawable.start();
                        iconView.setImageResource(R.drawable.ic_multiple_icons);
                        arrowView.setVisibility(View.GONE);
                        descriptionView.setText(R.string.icon_description_multiple_icons);
                    } else if (sourceType == 8) {
                        // clock
                        int resId = iconInfo.getIconResId();
                        // The preview follows the stored clock theme, which defaults to 6: themes
                        // 1, 2 and 5 to 9 map to their preview, while any other value, for example
                        // 3, keeps the icon's own resource.
                        long theme = AppSettings.getInstance().prefs.getLong("FBClockTheme", 6L);
                        if (theme == 1L) {
                            resId = R.drawable.ic_clock_2_preview;
                        } else if (theme == 2L) {
                            resId = R.drawable.ic_clock_3_preview;
                        } else if (theme == 5L) {
                            resId = R.drawable.ic_clock_5_preview;
                        } else if (theme == 6L) {
                            resId = R.drawable.ic_clock_6_preview;
                        } else if (theme == 7L) {
                            resId = R.drawable.ic_clock_7_preview;
                        } else if (theme == 8L) {
                            resId = R.drawable.ic_clock_8_preview;
                        } else if (theme == 9L) {
                            resId = R.drawable.ic_clock_9_preview;
                        }

                        iconView.setImageResource(resId);
                        arrowView.setVisibility(View.GONE);
                        descriptionView.setText(R.string.icon_description_clock);
                    } else if (sourceType == 11) {
                        iconView.setImageResource(R.drawable.ic_battery_status_default);
                        arrowView.setVisibility(View.GONE);
                        descriptionView.setText(R.string.icon_description_battery);
                    } else if (sourceType == 7) {
                        // Type 7 shows a running preview animation from the application context,
                        // with a non-clickable add marker.
                        AnimationDrawable addDrawable = (AnimationDrawable) ContextCompat.getDrawable(AppUtils.appContext, R.drawable.circle_icon_preview);
                        iconView.setImageDrawable(addDrawable);
                        addDrawable.start();
                        arrowView.setVisibility(View.VISIBLE);
                        arrowView.setImageResource(R.drawable.add);
                        arrowView.setClickable(false);
                    } else {
                        // Any unlisted type is drawn empty and loses its click listener, so the
                        // row does nothing.
                        iconView.setImageDrawable(null);
                        arrowView.setVisibility(View.GONE);
                        v.setOnClickListener(null);
                    }
                }
            }

            int key = iconInfo.getKey();
            ImageView background = holder.badgeView;
            // Only key 92 gets the alpha background; every other key clears it so a recycled row
            // does not keep it.
            boolean isTransparent = (key == 92);
            if (isTransparent) {
                background.setImageResource(R.drawable.alpha_background);
            } else {
                background.setImageDrawable(null);
            }

            // The new marker is shown only for entries flagged mIsNew and hidden otherwise, again
            // covering recycled rows.
            final int newIconTextVisibility = iconInfo.mIsNew ? View.VISIBLE : View.GONE;
            holder.titleView.setVisibility(newIconTextVisibility);
        } else {
            iconView.setImageDrawable(null);
            arrowView.setVisibility(View.GONE);
            v.setOnClickListener(null);
        }

        // Applied on every bind, whichever branch ran.
        iconView.setBackgroundResource(R.drawable.transparent);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position itself as the id.
        return i;
    }

    /**
     * Returns null for a null list or an out-of-range position; for example, with 5 icons,
     * position 5 or -1 gives null.
     */
    public IconInfo getItem(int position) {
        IconInfo info = null;
        if (icons != null) {
            if (position >= 0 && position < icons.size()) {
                info = icons.get(position);
            }
        }
        return info;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Takes the row count from the list again, after an entry was removed, and redraws the rows.
     */
    public final void refreshItems() {
        // A null list gives 0 rows; notifyDataSetChanged then rebinds every visible row.
        itemCount = icons != null ? icons.size() : 0;
        notifyDataSetChanged();
    }

    public interface OnIconSelectedListener {
    }
}
