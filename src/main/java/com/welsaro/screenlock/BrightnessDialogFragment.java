/*
 * Shows a dialog with a brightness slider and an automatic-brightness switch, both set from the
 * system settings in onCreateDialog. Moving the slider writes the new level straight to
 * Settings.System.SCREEN_BRIGHTNESS, and destroying the fragment notifies dismissCallback.
 */
package com.welsaro.screenlock;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.activity.DebugLog;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import app.camera.ActionDispatcher;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.listener.FingerprintClickListener;
import logging.Logger;

public class BrightnessDialogFragment extends BaseDialogFragment {
  public static final int DEFAULT_FLAG = 0;

  public interface DismissCallback {
    void onDismiss();
  }
  public DismissCallback dismissCallback;

  /**
   * Bounds of the system brightness scale, defaulting to 0 and 255. On one device family,
   * onCreateDialog replaces them from framework resources.
   */
  public int minBrightness = 0;
  public int maxBrightness = 255;
  public Slider brightnessSlider;
  public SLSwitchBox autoBrightnessSwitch;
  public View dialogView;

  // Slider values start at 0 and are offset by the minimum brightness
  public final Slider.OnChangeListener changeListener = new Slider.OnChangeListener() {
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
      final Context context = getActivity();
      if (context == null) {
        return;
      }
      // Maps a slider value back to a system level: with minBrightness 10, slider 0 writes 10 and
      // slider 245 writes 255. Levels outside the bounds are not written, and nothing is written
      // once the fragment has no activity.
      final int brightness = minBrightness + (int) value;
      if (brightness >= minBrightness && brightness <= maxBrightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
      }
    }
  };

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    DebugLog.traceCaller();
    dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_brightness_control, null);
    contentView = dialogView;
    Context context = getActivity();
    if (context != null) {
      minBrightness = 0;
      // Bounds are read from framework integer resources only when RomPermissionUtils reports that
      // family. For a missing name getIdentifier returns 0 and getInteger throws, and the catch
      // keeps the default.
      if (RomPermissionUtils.isXiaomi(context)) {
        try {
          Resources res = context.getResources();
          int resId = res.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
          minBrightness = res.getInteger(resId);
        } catch (Exception ignore) {
        }
      }
      Logger.getInstance();
      maxBrightness = 255;
      if (RomPermissionUtils.isXiaomi(context)) {
        try {
          Resources res = context.getResources();
          int resId = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
          maxBrightness = res.getInteger(resId);
        } catch (Exception ignore) {
        }
      }
      // Without a resolver both values stay 0, meaning manual mode and the lowest level.
      int mode = 0;
      int brightness = 0;
      ContentResolver resolver = context.getContentResolver();
      if (resolver != null) {
        mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
      }
      // Shifts the current level onto the slider scale, which runs from 0 to max minus min.
      // Example: with min 10 and max 255, level 100 gives 90, while level 5 gives -5, which is
      // clamped to 0.
      brightness = brightness - minBrightness;
      Slider slider = dialogView.findViewById(R.id.brightness_value);
      brightnessSlider = slider;
      slider.setValueFrom(0f);
      slider.setValueTo(maxBrightness - minBrightness);
      float value = (float) brightness;
      if (value < slider.getValueFrom()) {
        value = slider.getValueFrom();
        brightness = (int) value;
      } else if (value > slider.getValueTo()) {
        value = slider.getValueTo();
        brightness = (int) value;
      }
      slider.setValue(brightness);
      // The listener is added after setValue, so setting the initial position does not write the
      // setting.
      brightnessSlider.addOnChangeListener(changeListener);
      brightnessSlider.setLabelFormatter(new ActionDispatcher(11, this));

      SLSwitchBox checkbox = dialogView.findViewById(R.id.checkbox);
      autoBrightnessSwitch = checkbox;
      // Checked when the system mode is automatic brightness.
      checkbox.setChecked(mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
      View container = dialogView.findViewById(R.id.checkbox_group);
      container.setOnClickListener(new FingerprintClickListener(this, 1, context));
    }
    // contentView is assigned above, before the superclass builds the dialog.
    return super.onCreateDialog(savedInstanceState);
  }

  @Override
  public final void onDestroy() {
    DebugLog.traceCaller();
    // The callback fires before super.onDestroy, whenever the fragment is destroyed.
    if (dismissCallback != null) {
      dismissCallback.onDismiss();
    }
    super.onDestroy();
  }
}
