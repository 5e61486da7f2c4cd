/*
 * Turns the idle opacity slider value into a percentage label and an alpha for the preview image.
 */
package app.ui;

import android.widget.ImageView;

import com.google.android.material.slider.Slider;

import java.util.Locale;

public final class OpacitySliderListener implements Slider.OnChangeListener {


    public final IdleModeSettingDialog outer;

    public OpacitySliderListener(IdleModeSettingDialog idleModeSettingDialog) {
        this.outer = idleModeSettingDialog;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        final IdleModeSettingDialog outer = this.outer;

        outer.alpha = (int) value;
        String text = String.format(Locale.getDefault(), "%s%%", outer.alpha);
        outer.idleAlphaValue.setText(text);

        ImageView previewImage = outer.previewImage;
        // The percentage scales the icon's own alpha, so 50 with an mAlpha of 200 gives a preview
        // alpha of 100.
        float alphaF = (float) (outer.alpha / 100F);
        int alpha = (int) (alphaF * (float) outer.iconInfo.mAlpha);
        previewImage.setImageAlpha(alpha);
    }
}
