/*
 * Supplies this app's clock face and hand drawables to VectorClockBase and applies the current
 * style with them.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welsaro.floatingbutton.R;

import clock.VectorClockBase;

public final class SimiVectorClockView extends VectorClockBase {


    public SimiVectorClockView(Context context, AttributeSet attr) {
        super(context, attr);
        // Use the app's own clock face and hand drawables.
        faceResId = R.drawable.clock_face;
        hourHandResId = R.drawable.hours_hand;
        minuteHandResId = R.drawable.minutes_hand;
        secondHandResId = R.drawable.second_hand;
        // Called after the resource IDs are set so that the current style is applied with these
        // drawables.
        applyStyle(currentStyle);
    }

}
