package app.scale;

import com.google.android.material.slider.LabelFormatter;

import java.util.Locale;

import app.ui.BoomMenuEditActivity;

/**
 * Label of the boom menu size slider: shows the editor's current size scale as a percentage,
 * e.g. a scale of 1.1 as "110%". The id names the slider (8: the menu size).
 */
public final class ScaleLabelFormatter implements LabelFormatter {
    public final int id;
    public final BoomMenuEditActivity activity;

    public ScaleLabelFormatter(int id, BoomMenuEditActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%d%%", Math.round(activity.sizeScale * 100.0F));
    }
}
