/*
 * Dialog for setting how long a floating button waits before idling and how translucent it then
 * becomes, with a preview of the icon. show4 packs the initial time, alpha, icon and mode into
 * fragment arguments and shows the dialog; onCreate reads them back, builds the two sliders and
 * sizes the preview from the icon's source type and scale. The two slider listeners are created
 * with the fragment and hold a reference to it, and in edit mode onDestroy hands the final alpha
 * and time to the listener.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.base.BaseDialogFragment;
import androidx.core.content.ContextCompat;
import app.camera.CallbackAdapter;
import app.camera.MultiCallbackAdapter;
import app.camera.MultiTaskCallback;
import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import app.base.ItemClickListener;
import app.slider.SliderLabelFormatter;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.slider.Slider;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import java.io.File;
import java.util.Locale;

public class IdleModeSettingDialog extends BaseDialogFragment {

    public TextView idleAlphaValue;
    public OnIdleSettingListener listener;
    /**
     * Idle delay in milliseconds; 5000 is also the fallback read from the arguments and is shown
     * as 5 seconds.
     */
    public long idleTimeMillis = 5000;
    /**
     * Idle opacity as a percentage, shown as "25%" by default and multiplied into the icon's own
     * alpha for the preview.
     */
    public int alpha = 25;
    public TextView idleTimeValue;
    public View dialogView;
    public IconInfo iconInfo;
    /**
     * When true the dialog has a single close button and reports its values on destroy; when false
     * it offers cancel and enable buttons.
     */
    public boolean editMode;
    public ImageView previewImage;
    public static final int ZERO_VALUE = 0;

    public static void show4(final FragmentManager fragmentManager, final long idleTimeMillis, final int alpha, final OnIdleSettingListener listener,
                             final IconInfo iconInfo,
                             final boolean isEditMode) {
        // A null manager returns before the dialog is created, so the listener is never attached.
        if (fragmentManager == null) {
            return;
        }

        final IdleModeSettingDialog f = new IdleModeSettingDialog();
        final Bundle args = new Bundle();
        args.putLong("time",
                idleTimeMillis);
        args.putInt("alpha", alpha);
        args.putParcelable("iconInfo", iconInfo);
        args.putBoolean("editMode", isEditMode);
        f.setArguments(args);
        f.showSafely(fragmentManager, "FloatingButtonIdeModeSettingDialogFragment");

        // The listener is not put in the arguments bundle; it lives only in this field of this
        // instance.
        f.listener = listener;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            alpha = bundle.getInt("alpha", 25);
            idleTimeMillis = bundle.getLong("time", 5000);
            iconInfo = bundle.getParcelable("iconInfo");
            editMode = bundle.getBoolean("editMode");
        } else {
            // Without arguments there is nothing to edit, so the dialog closes and skips building
            // its view, leaving the fields at their defaults.
            dismissSafely();
            return;
        }

        // Built in onCreate, so getActivity must be non-null here; the title and content view
        // reach the base dialog through its fields.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_floating_button_idle_mode, null);
        idleTimeValue = dialogView.findViewById(R.id.idle_time_value);
        idleAlphaValue = dialogView.findViewById(R.id.idle_alpha_value);
        titleResId = R.string.floating_button_idle_translucent;
        contentView = dialogView;

        // Edit mode shows one close button; otherwise the positive slot becomes cancel and a
        // separate enable button is added through setNegativeButton.
        if (editMode) {
            positiveTextResId = R.string.dlg_nv_btn_close;
            positiveListener = new MultiTaskCallback(10, this);
        } else {
            positiveTextResId = android.R.string.cancel;
            positiveListener = new ItemClickListener(14, this);
            setNegativeButton(R.string.action_enable, new MultiCallbackAdapter(12, this), true);
        }

        // Integer division drops the remainder: 5000 ms and 5999 ms both give 5, and the plural
        // string is picked from that count.
        int seconds = (int) (idleTimeMillis / 1000);


        final Resources resources = getResources();
        final String secondsMsg = resources.getQuantityString(R.plurals.duration_seconds, seconds, seconds);
        idleTimeValue.setText(secondsMsg);
        // %s%% prints the value followed by a literal percent sign, so 25 becomes "25%".
        idleAlphaValue.setText(String.format(Locale.getDefault(), "%s%%", alpha));

        final Slider mIdleTimeSeekBar = dialogView.findViewById(R.id.idle_time_seek_bar);
        // The slider works in whole seconds, matching the label above it.
        mIdleTimeSeekBar.setValue((int) (idleTimeMillis / 1000));
        mIdleTimeSeekBar.addOnChangeListener(timeChangeListener);
        mIdleTimeSeekBar.setLabelFormatter(new CallbackAdapter(18, this));

        final Slider mIdleAlphaSeekBar = dialogView.findViewById(R.id.idle_alpha_seek_bar);
        mIdleAlphaSeekBar.setValue(alpha);
        mIdleAlphaSeekBar.addOnChangeListener(alphaChangeListener);
        mIdleAlphaSeekBar.setLabelFormatter(new SliderLabelFormatter(9));

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            previewImage = dialogView.findViewById(R.id.preview_floating_button);
            // Source type 5 loads mFirebasePath through the provider's loader with a running
            // loading animation as placeholder; type 4 loads the user's file from disk, falling
            // back to the question drawable; any other type uses the bundled resource id.
            if (iconInfo.mSourceType == 5) {
                final AnimationDrawable placeHolderDrawable = (AnimationDrawable) ContextCompat.getDrawable(activity,
                        R.drawable.loading);
                placeHolderDrawable.start();

                ImageLoadBuilder requestBuilder = ShortcutIconHelper.getInstance().getRequestBuilder();
                requestBuilder.url = iconInfo.mFirebasePath;
                requestBuilder.placeholder = placeHolderDrawable;
                requestBuilder.imageView = previewImage;
                StorageImageLoader imageLoader = requestBuilder.build();

                // build may return null, in which case this branch loads no image into the
                // preview.
                if (imageLoader != null) {
                    imageLoader.load(activity);
                }
            } else if (iconInfo.mSourceType == 4) {
                final String iconPath = AppUtils.getUserIconPath(activity, iconInfo.mKey);
                final File imgFile = new File(iconPath);
                Glide
                        .with(activity)
                        .load(imgFile)
                        .error(R.drawable.question)
                        .into(previewImage);
            } else {
                previewImage.setImageResource(iconInfo.getIconResId());
            }

            // The dialog percentage scales the icon's own alpha: with alpha 25 and mAlpha 152,
            // 0.25 × 152 = 38 is applied.
            previewImage.setImageAlpha((int) (alpha / 100f * iconInfo.mAlpha));

            final int iconResizeSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size
            );

            int width;
            int height;
            // Type 6 takes its width from the scale and its height from the drawable's aspect
            // ratio; e.g. with a 48 px icon size and mScale 50, width is 24, and a 100×200
            // drawable gives height 48.
            if (iconInfo.mSourceType == 6) {
                width = (int) (iconResizeSize * iconInfo.mScale / 100f);
                final Drawable previewDrawable =
                        ContextCompat.getDrawable(activity, iconInfo
                                .getIconResId());
                if (previewDrawable == null) {
                    height = (int) (iconResizeSize * iconInfo.mScale / 100f);
                } else {
                    height = (int) ((float) width * previewDrawable.getIntrinsicHeight() / previewDrawable.getIntrinsicWidth());
                }

                // Padding centres a smaller drawable inside the launcher-size box: in the example,
                // (48 − 24) / 2 = 12 px left and right, and 0 top and bottom.
                final int paddingPxWidth = width > iconResizeSize ? 0 : (iconResizeSize - width) / 2;
                final int paddingPxHeight = height > iconResizeSize ? 0 : (iconResizeSize - height) / 2;

                previewImage.setPadding(paddingPxWidth, paddingPxHeight, paddingPxWidth, paddingPxHeight);

                // The view is never smaller than the launcher icon size
                width = Math.max(width, iconResizeSize);
                height = Math.max(height, iconResizeSize);
            } else if (iconInfo.mSourceType == 10) {
                // Type 10 is the mirror case: height comes from the scale and width from the
                // aspect ratio, with the same centring padding and minimum size.
                height = (int) (iconResizeSize * iconInfo.mScale / 100f);
                final Drawable previewDrawable =
                        ContextCompat.getDrawable(activity, iconInfo
                                .getIconResId());
                if (previewDrawable == null) {
                    width = (int) (iconResizeSize * iconInfo.mScale / 100f);
                } else {
                    width = (int) ((float) height * previewDrawable.getIntrinsicWidth() / previewDrawable.getIntrinsicHeight());
                }

                final int paddingPxWidth = width > iconResizeSize ? 0 : (iconResizeSize - width) / 2;
                final int paddingPxHeight = height > iconResizeSize ? 0 : (iconResizeSize - height) / 2;

                previewImage.setPadding(paddingPxWidth, paddingPxHeight, paddingPxWidth, paddingPxHeight);

                width = Math.max(width, iconResizeSize);
                height = Math.max(height, iconResizeSize);
            } else {
                previewImage.setPadding(0, 0, 0, 0);

                // Other types get a square of the scaled size with no padding, and unlike types 6
                // and 10 this box can be smaller than the launcher icon size, e.g. mScale 50 on 48
                // px gives 24.
                final int previewDrawableSize = (int) (iconResizeSize * iconInfo.mScale / 100f);

                width = previewDrawableSize;
                height = previewDrawableSize;
            }

            final ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;

            previewImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Initialised when the fragment is constructed, before onCreate runs, so the listener already
     * exists when the slider registers it.
     */
    public final SliderValueListener timeChangeListener = new SliderValueListener(0, this);

    public final OpacitySliderListener alphaChangeListener = new OpacitySliderListener(this);

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (editMode) {
            if (listener != null) {
                // Reported only in edit mode, and the reference is cleared so the values are sent
                // at most once.
                listener.onIdleSettingChanged(alpha, idleTimeMillis);
                listener = null;
            }
        }
    }

    /**
     * Receives the final opacity percentage and the idle time in milliseconds.
     */
    public interface OnIdleSettingListener {

        void onIdleSettingChanged(int alpha, long idleTimeMillis);
    }
}
