/*
 * Stores the slider value as SoundEffectFragment's volume on every change, and sends message 3 to
 * the fragment's handler only for changes the user made.
 */
package app.ui;

import android.os.Handler;

import com.google.android.material.slider.Slider;

public final class ProgressSliderListener implements Slider.OnChangeListener {
    public ProgressSliderListener(SoundEffectFragment ctx_) {
        x = ctx_;
    }
    
    public final SoundEffectFragment x;
    @Override
    public final void onValueChange(Slider slider, float v_, boolean b_) {
        x.volume = (int) v_;
        // Programmatic changes, such as the setValue in DispatchRunnable's refresh, update only
        // the volume field.
        if (b_) {
            Handler handler = x.handler;
            if (handler != null) {
                handler.sendEmptyMessage(3);
            }
        }
    }
}
