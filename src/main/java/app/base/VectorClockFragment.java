/*
 * Inflates a clock layout and sets up its SimiVectorClockView once, in onCreateView. It sets the
 * current time, a diameter of 135 scaled against the view's default diameter, full opacity, a
 * seconds hand, and white hands. applyStyle is called with the view's current style after each of
 * the last three changes. The fragment keeps no timer, and its other lifecycle methods only call
 * super.
 */
package app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SimiVectorClockView;

import java.util.Calendar;

import kotlin.jvm.internal.Reflection;

public final class VectorClockFragment extends Fragment {

    public SimiVectorClockView clockView;

    public View rootView;

    public VectorClockFragment() {
        Reflection.getOrCreateKotlinClass(VectorClockFragment.class).getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clock_view4, container, false);
        clockView = rootView != null ? (SimiVectorClockView) rootView.findViewById(R.id.clockView) : null;

        Calendar calendar = Calendar.getInstance();
        if (clockView != null) {
            // The Calendar holds the moment the view was created and is handed to the view before
            // updateClock.
            clockView.calendar = calendar;
            clockView.updateClock();
        }
        if (clockView != null) {
            clockView.diameter = 135.0F;
            // The scale is the target size divided by the default. For example, a default diameter
            // of 270 gives 0.5.
            float diameterScale = clockView.diameterScale = 135.0F / clockView.defaultDiameter;
            // sizeScale is written back unchanged; the view's scale on each axis is diameterScale
            // times sizeScale, so 0.5 and 1 give 0.5.
            float sizeScale = clockView.sizeScale;
            clockView.sizeScale = sizeScale;
            clockView.setScaleY(diameterScale * sizeScale);
            clockView.setScaleX(sizeScale * clockView.diameterScale);
        }
        if (clockView != null) {
            // Each property is set before applyStyle, so the call re-applies the current style
            // with the new value.
            clockView.opacity = 1.0F;
            clockView.applyStyle(clockView.currentStyle);
        }
        if (clockView != null) {
            clockView.showSeconds = true;
            clockView.applyStyle(clockView.currentStyle);
        }
        if (clockView != null) {
            clockView.handColor = Color.WHITE;
            clockView.applyStyle(clockView.currentStyle);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
