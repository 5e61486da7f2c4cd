/*
 * Lets the user pick a clock style from preview fragments, each shown in a group view with a click
 * listener and a SimiRadioBox. The intent's "type" extra sets the mode: type 1 shows every group
 * and takes the current choice from the FakePowerOffClockType preference. Any other type hides
 * groups 1 and 4 and uses the "theme" extra as the choice. Previews are added only on a fresh
 * start, because the fragment manager restores them after recreation, while listeners and radio
 * states are set on every creation.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SimiRadioBox;

import app.base.AnalogClockFragmentOne;
import app.base.AnalogClockFragmentTwo;
import app.base.ClockEightFragment;
import app.base.ClockFragment;
import app.base.ClockNineFragment;
import app.base.ClockOneFragment;
import app.base.ClockSevenFragment;
import app.base.VectorClockFragment;
import app.dispatch.ClickDispatcher;
import app.ui.input.ClockSevenClickListener;
import app.ui.input.MultiActionClickListener;
import app.ui.input.SettingsClickListener;
import app.ui.ActionClickListener7;
import app.ui.BaseActivity;
import app.ui.DispatchClickListener;
import app.ui.CheckboxRowClickListener;
import app.ui.ThemeChooserClickListener;
import app.util.AppSettings;

public final class ClockViewChooserActivity extends BaseActivity {

    /**
     * Defaults to 1 when there is no intent or no "type" extra; it also picks the screen name and
     * the source of the checked radio box.
     */
    public int clockType = 1;
    /**
     * Defaults to 6, which checks radioBox_6 outside type 1 when no "theme" extra is given.
     */
    public long themeId = 6L;

    @Override
    public final String getScreenName() {
        // Every value other than 1 reports the icon variant of the name.
        return this.clockType == 1 ? "ClockChooser" : "Icon_ClockChooser";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_view_chooser);

        final Intent intent = this.getIntent();
        if (intent != null) {
            this.clockType = intent.getIntExtra("type", 1);
            this.themeId = intent.getLongExtra("theme", 6L);
        }

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }
        if (actionBar != null) {
            // The bar uses the theme's colorSurface, and falls back to red only if that attribute
            // does not resolve.
            actionBar.setBackgroundDrawable(new ColorDrawable(MaterialColors.getColor(this, R.attr.colorSurface, android.graphics.Color.RED)));
        }

        if (this.clockType == 1) {
            // After recreation the restored fragments already fill these containers, so adding
            // them again would stack duplicates.
            if (savedInstanceState == null) {
                this.addFragment(new ClockOneFragment(), R.id.clock_1_fragment);
                this.addFragment(new VectorClockFragment(), R.id.clock_4_fragment);
            }

            // Groups 1 and 4 get listeners only in type 1; the other modes hide them.
            this.findViewById(R.id.clock_1_group).setOnClickListener(new ThemeChooserClickListener(this, 0));
            this.findViewById(R.id.clock_4_group).setOnClickListener(new ClickDispatcher(4, this));
        } else {
            this.findViewById(R.id.clock_1_group).setVisibility(View.GONE);
            this.findViewById(R.id.clock_4_group).setVisibility(View.GONE);
        }
        if (savedInstanceState == null) {
            // The factory arguments 1L and 2L are the same values that radioBox_2 and radioBox_3
            // are checked against.
            this.addFragment(ClockFragment.ClockFragmentFactory.newInstance(1L), R.id.clock_2_fragment);
            this.addFragment(ClockFragment.ClockFragmentFactory.newInstance(2L), R.id.clock_3_fragment);
            this.addFragment(new AnalogClockFragmentOne(), R.id.clock_5_fragment);
            this.addFragment(new AnalogClockFragmentTwo(), R.id.clock_6_fragment);
            this.addFragment(new ClockSevenFragment(), R.id.clock_7_fragment);
            this.addFragment(new ClockEightFragment(), R.id.clock_8_fragment);
            this.addFragment(new ClockNineFragment(), R.id.clock_9_fragment);
        }

        this.findViewById(R.id.clock_2_group).setOnClickListener(new MultiActionClickListener(7, this));
        this.findViewById(R.id.clock_3_group).setOnClickListener(new CheckboxRowClickListener(5, this));
        this.findViewById(R.id.clock_5_group).setOnClickListener(new ActionClickListener7(5, this));

        this.findViewById(R.id.clock_6_group).setOnClickListener(new SettingsClickListener(6, this));
        this.findViewById(R.id.clock_7_group).setOnClickListener(new ClockSevenClickListener(4, this));
        this.findViewById(R.id.clock_8_group).setOnClickListener(new DispatchClickListener(2, this));
        this.findViewById(R.id.clock_9_group).setOnClickListener(new ThemeChooserClickListener(this, 1));

        this.updateRadioBoxes();
        if (this.clockType == 2) {
            // Setting a canceled result up front means the caller gets RESULT_CANCELED unless a
            // later setResult replaces it.
            this.setResult(RESULT_CANCELED, new Intent());
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // On API 33 and above, up navigation goes through the OnBackPressedDispatcher, and on
        // older versions through handleBackPress(false); returning true marks the event as
        // handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getOnBackPressedDispatcher().onBackPressed();
        } else {
            this.handleBackPress(false);
        }
        return true;
    }

    /**
     * Each call commits its own transaction; commit only schedules the add, so the fragments
     * attach after onCreate returns.
     */
    public final void addFragment(Fragment fragment, int resContainerViewId) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(resContainerViewId, fragment);
        fragmentTransaction.commit();
    }

    /**
     * At most one box is checked: 0 maps to box 1, 1 to box 2, 2 to box 3, 3 to box 4, and 5 to 9
     * to the box with the same number; a value such as 4 leaves every box unchecked.
     */
    public final void updateRadioBoxes() {
        long type = this.themeId;
        if (this.clockType == 1) {
            // In type 1 the preference overrides themeId, and a missing preference reads as 0,
            // which checks radioBox_1.
            type = AppSettings.getInstance().preferences.getLong("FakePowerOffClockType", 0L);
            ((SimiRadioBox) this.findViewById(R.id.radioBox_1)).setChecked(type == 0L);
            ((SimiRadioBox) this.findViewById(R.id.radioBox_4)).setChecked(type == 3L);
        }

        ((SimiRadioBox) this.findViewById(R.id.radioBox_2)).setChecked(type == 1L);
        ((SimiRadioBox) this.findViewById(R.id.radioBox_3)).setChecked(type == 2L);
        ((SimiRadioBox) this.findViewById(R.id.radioBox_5)).setChecked(type == 5L);
        ((SimiRadioBox) this.findViewById(R.id.radioBox_6)).setChecked(type == 6L);
        ((SimiRadioBox) this.findViewById(R.id.radioBox_7)).setChecked(type == 7L);
        ((SimiRadioBox) this.findViewById(R.id.radioBox_8)).setChecked(type == 8L);
        ((SimiRadioBox) this.findViewById(R.id.radioBox_9)).setChecked(type == 9L);
    }
}
